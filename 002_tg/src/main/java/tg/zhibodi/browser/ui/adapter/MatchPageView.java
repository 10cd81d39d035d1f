/*
 * Builds a match detail screen: a vertical category list on the left and a horizontal pager on the
 * right, with one lazily created panel per category. requestData asks for the category list and
 * onDataLoaded posts buildPages to the handler. buildPages lays out the logo views, picks the
 * selected category, then builds the list and the pager in that order. Selecting a pager page
 * creates the panel controller for its open type on the first visit and asks that panel to reload
 * on later visits. Key and focus-switch callbacks move focus between list and panel and toggle
 * pageViews, whose last entry is always the background strip.
 */
package tg.zhibodi.browser.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame_HorzScroller;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.compoment.TVVeriticalListView2;
import com.open.tv_widget3.config.LayoutPositioner;
import com.open.tv_widget3.config.ListConfig;
import com.open.tv_widget3.config.ScreenScaler;
import com.open.tv_widget3.config.ViewPlacer;
import com.open.tv_widget3.viewpagercomponent.NoScrollViewPager;
import com.open.tv_widget3.viewpagercomponent.OnPageSelectedListener;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.NeiYEOneObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_NewMatchActivity;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

public class MatchPageView {

	private Context context = null;
	private BaseActivity activity = null;

	/**
	 * Positions the comment pager area; its x, width and height feed the ViewPlacer in
	 * buildCommentPager.
	 */
	private LayoutPositioner commentFrameSpec = null;
	
	private ListConfig matchFrame = null;
	
	private TVVeriticalListView2 tagList = null;
	private BaseTVPagerViewFrame_HorzScroller commentScroller = null;
	
	private NoScrollViewPager pager = null;
	
	private NeiYEOneObject matchData = null;
	/**
	 * Number of categories in the last result. getPage checks bounds against it, and the pages
	 * array gets this size.
	 */
	private int itemCount = 0;
	
	private String selectedId = "0";
	private int columnCount = 2;
	/**
	 * Index of the category shown first, chosen in buildPages from targetId or from the server's
	 * selected value.
	 */
	private int selectedIndex = 0;
	
	/**
	 * Filled lazily by loadPage, so an entry stays null until its page is first selected.
	 */
	public TabPageProvider[] pages = null;
	
	/**
	 * Views toggled when focus moves between list and panel. Their order matters: logo, divider,
	 * optional arrows, and the background strip last, which the focus code always shows or hides
	 * opposite to the rest.
	 */
	private ArrayList<View> pageViews = null;
	
	// 当前选中比赛ID
	private String matchId = "";
	// 目标赛程项Id
	private String targetId = "";
	// 页面参数
	private String pageParam = "";
	
	// 初始化隐藏数据加载
	private boolean initialVisible = true;

