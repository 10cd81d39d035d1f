/*
 * Shows a match schedule as a date list beside a pager with one page per date. onCreate shows a
 * loading view and asks DataRequests for the date header, keyed by the activitytype extra.
 * onBeanResult routes each reply by its tag: a tag without "-" carries the header, which builds
 * the list and then the pager, while a tag such as "0-3" goes to the presenter of page 3. Pages
 * are built lazily in PageChangeListener.loadPage, and KeyHandler ties list moves to page turns.
 * setupTagList must run before setupPager, because it sets todayIndex and allocates pageLoaders,
 * which the pager and listener share.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.KeyUtils;
import com.open.tv_widget.crypto.LoadingView;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.config.LayoutPositioner;
import com.open.tv_widget3.config.ListConfig;
import com.open.tv_widget3.config.ViewPlacer;
import com.open.tv_widget3.compoment.TVVeriticalListView2;
import com.open.tv_widget3.viewpagercomponent.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.CrashHandler;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.TagHeaderItemObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.TagHeaderObject;
import tg.zhibodi.browser.ui.adapter.RealUpdatePresenter;
import tg.zhibodi.browser.ui.adapter.TagHeaderAdapter;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

/*
 * Match schedule screen: a date list on the left and one page of matches per date.
 */
public class ClsZbd_BaseMatchActivity extends BaseActivity {
	private Context context = null;
	private BaseActivity activity = null;
	private BaseTVPagerViewFrame mainFrame = null;
	private TVVeriticalListView2 tagListView = null;
	private TagHeaderObject tagHeader = null;
	private NoScrollViewPager pager = null;
	private ListConfig dateFrame = null;
	private int defaultIndex = 2;
	/**
	 * Position of the first date whose selected flag is 1. setupPager uses it as the pager offset,
	 * and loadPage uses it to pick the 300 init value.
	 */
	private int todayIndex = 0;
	private boolean isNotToday = true;
	/**
	 * Header and page type sent with every request: "10000" for extra "3", "10001" for "4", and
	 * left empty for any other value.
	 */
	private String activityType = "";
	/**
	 * One presenter slot per date. Each slot stays null until its page is first loaded, and its
	 * index matches the number after "-" in reply tags.
	 */
	private RealUpdatePresenter[] pageLoaders;
	/**
	 * Loading overlay handed to BrowserUtils to show, hide or switch to the error state on
	 * mainFrame.
	 */
	public LoadingView frameHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cls_zbd__base_match);
		if (!BrowserApp.getInstance().mainProcess) {
			SimpleDraweeView backgroundid = (SimpleDraweeView) findViewById(R.id.backgroundid);
			ImageLoader.loadResourceResized(R.drawable.ui2_neiyebj, screenWidth, screenHeight, backgroundid);
		}
		activity = this;
		context = this;
		mainFrame = (BaseTVPagerViewFrame) this.findViewById(R.id.mainFramout);
		mainFrame.applyLayout(LayoutPositioner.createFullScreen(context));
		this.frameHelper = new LoadingView(this);
		CrashHandler.addLog(" oncreate_mPrarentFrame:" + mainFrame);
		// The overlay stays up until the first reply reaches onBeanResult.
		BrowserUtils.showLoading(this, mainFrame, this.frameHelper);
		requestData();
	}

	/**
	 * Nothing is requested unless the extras contain activitytype, so without it the screen keeps
	 * showing the loading overlay.
	 */
	public void requestData() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			if (intent.getExtras().containsKey("activitytype")) {
				String expandid = intent.getExtras().get("activitytype").toString();
				if (expandid.equalsIgnoreCase("3")) {
					activityType = "10000";
				} else if (expandid.equalsIgnoreCase("4")) {
					activityType = "10001";
				}
				DataRequests.loadTagHeader(activity, activityType, "0");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pageLoaders != null) {
			for (int i = 0, length = pageLoaders.length; i < length; i++) {
				if (pageLoaders[i] != null) {
					pageLoaders[i].release();
				}
			}
		}
	}

	@Override
	public void onBeanResult(int requestType, BaseJavaBean baseBean, Object tag) {
		CrashHandler.addLog(" parseResponse_mPrarentFrame1:" + mainFrame);
		BrowserUtils.hideLoading(this, mainFrame, this.frameHelper);
		CrashHandler.addLog(" parseResponse_mPrarentFrame2:" + mainFrame);
		if (baseBean != null) {
			// Example: tag "0-3" splits into ["0","3"], so index 3 and pageLoaders[3] receives the
			// data.
			String[] indexObj = tag.toString().split("-");
			if (indexObj.length > 1) {
				// A non-numeric suffix, an index outside the array or a still-null slot throws
				// here, and the empty catch drops that reply.
				try {
					int index = Integer.parseInt(indexObj[1]);
					pageLoaders[index].onDataLoaded(requestType, baseBean, tag);
				} catch (Exception e) {
				}
			} else {
				// List first, pager second: setupPager reads the todayIndex that setupTagList
				// computes.
				tagHeader = (TagHeaderObject) baseBean;
				setupTagList();
				setupPager();
			}
		}
	}

	private void setupPager() {
		pager = (NoScrollViewPager) this.findViewById(R.id.vPager);
		pager.noScroll = true;
		ViewPlacer placer = new ViewPlacer(context, mainFrame);
		placer.setBounds(350, 0, 1570, 1080);
		// The pager gets the date count and todayIndex, so it has as many pages as the list has
		// dates.
		placer.setOffset(tagHeader.getDate().size(), todayIndex);
		pager.setup(context, placer, new PageChangeListener());
	}

	@Override
	public void onBeanLoaded(int requestType, BaseJavaBean baseBean,
			Object tag) {
		// This callback only swaps the overlay for its error state; no retry is made.
		BrowserUtils.showLoadingError(this,
				((BaseTVPagerViewFrame) findViewById(R.id.mainFramout)),
				this.frameHelper);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BrowserUtils.hideLoading(this,
				((BaseTVPagerViewFrame) findViewById(R.id.mainFramout)),
				this.frameHelper);
		if (pageLoaders != null) {
			for (int i = 0; i < pageLoaders.length; i++) {
				if (pageLoaders[i] != null) {
					pageLoaders[i].resume();
				}
			}
		}
		// Once pageLoaders is null, a late page reply throws inside onBeanResult's try and is
		// dropped.
		pageLoaders = null;
		mainFrame = null;
		tagHeader = null;
		if (tagListView != null) {
			tagListView.release();
			tagListView = null;
		}
		if (pager != null) {
			pager.release();
			pager = null;
		}
	}

	private void setupTagList() {
		tagListView = (TVVeriticalListView2) this.findViewById(R.id.tagListView);
		tagListView.showArrows = true;
		
		List<TagHeaderItemObject> cells = tagHeader.getDate();
		// falls back to the first date when none is marked as selected
		todayIndex = 0;
		// Only the first entry flagged 1 counts; later ones are ignored.
		for (int i = 0; i < cells.size(); i++) {
			if (cells.get(i).getSelected() == 1) {
				todayIndex = i;
				break;
			}
		}
		// Each label takes characters 4–5 and 6–7 of the time, joined by a dot, plus the week in
		// brackets. For example, a time of "ABCD1234" with week w gives "12.34(w)".
		ArrayList<String> labels = new ArrayList<String>();
		// A time shorter than 8 characters throws, and the loop stops there, so labels can hold
		// fewer entries than cells.
		try{
			for (int i = 0; i < cells.size(); i++) {
				labels.add(cells.get(i).getTime().substring(4, 6).toString()
						+ "." + cells.get(i).getTime().substring(6, 8).toString()
						+ "(" + cells.get(i).getWeek() + ")");
			}
		}catch(Exception e){
			
		}

		dateFrame = new ListConfig(context, mainFrame, true, false);
		dateFrame.setCellBounds(7, 108, 0, 232, 70);
		// When the selected entry is labelled "今天", grid mode 2 is used and isNotToday is
		// cleared, so that page is later initialised with 300 instead of -1.
		if(!cells.isEmpty() && cells.get(todayIndex).getWeek().equalsIgnoreCase("今天")){
			dateFrame.setGridCounts(2, todayIndex, defaultIndex);
			isNotToday = false;
		}else{
			dateFrame.setGridCounts(0, todayIndex, defaultIndex);
			isNotToday = true;
		}
		// The adapter takes its spacing from dateFrame, so it is built after setCellBounds.
		TagHeaderAdapter dateAdapter = new TagHeaderAdapter(context, labels,
				dateFrame.spacingX, dateFrame.spacingY);
		CrashHandler.addLog(" Initialized_mPrarentFrame1:" + mainFrame);
		CrashHandler.addLog(" Initialized_mPrarentFrame2:" + dateFrame.frame);
		tagListView.bind(dateFrame, dateAdapter);
		tagListView.setTVOnKeyListener(new KeyHandler());
		// With no dates pageLoaders stays null, and any later page selection throws inside
		// onPageSelected's catch.
		if (tagHeader.getDate().size() > 0) {
			pageLoaders = new RealUpdatePresenter[tagHeader.getDate().size()];
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyUtils.isMenuOrDeleteKey(keyCode)) {
			Intent i = new Intent(context, Cls_Settings.class);
			startActivity(i);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return false;
		}
		return true;
	}

	class PageChangeListener implements
			com.open.tv_widget3.viewpagercomponent.OnPageSelectedListener {

		@Override
		public void onPageSelected(Object args) {
			int index = Integer.parseInt(args.toString());
			try{
				// A page whose presenter already exists is paused rather than reloaded, so each
				// date is requested at most once per presenter.
				if (pager.isScrolling() || pageLoaders[index] != null) {
					pageLoaders[index].pause();
				} else {
					loadPage(index);
				}
			}catch(Exception e){
				
			}
		}

		/**
		 * Synchronized on the listener, so two selections cannot build the same page at once.
		 */
		private synchronized void loadPage(int index) {
			Log.e("jaizai", "" + index);
			BaseTVPagerViewFrame page = pager.getPageFrame(index);
			page.leftViews[0] = tagListView;
			// The presenter is stored before its request goes out, so the reply tagged "0-index"
			// finds its slot in onBeanResult.
			pageLoaders[index] = new RealUpdatePresenter();
			ListConfig pageFrame = new ListConfig(context, page, false, false);
			pageFrame.setCellBounds(7, 104, 150, 1323, 103);
			pageLoaders[index].setFrame(pageFrame);
			try {
				String realTime = tagHeader.getDate().get(index).getTime();
				if ((todayIndex == index) && (!isNotToday)) {
					pageLoaders[index].init(context, page, "0" + "-" + index, 300,
							true);
				} else {
					pageLoaders[index].init(context, page, "0" + "-" + index, -1,
							true);
				}
				BaseTVPagerViewFrame mPrarentFrame = (BaseTVPagerViewFrame) findViewById(R.id.mainFramout);
				BrowserUtils.hideLoading(context, mPrarentFrame, frameHelper);
				// The page asks for the screen's activityType and the time string of its own date.
				pageLoaders[index].requestData(activityType, realTime, null);
			} catch (Exception e) {
				// On failure notifyPageLoaded is skipped, but the slot stays filled, so a later
				// selection pauses it instead of retrying.
				return;
			}
			pager.notifyPageLoaded();
		}

	}

	class KeyHandler implements TVKeyListener {

		@Override
		public boolean onKeyLeft(Object position) {
			// Left is consumed, so focus never leaves the date list that way.
			return true;
		}

		@Override
		public boolean onKeyRight(Object position) {
			try{
				// Focus moves into the current page's first content view. Only if that view
				// accepts does the date list exit with 2. A page not yet built throws and is
				// ignored.
				FocusHandler mainFocusHandler = pager.getCurrentPageFrame().contentViews[0];
				if (mainFocusHandler != null) {
					boolean handle = mainFocusHandler.handleFocus(null);
					if (handle) {
						tagListView.onExit(Integer.valueOf(2));
					}
				}
			}catch(Exception e){
				
			}

			return true;
		}

		@Override
		public boolean onKeyDown(Object position) {
			// At the last date selectNext fails; the pager then turns and false is returned.
			if (!tagListView.selectNext()) {
				pager.nextPage();
				return false;
			}

			return true;
		}

		@Override
		public boolean onKeyUp(Object position) {
			if (!tagListView.selectPrevious()) {
				pager.previousPage();
				return false;
			}
			return true;
		}

		@Override
		public boolean onKeyOk(Object position) {
			// The position given by the list is parsed as the page index to show.
			pager.setCurrentPageItem(Integer.parseInt(position.toString()));
			return false;
		}

	}
}
