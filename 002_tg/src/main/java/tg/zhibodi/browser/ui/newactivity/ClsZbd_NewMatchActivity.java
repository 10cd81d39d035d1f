/*
 * Opens one match category in a MatchPageView. onCreate reads four extras, configures the view
 * with them, shows a loading overlay and asks for the category. Replies come back through
 * onBeanResult and onJsonLoaded and are routed by the dash-separated parts of their tag: three
 * parts reach an item inside a page, two reach a page, and one reaches the manager itself.
 * matchManager is shared by all callbacks and is only created when the cateid extra is present.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.KeyUtils;
import com.open.tv_widget.crypto.LoadingView;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.config.LayoutPositioner;

import org.json.JSONObject;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.adapter.MatchPageView;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser2.R;

public class ClsZbd_NewMatchActivity extends BaseActivity {
	private BaseActivity activity = null;
	private Context context = null;
	private BaseTVPagerViewFrame pagerFrame=null;
	private MatchPageView matchManager = null;
	/**
	 * Value 1 makes setupMatch call init with true; any other value passes false.
	 */
	private int focusIndex = 1;
	/**
	 * Both defaults are either replaced from the extras or never used, since setupMatch only runs
	 * when cateid is present.
	 */
	private String firstId = "-1";
	private String secondId ="-1";
	public FrameLayout mainFrame;
	public LoadingView helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cls_zbd__new_match);
		if (!BrowserApp.getInstance().mainProcess) {
			SimpleDraweeView backgroundid = (SimpleDraweeView) findViewById(R.id.backgroundid);
			ImageLoader.loadResourceResized(R.drawable.ui2_neiyebj, screenWidth, screenHeight, backgroundid);
		}
		activity = this;
		context = this;
		Intent intent = getIntent();

		if (intent != null && intent.getExtras() != null) {
			if (intent.getExtras().containsKey("cateid")) {
				// The extras are read under these exact keys, including the spellings
				// "focusinedex" and "fristid".
				focusIndex = Integer.parseInt(intent.getExtras().get("focusinedex").toString());
				firstId = intent.getExtras().get("fristid").toString();
				secondId = intent.getExtras().get("secondid").toString();
				setupMatch(intent.getExtras().get("cateid").toString());
			}
		}
	}

	private void setupMatch(String cateId) {
		pagerFrame = (BaseTVPagerViewFrame) this.findViewById(R.id.mainFramout);
		pagerFrame.applyLayout(LayoutPositioner.createFullScreen(context));
		matchManager = new MatchPageView();
		// Target id and page parameter are set before init, so init runs with them in place.
		matchManager.setTargetId(firstId);
		matchManager.setPageParam(secondId);
		if (focusIndex == 1) {
			matchManager.init(context,pagerFrame, "0", true);
		}else{
			matchManager.init(context,pagerFrame, "0", false);
		}
		// The same view as pagerFrame, held as a FrameLayout for the loading helpers.
		mainFrame = (FrameLayout) findViewById(R.id.mainFramout);
		helper = new LoadingView(this);
		// The overlay is cleared by the first reply in either onBeanResult or onJsonLoaded.
		BrowserUtils.showLoading(this, mainFrame, helper);
		matchManager.requestData(cateId,null,null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (matchManager != null){
			matchManager.pause();
		}
	}

	@Override
	public void onBeanResult(int requestType, BaseJavaBean baseBean, Object tag) {
		BrowserUtils.hideLoading(this, (FrameLayout) findViewById(R.id.mainFramout), helper);
		if (baseBean != null) {
			try {
				// Examples: "0-2-5" goes to item 5 of page 2, "0-2" goes to page 2, and "0" parses
				// to 0 and goes to matchManager. Negative or non-numeric single tags are dropped,
				// as is anything that throws.
				String[] indexObj = tag.toString().split("-");
				int length = indexObj.length;
				if (length >= 3) {
					int page = Integer.parseInt(indexObj[1]);
					int index = Integer.parseInt(indexObj[2]);
					matchManager.getPage(page).getPage(index).onDataLoaded(requestType,	baseBean, tag);
				} else if (length >= 2) { 
					int page = Integer.parseInt(indexObj[1]);
					matchManager.getPage(page).onDataLoaded(requestType, baseBean, tag);
				}else{ 
					int page = Integer.parseInt(indexObj[0]);
					if(page>=0)
					matchManager.onDataLoaded(requestType, baseBean, tag);
				}

			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onJsonLoaded(int requestType, JSONObject jo, Object tag) {
		BrowserUtils.hideLoading(this, (FrameLayout) findViewById(R.id.mainFramout), helper);
		if (jo != null) {
			try {
				String[] indexObj = tag.toString().split("-");
				int length = indexObj.length;
				if (length >= 3) {
					int page = Integer.parseInt(indexObj[1]);
					int index = Integer.parseInt(indexObj[2]);
					matchManager.getPage(page).getPage(index).onDataLoaded(requestType, jo, tag);
				} 

			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBeanLoaded(int requestType, BaseJavaBean baseBean, Object tag) {
		// This callback only shows the loading error view.
		BrowserUtils.showLoadingError(this, (FrameLayout) findViewById(R.id.mainFramout), helper);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the overlay before releasing matchManager; matchManager stays null if it was never
		// created.
		BrowserUtils.hideLoading(this, (FrameLayout) findViewById(R.id.mainFramout), helper);
		if (matchManager != null) {
			matchManager.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyUtils.isMenuOrDeleteKey(keyCode)) {
			Intent i = new Intent(context, Cls_Settings.class);
			startActivity(i);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else{
			return false;
		}
		return true;
	}
	
}