	/**
	 * buildPages runs on the thread that created this view, not on the thread that delivered the
	 * data.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				buildPages();
			}
		}
	};
	
	public void init(Context context, BaseTVPagerViewFrame litPag, String selectedid, boolean initialVisible) {
		
		this.initialVisible = initialVisible;
		
		this.context = context;
		selectedId = selectedid;
		// The context must be a BaseActivity, and loadPage later also casts it to
		// ClsZbd_NewMatchActivity.
		activity = (BaseActivity)this.context;
		
		matchFrame = new ListConfig(this.context, litPag, false, false);
		
		matchFrame.setCellBounds(6, 20, 366, 234, 70);

	    commentFrameSpec = new LayoutPositioner(this.context, litPag);
	    commentFrameSpec.setBoundsWithOffset(100, 0, 1820, 1080, 235, 0);
	}
	
	public void onDataLoaded(int type, BaseJavaBean data, Object extra) {

		// An empty item list builds nothing, which leaves pages null.
		if (data != null) {
			matchData = (NeiYEOneObject) data;
			itemCount = matchData.getItems().size();
			if (itemCount > 0) {
				messageHandler.sendEmptyMessage(0);
			}
		}

	}

	public void requestData(String id_1, String id_2, String time) {
	
		matchId = id_1;
	
		// The result is delivered back through onDataLoaded.
		DataRequests.loadNeiYeCategory(activity, id_1, "0");
	
	}
	
	public TabPageProvider getPage(int tabid) {
	
		// An index outside the range gives null, and so does a page that has not been selected
		// yet.
		if (tabid < 0 || tabid >= itemCount) {
	
			return null;
	    }
	
	    return pages[tabid];
	}
	
	public void setTargetId(String tarid) {
	
		targetId = tarid;
	}
	
	public void setPageParam(String param) {
	
		pageParam = param;
	}
	
	/**
	 * 
	 * 销毁方法
	 */
	public void release() {
	
		// Drops a pending build, so buildPages cannot run after the fields below are cleared.
		messageHandler.removeMessages(0);
	
		if (pages != null) {
	
			for (int i = 0; i < pages.length; i++) {
	
				if (pages[i] != null) {
	
					pages[i].release();
				}
			}
	    }
	
		context = null;
		activity = null;
	
		commentFrameSpec = null;
		matchFrame = null;
		
		if (tagList != null) {
			tagList.setTVOnKeyListener(null);
			tagList = null;
		}
	
		if (commentScroller != null) {
	
			commentScroller.applyLayout((LayoutPositioner)null);
			commentScroller.setFocusSwitchListener((BaseTVPagerViewFrame_HorzScroller.FocusSwitchListener)null);
			commentScroller = null;
		}
	
		if (pager != null) {
	
	        pager.setOnPageSelectedListener((OnPageSelectedListener) null);
			pager.release();
			pager = null;
		}
	
		matchData = null;
	
		pages = null;

		if (pageViews != null) {
	
			pageViews.clear();
		}
	
		pageViews = null;
	}

	public void pause() {
	
		if (pages != null) {
	
			int count = pages.length;
	
			for (int i = 0; i < count; i++) {
	
				if (pages[i] != null) {
					pages[i].pause();
				}
			}
	 
	    }
	}
	
	private void buildPages() {
	
		pageViews = new ArrayList<View>();
		
		buildLogoViews();
	
		// targetId must parse as an integer. A non-negative target selects the item whose id
		// matches it: target "12" with ids 5, 12, 30 gives index 1. If nothing matches,
		// selectedIndex keeps its previous value. A negative target uses the server's selected
		// index.
		if (Integer.parseInt(targetId) >= 0) {
		
			List<NeiYEOneObject.ItemsBean> items = matchData.getItems();
		
			for (int i = 0; i < items.size(); i++) {
		
				if (targetId.equalsIgnoreCase(items.get(i).getId())) {
		
					selectedIndex = i;
					break;
				}
			}
		}
		else {
		
			selectedIndex = Integer.parseInt(matchData.getSelected());
		}
	
	    // Sized to the item count but left empty; loadPage creates each entry when its page is
	    // first selected.
	    pages = new TabPageProvider[itemCount];
	
		// buildLogoViews must come first because it assigns background, which buildTagList appends
		// last to pageViews. buildCommentPager needs tagList for its focus callbacks.
		buildTagList();
		buildCommentPager();
	}
	
