/*
 * Shows a vertical list of header item names beside a non-scrolling pager that holds one lazily
 * built page per item. requestData asks DataRequests.loadHuiKanHeader for the header, and
 * onDataLoaded keeps the first result that has items. It then posts message 0 so that buildList
 * and buildPager run through the handler. buildList picks the starting row, from the header's
 * selected value or a matching target id, and installs the key handler. After that, page selection
 * creates a HuiKanPage for page type 1 and asks it for data. Key presses move focus between the
 * list, the outer horizontal scroller and the current page, and release tears all of it down.
 */
package tg.zhibodi.browser.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame_HorzScroller;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.compoment.TVVeriticalListView2;
import com.open.tv_widget3.config.ListConfig;
import com.open.tv_widget3.config.ViewPlacer;
import com.open.tv_widget3.viewpagercomponent.NoScrollViewPager;
import com.open.tv_widget3.viewpagercomponent.OnPageSelectedListener;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.HuiKanHeaderObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_NewMatchActivity;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.DataRequests;

public class HuiKanLiveController implements TabPageProvider
{
	private Context context=null;
	private BaseActivity activity=null;
	
	public  ViewPlacer pagerFrame=null;
	public  ListConfig listFrame=null;
	private TVVeriticalListView2 listView=null;
	private NoScrollViewPager pager=null;
	public BaseTVPagerViewFrame_HorzScroller horzScroller=null;
	private ArrayList<View> itemViews;
	private HuiKanHeaderObject headerObject=null;
	/**
	 * Only value 1 makes loadPage create pages; with any other value the list and pager are still
	 * built but every page slot stays null.
	 */
	private int pageType=0;

	/**
	 * Prefix for loader ids; each page gets idPrefix, a dash and its index, for example 0-3 for
	 * the fourth page under the default prefix.
	 */
	private  String idPrefix="0";
	
	private int itemCount=0;
	private int focusRow=2;
	private int selectedIndex=0;
	
	/**
	 * One slot per header item, allocated in buildList and filled lazily by loadPage, so getPage
	 * returns null for pages never shown.
	 */
	private TabPage[] pages=null;
	
	private boolean focusRequested=false;
	private String matchId="";
	private String groupId="";
	/**
	 * Set by setTargetId; it only changes the starting row if it is set before the header arrives
	 * and buildList runs.
	 */
	private String selectedItemId="";
		
	@Override
	public void requestData(String matchId,String groupId,String isMaster)
	{
		// A non-null match id replaces the stored ids. A null one re-requests with the stored ids,
		// and nothing is sent if no match id was ever stored.
		if(matchId!=null){
			this.matchId=matchId;
			this.groupId=groupId;
			DataRequests.loadHuiKanHeader(activity, this.matchId, groupId, this.idPrefix);
		}else if(this.matchId.length()>0){
			DataRequests.loadHuiKanHeader(activity, this.matchId, this.groupId, this.idPrefix);
		}
	}
	
	/**
	 * Built with the no-argument constructor, so message 0 runs the build on the looper of the
	 * thread that created this controller, whatever thread onDataLoaded is called on.
	 */
	private Handler messageHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					buildList();
					// buildPager must follow buildList: it reads selectedIndex, and its page
					// listener relies on the listView and pages array created there.
					buildPager();
						
