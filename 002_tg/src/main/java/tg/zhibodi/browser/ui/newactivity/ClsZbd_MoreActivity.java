/*
 * Shows a grid of further matches. requestData sends a GET to u2/getdata.ashx with the
 * activitytype extra as type and zp=1, using GBK encoding. MainJsonHandler parses the response
 * into a MoreMatchInfoObject and delivers it to onBeanResult. Only then is the full-screen frame
 * laid out and a MoreMatchGridFrame configured, filled and initialised, so nothing is drawn before
 * data arrives.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.config.GridConfig;
import com.open.tv_widget3.config.LayoutPositioner;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreMatchInfoObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MoreMatchGridFrame;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.ui.jsonhandler.MainJsonHandler;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.http.ApiClient;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser2.R;

public class ClsZbd_MoreActivity extends BaseActivity {
	private Context context = null;
	/**
	 * Reference to this activity, passed as context and callback owner to the request helpers.
	 */
	public ClsZbd_MoreActivity self;
	private BaseTVPagerViewFrame mainFrame = null;
	private MoreMatchGridFrame infoView = null; 
	/**
	 * Cache key built by appendCacheParams from the endpoint and the same params, handed to
	 * MainJsonHandler.
	 */
	private String requestUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cls_zbd__more);
		if (!BrowserApp.getInstance().mainProcess) {
			SimpleDraweeView backgroundid = (SimpleDraweeView) findViewById(R.id.backgroundid);
			ImageLoader.loadResourceResized(R.drawable.ui2_mainbj, screenWidth, screenHeight, backgroundid);
		}
		context = this;
		self = this;
		requestData();
	}

	public void requestData() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// Without activitytype no request is made and the screen shows only its background.
			if (intent.getExtras().containsKey("activitytype")) {
				String type = intent.getExtras().get("activitytype").toString();
				com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
				// GBK encoding applies to the parameters of this request.
				params.setContentEncoding("gbk");
				params.put("type",type);
				params.put("zp", "1");
				
				requestUrl = BaseJsonHandler.appendCacheParams(self,
						"u2/getdata.ashx", params);
				ApiClient.get(
						"u2/getdata.ashx",
						params,
						new MainJsonHandler<MoreMatchInfoObject>(self,
								requestUrl, MoreMatchInfoObject.class,
								86400, 1));
			}
		}
	}

	@Override
	public void onBeanResult(int requestType, BaseJavaBean baseBean, Object tag) {
		// A null result leaves the screen unbuilt; there is no error view here.
		if (baseBean != null) {
			MoreMatchInfoObject matches = (MoreMatchInfoObject) baseBean;
			mainFrame = (BaseTVPagerViewFrame) this
					.findViewById(R.id.mainFramout);
			mainFrame.applyLayout(LayoutPositioner.createFullScreen(context));
			infoView = new MoreMatchGridFrame();
			infoView.pageFrame = new GridConfig(context, mainFrame,false, true);
			infoView.pageFrame.setGrid(8, 4,0, 90, 151, 234, 80, 34);
			infoView.pageFrame.setFocusState(0, 0, 0);
			// The match data and grid config are attached before init, so init sees both.
			infoView.setMatchInfo(matches);
			infoView.init(context);

		}
	}

}