	private void buildLogoViews() {
		
		ScreenScaler scaler = ScreenScaler.getInstance((Activity)context);
		
	    SimpleDraweeView logoImage = (SimpleDraweeView)matchFrame.frame.findViewById(R.id.nbalogo);
	    int logoSize = scaler.scaleToMin(192);
	    FrameLayout.LayoutParams lag = new FrameLayout.LayoutParams(logoSize, logoSize);
	    lag.setMargins(scaler.scaleWidth(50), scaler.scaleByWidth(153), 0, 0);
	    logoImage.setLayoutParams(lag);
		
	    ImageLoader.loadResizedWithPlaceholder(context, matchData.getLogo(), 0, logoSize, logoSize, logoImage);
	    if (!initialVisible) {
	    	logoImage.setVisibility(View.INVISIBLE);
	    }
	    pageViews.add(logoImage);

	    SimpleDraweeView lanBian = (SimpleDraweeView)matchFrame.frame.findViewById(R.id.lanbian);
	    FrameLayout.LayoutParams lanBianImageParams = new FrameLayout.LayoutParams(scaler.scaleWidth(3), scaler.scaleHeight(826));
	    lanBianImageParams.setMargins(scaler.scaleWidth(300), scaler.scaleByWidth(127), 0, 0);
	    lanBian.setLayoutParams(lanBianImageParams);
	    ImageLoader.loadResourceResized(R.drawable.ui2_line, logoSize, logoSize, lanBian);
	    if (!initialVisible) {
	    	lanBian.setVisibility(View.INVISIBLE);
	    }
	    pageViews.add(lanBian);
	    
	    background = (ImageView) matchFrame.frame.findViewById(R.id.fristbackgroundxiagai);
		FrameLayout.LayoutParams backgroundlp = new FrameLayout.LayoutParams(scaler.scaleWidth(100), FrameLayout.LayoutParams.MATCH_PARENT);
		backgroundlp.setMargins(0, 0, 0, 0);
		background.setLayoutParams(backgroundlp);
		background.setBackgroundColor(context.getResources().getColor(R.color.fristbackgroundxiagai));

		// The background strip is shown exactly when the list starts hidden, the opposite of the
		// logo and the divider.
		if (!initialVisible) {
			background.setVisibility(View.VISIBLE);
		}else {
			background.setVisibility(View.INVISIBLE);
		}
	}
	
	private void buildTagList() {
		
		tagList = (TVVeriticalListView2)matchFrame.frame.findViewById(R.id.tagListView);
		
		// The first grid count is 0 when the list starts visible and 2 when it starts hidden.
		if (initialVisible) {
			matchFrame.setGridCounts(0, selectedIndex, columnCount);
		}else {
			matchFrame.setGridCounts(2, selectedIndex, columnCount);
		}
		
		MatchCateAdapter cateAdapter = new MatchCateAdapter(context, matchData.getURL(), matchData.getItems(), matchFrame.spacingX, matchFrame.spacingY, initialVisible);
	
		// Arrows appear only when fewer cells are visible than there are items. They join
		// pageViews so that they hide together with the list.
		if (matchFrame.visibility < itemCount) {
		
			tagList.showArrows = true;
		
			if (!initialVisible) {
				tagList.scrollMode = 1;
			}
			
			tagList.bind(matchFrame, cateAdapter);
	
			pageViews.add(tagList.arrowDown);
			pageViews.add(tagList.arrowUp);
		}
		else {
	
			tagList.showArrows = false;
			tagList.bind(matchFrame, cateAdapter);
		}
		
		tagList.setTVOnKeyListener(new MatchKeyListener());
		
		pageViews.add(background);
	}
	
	private void buildCommentPager() {
		
		commentScroller = (BaseTVPagerViewFrame_HorzScroller)commentFrameSpec.frame.findViewById(R.id.commentFrame);
		
		pager = (NoScrollViewPager)commentScroller.findViewById(R.id.vPager);
		pager.noScroll = true;
		
		// The third setup flag follows the starting state: it is true when the panel has focus
		// first.
		if (!initialVisible) {
			commentScroller.setup(commentFrameSpec, true, true);
		}else {
			commentScroller.setup(commentFrameSpec, true, false);
		}
		
		ViewPlacer vp = new ViewPlacer(context, commentScroller);
        vp.needsScaling = false;
        vp.setBounds(commentFrameSpec.x, 0, commentFrameSpec.width, commentFrameSpec.height);
        vp.setOffset(matchData.getItems().size(), selectedIndex);
		
		// 给pager设置一个监听
		pager.setup(context, vp, new PageSelectListener());
        
        // onEnterContent hides every view but the last and shows the background. onReturnToList
        // shows all of them, background included.
        commentScroller.setFocusSwitchListener(new BaseTVPagerViewFrame_HorzScroller.FocusSwitchListener() {
			
			@Override
			public void onEnterContent() {
				// 列表滚动条进入资讯或直播画面，隐藏部分页面 
				if (pageViews != null) {
					
					for (int i = 0; i < pageViews.size() - 1; i++) {
						pageViews.get(i).setVisibility(View.INVISIBLE);
					}
					
					pageViews.get(pageViews.size() - 1).setVisibility(View.VISIBLE);
				}
				
				tagList.onExit(3);
				
				commentScroller.bringToFront();
			}
			
			@Override
			public void onReturnToList() {
				if (pageViews != null) {
					
					for (int i = 0; i < pageViews.size(); i++) {
						
						pageViews.get(i).setVisibility(View.VISIBLE);
					}
				}
				
				tagList.handleFocus(3);
				
				tagList.bringToFront();
			}
		});
        
		// Whichever side starts with focus is brought to the front.
		if (!initialVisible) {
			commentScroller.bringToFront();
		}else {
			tagList.bringToFront();
		}
	}