					break;
				default:
					break;	
			}
		}
	};
	
	@Override
	public void onDataLoaded(int loaderId,BaseJavaBean object,Object data)
	{
		// The listView check accepts only the first header, so later results are ignored once the
		// list exists. A header with no items builds nothing.
		if(object!=null && listView==null){
			headerObject=(HuiKanHeaderObject)object;
			itemCount=headerObject.getItems().size();
			if(itemCount>0)
				messageHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void setInitialVisible(boolean focusRequested)
	{
		this.focusRequested=focusRequested;
	}	
	
	class LiveKeyHandler implements TVKeyListener
	{
		@Override
		public boolean onKeyLeft(Object nview)
		{
			if(horzScroller!=null){
				FocusHandler handler=listFrame.frame.leftViews[0];
				if(handler!=null){
					// Focus moves left only if the outer scroller reaches its list and the left
					// handler takes focus. Then every item view except the last is shown and the
					// last is hidden; for example, with four views, indexes 0 to 2 become visible
					// and 3 invisible.
					if(horzScroller.scrollToList() && handler.handleFocus(null)){
						if(itemViews!=null){
							for(int ix=0;ix<itemViews.size()-1;ix++) 
								itemViews.get(ix).setVisibility(View.VISIBLE);
							itemViews.get(itemViews.size()-1).setVisibility(View.INVISIBLE);
						}
						listView.onExit(2);
						((View)handler).bringToFront();
					}
				}
			}else{
				FocusHandler handler=listFrame.frame.leftViews[0];
				if(handler!=null){
					if(handler.handleFocus(null))
						listView.onExit(2);
				}
			}
			// Always true, so the key is consumed whether or not focus moved.
			return true;
		}
		@Override
		public boolean onKeyRight(Object nview)
		{
			FocusHandler handler=pager.getCurrentPageFrame().contentViews[0];
			if(handler!=null){
				if(handler.handleFocus(null))
					listView.onExit(2);
			}
			return true;
		}
		@Override
		public boolean onKeyDown(Object nview)
		{
			boolean scrolled=false;
			// Returns true only when the list selection moved; when selectNext fails, the pager
			// turns to its next page and false is returned.
			if(listView.selectNext())
				scrolled=true;
			else{
				pager.nextPage();
			}
			return scrolled;
		}
		@Override
		public boolean onKeyUp(Object nview)
		{
			boolean scrolled=false;
			if(listView.selectPrevious())
				scrolled=true;
			else
			{
				pager.previousPage();
			}
			return scrolled;
		}

		@Override
		public boolean onKeyOk(Object nview)
		{
			// The list passes its row as an object whose text is the index, which is used directly
			// as the pager page.
			int id=Integer.parseInt(nview.toString());
			pager.setCurrentPageItem(id);
			return false;
		}
	}
	
	private void buildList()
	{
		listView = new TVVeriticalListView2(context);
		listFrame.frame.addView(listView);
		listFrame.frame.contentViews[0]=listView;

		ArrayList<String> matchList=null;
		try {
			List<HuiKanHeaderObject.ItemsBean> listItems=headerObject.getItems();
			// If the header's selected value fails to parse, matchList stays null and nothing is
			// bound. A failure after matchList is built keeps the list and the index found so far.
			// A target id that parses to zero or more selects the first item whose id matches it,
			// ignoring case.
			selectedIndex=Integer.parseInt(headerObject.getSelected());
			matchList=new ArrayList<String>();
			for(int ix=0;ix<listItems.size();ix++)
				matchList.add(listItems.get(ix).getName());			
			if(Integer.parseInt(selectedItemId)>=0){
				listItems=headerObject.getItems();
				for(int ix=0;ix<listItems.size();ix++){
					if(selectedItemId.equalsIgnoreCase(listItems.get(ix).getId())){
						selectedIndex=ix;
						break;
					}
				}
			}	
		} catch (Exception e) {
		}
		
		 if(matchList!=null){
			// The first grid argument is 0 when the tab asked for initial focus and 2 otherwise.
			if(focusRequested)
				listFrame.setGridCounts(0, selectedIndex, focusRow);
			else
				listFrame.setGridCounts(2, selectedIndex, focusRow);
		
			TagHeaderAdapter matchAdapter=new TagHeaderAdapter(context,matchList,listFrame.spacingX,listFrame.spacingY);	
			// Arrows appear only when there are more items than fit; for example, 10 items with
			// visibility 7 show them.
			if(listFrame.visibility<itemCount){
				listView.showArrows=true;
				listView.bind(listFrame,matchAdapter);
			}else{
				listView.showArrows=false;
				listView.bind(listFrame,matchAdapter);
			}	
			listView.setTVOnKeyListener(new LiveKeyHandler());
			// Sized from itemCount so that page indexes match list rows one to one.
			pages=new TabPage[itemCount];
		 }
	}

	private void buildPager()
	{
		pager = new NoScrollViewPager(context);
		pagerFrame.frame.addView(pager);
		pager.noScroll=true;
		pagerFrame.setOffset(itemCount, selectedIndex);
		pager.setup(context,pagerFrame,new LivePageListener());
	}
	
	class LivePageListener implements OnPageSelectedListener
	{
		@Override
		public void onPageSelected(Object timeSel)
		{
			// A new page is built only when the pager is idle and the slot is empty. Otherwise the
			// existing page is paused and asked to reload with its stored ids. Any exception here
			// is swallowed.
			int sRef=Integer.parseInt(timeSel.toString());
			try {
				if(!pager.isScrolling() && pages[sRef]==null){
					loadPage(sRef);
				}else{
					pages[sRef].pause();
					pages[sRef].requestData(null, null, null);
				}
			} catch (Exception e) {
			}
		}
		
		private synchronized void loadPage(int cPageIndex)
		{
			 BaseTVPagerViewFrame pagerFrame1=pager.getPageFrame(cPageIndex);
			 // Makes the list the page frame's left view, so focus can return to it from the page.
			 pagerFrame1.leftViews[0]=listView;
			 
			 String sGroupId="";
			 try {
				// A failed lookup ends loading with the slot left empty; an item with an empty id
				// is skipped as well.
				sGroupId=headerObject.getItems().get(cPageIndex).getId();
			} catch (Exception e) {
				return;
			}
			 if(!sGroupId.equalsIgnoreCase("")){
				 switch(pageType)
				 {
					case 1:
					 	 pages[cPageIndex]=new HuiKanPage();
						 pages[cPageIndex].init(context, pagerFrame1, idPrefix+"-"+cPageIndex,-1, false);
						 // Requires the context to be a ClsZbd_NewMatchActivity; the loading
						 // indicator is shown before the page's data request.
						 BrowserUtils.showLoading(context, ((ClsZbd_NewMatchActivity)context).mainFrame,((ClsZbd_NewMatchActivity)context).helper);
						 pages[cPageIndex].requestData(matchId,sGroupId, null);
						 pager.notifyPageLoaded();
						 break;
				 }
			 }
		}
	}

	@Override
	public void init(Context ctx,BaseTVPagerViewFrame pager1,String idPrefix1,int pageType1)
	{
		this.context=ctx;
		this.idPrefix = idPrefix1;
		this.pageType = pageType1;
		// The context must be a BaseActivity, or this cast throws.
		this.activity = (BaseActivity)context;
		
		listFrame=new ListConfig(context, pager1,true,false);
		listFrame.setCellBounds(7,10, 0, 245, 76);
		pagerFrame=new ViewPlacer(context,pager1);
		// Places the pager 255 px from the left, 1800 wide (1920 less 120) and 1080 high.
		pagerFrame.setBounds(0+255, 0, 3840/2-120, 2160/2);
	}

	@Override
	public void attach(BaseTVPagerViewFrame_HorzScroller horzScroller, ArrayList<View> itemViews)
	{
		this.horzScroller=horzScroller;
		this.itemViews=itemViews;
	}

	@Override
	public void pause()
	{
		// Acts only on pages created so far; empty slots are skipped.
		if(pages!=null){
			int count=pages.length;
			for(int ix=0;ix<count;ix++){
				if(pages[ix]!=null)
					pages[ix].release();
			}
		}
	}
	
	@Override
	public TabPage getPage(int pageIndex)
	{
		// The bound is itemCount, which equals the array length once buildList has run.
		if(pages!=null && pageIndex>=0 && pageIndex<itemCount)
			return pages[pageIndex];
		return null;
	}

	@Override
	public void release()
	{
		// Removing a pending build message first keeps buildList from running against the fields
		// nulled below.
		messageHandler.removeMessages(0);
		if(pages!=null){
			for(int ix=0;ix<pages.length;ix++){
				if(pages[ix]!=null)
					pages[ix].resume();
			}
		}
		context=null;
		activity=null;
		pagerFrame=null;
		listFrame=null;

		if(listView!=null){
			listView.setTVOnKeyListener(null);
			listView.release();
			listView=null;
		}
		
		if(pager!=null){
			// Each view's listener is cleared before the view itself is released.
			pager.setOnPageSelectedListener((OnPageSelectedListener)null);
			pager.release();
			pager=null;
		}
		horzScroller=null;
		headerObject=null;
	}

	@Override
	public void setTargetId(String id)
	{
		this.selectedItemId=id;
	}
}