	class PageSelectListener implements OnPageSelectedListener {
	
		@Override
		public void onPageSelected(Object obj) {
		
			// The payload is the page index, given as a string.
			int page = Integer.parseInt(obj.toString());
	
			try {
	
		        // On a first visit while the pager is idle, the panel is created. Otherwise the
		        // existing panel reloads with null ids. A page that is still null during a scroll
		        // throws here and the catch drops it, so the page is created on a later selection.
		        if (!pager.isScrolling() && pages[page] == null) {
	
					loadPage(page);
		        }
		        else {
		        	pages[page].requestData(null, null, null);
		        }
	
		    } catch (Exception e) {
		    }
		}
	
		/**
		 * Each open type picks a controller: 0 a date panel, 1 a live panel, 5 a replay panel, and
		 * any other value a VOD panel. Every branch runs the same order: visibility flag, attach,
		 * init, loading indicator, target id, then requestData. Synchronized on the listener, so
		 * loadPage calls run one at a time.
		 */
		private synchronized void loadPage(int page) {
	
			String pageId = matchData.getItems().get(page).getId();
	
			int opentype = Integer.parseInt(matchData.getItems().get(page).getOpentype());
	
			BaseTVPagerViewFrame sv = pager.getPageFrame(page);
	
			// Lets the panel's left key return focus to the category list.
			sv.leftViews[0] = tagList;
	
			if (opentype == 0) {
	
				pages[page] = new DatePanelController();
	
				// When the list starts hidden, only the selected panel is told to start visible.
				if (!initialVisible && page == selectedIndex) {
					
					pages[page].setInitialVisible(true);
				}
	
				pages[page].attach(commentScroller, pageViews);
	
				pages[page].init(context, sv, "0-" + page, opentype);
	
				// Requires the context to be a ClsZbd_NewMatchActivity for its main frame and
				// helper.
				BrowserUtils.showLoading(context, ((ClsZbd_NewMatchActivity)context).mainFrame, ((ClsZbd_NewMatchActivity)context).helper);
	
				// Only the first-shown panel receives pageParam as its target; the others get
				// "-1".
				if (page == selectedIndex) {
	
					pages[page].setTargetId(pageParam);
				}
				else {
	
					pages[page].setTargetId("-1");
				}
				
				// The date panel gets only the match id; the other types also get the category id.
				pages[page].requestData(matchId, null, null);
			
			} else if (opentype == 1) {
				
		        pages[page] = new HuiKanLiveController();
	
				if (!initialVisible && page == selectedIndex) {
					
					pages[page].setInitialVisible(true);
				}
	
				pages[page].attach(commentScroller, pageViews);
	
				pages[page].init(context, sv, "0-" + page,  opentype);
	
				BrowserUtils.showLoading(context, ((ClsZbd_NewMatchActivity)context).mainFrame, ((ClsZbd_NewMatchActivity)context).helper);
	
				if (page == selectedIndex) {
	
					pages[page].setTargetId(pageParam);
				}
				else {
	
					pages[page].setTargetId("-1");
				}
				
				pages[page].requestData(matchId, pageId, null);
				
			} else if (opentype == 5) {
				
				pages[page] = new HuiKanReplayController();

				if (!initialVisible && page == selectedIndex) {
					
					pages[page].setInitialVisible(true);
				}

				pages[page].attach(commentScroller, pageViews);

				pages[page].init(context, sv, "0-" + page,  opentype);

				BrowserUtils.showLoading(context, ((ClsZbd_NewMatchActivity)context).mainFrame, ((ClsZbd_NewMatchActivity)context).helper);

				if (page == selectedIndex) {

					pages[page].setTargetId(pageParam);
				}
				else {

					pages[page].setTargetId("-1");
				}
				
				pages[page].requestData(matchId, pageId, null);
			}else {
	
				pages[page] = new VodPanelController();

				if (!initialVisible && page == selectedIndex) {
					
					pages[page].setInitialVisible(true);
				}

				pages[page].attach(commentScroller, pageViews);

				pages[page].init(context, sv, "0-" + page,  opentype);

				BrowserUtils.showLoading(context, ((ClsZbd_NewMatchActivity)context).mainFrame, ((ClsZbd_NewMatchActivity)context).helper);

				if (page == selectedIndex) {

					pages[page].setTargetId(pageParam);
				}
				else {

					pages[page].setTargetId("-1");
				}
				
				pages[page].requestData(matchId, pageId, null);
			}
				
			// Tells the pager that this page now exists.
			pager.notifyPageLoaded();
		}
	}

	class MatchKeyListener implements TVKeyListener {

		@Override
		public boolean onKeyUp(Object obj) {
			// Up moves within the list when it can. At the top it turns the pager back one page
			// and reports the key as not consumed.
			boolean result = true;
			if (tagList.selectPrevious()) {
				result =  true;
			} else {
				pager.previousPage();
				result = false;
			}
			return result;
		}

		@Override
		public boolean onKeyRight(Object obj) {
			
			// Focus moves into the panel only if the current page has a content view, the scroller
			// reaches the content, and that view accepts focus.
			FocusHandler fh = pager.getCurrentPageFrame().contentViews[0];
			
			if(fh != null){
				if (commentScroller.scrollToContent()) {
				
					if (fh.handleFocus(null)) {
						// 列表滚动条进入资讯或直播画面，隐藏部分页面 
						if (pageViews != null) {
							
							for (int i = 0; i < pageViews.size() - 1; i++) {
								pageViews.get(i).setVisibility(View.INVISIBLE);
							}
							
							pageViews.get(pageViews.size() - 1).setVisibility(View.VISIBLE);
						}
						
						tagList.onExit(2);
						
						commentScroller.bringToFront();
					}
				}
			}

			return true;
		}

		@Override
		public boolean onKeyOk(Object obj) {

			// OK switches the pager to the chosen item. If the scroller then goes back to the
			// list, the list views reappear and the background hides.
			pager.setCurrentPageItem(Integer.parseInt(obj.toString()));

			if (commentScroller.scrollToList()) {
				// 回到tagList，显示之前隐藏的页面
				if (pageViews != null) {

					for (int i = 0; i < pageViews.size() - 1; i++) {

						pageViews.get(i).setVisibility(View.VISIBLE);
					}

					pageViews.get(pageViews.size() - 1).setVisibility(View.INVISIBLE);
				}

				tagList.handleFocus(3);
			}
			tagList.bringToFront();

			return false;
		}

		@Override
		public boolean onKeyDown(Object obj) {
			boolean result = false;

			// Down mirrors up: it moves within the list, and at the bottom it advances the pager
			// and reports the key as not consumed.
			if (tagList.selectNext()) {
				result =  true;
			} else {
				pager.nextPage();
				result =  false;
			}

			return result;
		}

		@Override
		public boolean onKeyLeft(Object obj) {
			
			// Left is consumed, so focus cannot leave the list to the left.
			return true;
		}
		
	}
	
	/**
	 * Background strip found in buildLogoViews; it is always the last entry of pageViews.
	 */
	ImageView background = null;
}
