/*
 * Builds a TV panel with a vertical list of video categories on the left and a non-swiping pager
 * on the right, one page per category. The host calls init and attach, then requestData with a Url
 * and a date; DataRequests.loadVideoHeader delivers a VedioHeaderObject to onDataLoaded, which
 * posts message 0 so buildList and then buildPager run on the handler's thread. VodPageListener
 * creates a page controller the first time a position is selected, choosing the class by type, and
 * stores it in pageControllers for getPage, pause and release. VodKeyListener moves focus between
 * the list, the frame to its left and the current page.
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

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.VedioHeaderObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_NewMatchActivity;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.DataRequests;

public class VodPanelController implements TabPageProvider{
	
	private Context context = null;
	private BaseActivity activity=null;
	public ViewPlacer pagerLayout = null;
	public ListConfig listLayout = null;
	private TVVeriticalListView2 listView=null;
	private NoScrollViewPager pager = null;
	public BaseTVPagerViewFrame_HorzScroller horzScroller=null;
	private VedioHeaderObject header=null;
	/**
	 * Chooses the page class in loadPage: 2 gives NewsPageController, 3 ShipinlanPagePresenter and
	 * 4 MatchTab; any other value leaves the slot empty.
	 */
	private int type=0;
	/**
	 * Passed to loadVideoHeader, and extended with "-" and the position for each page's id.
	 */
	private String idPrefix="0";
	
	/**
	 * Number of header items; it sizes pageControllers and bounds getPage.
	 */
	private int itemCount=0;
	private int focusMode=2;
	private int selectedIndex=0;
	/**
	 * One slot per item, filled lazily by loadPage; stays null if buildList could not build
	 * labels.
	 */
	private TabPage[] pageControllers=null;
	private boolean restored=false;
	private ArrayList<View> pageViews;
	
	/**
	 * Last non-null Url; while it is empty, a refresh with a null Url does nothing.
	 */
	private String dataId="";
	/**
	 * params1 of the last call with a non-null Url, reused by later refreshes.
	 */
	private String selectedDate="";
	/**
	 * Item id that overrides the server's selection in buildList when it parses to zero or more.
	 */
	private String selectedId="";

	/**
	 * 1、初始化回调
	 */
	@Override
	public void init(Context context,BaseTVPagerViewFrame parentFrame,String id,int type) {
		this.context=context;
		this.idPrefix=id;
		this.type=type;
		activity=(BaseActivity) this.context;
		listLayout = new ListConfig(context,parentFrame,true,false);
		listLayout.setCellBounds(7, 10, 0, 245, 76);
		
		pagerLayout = new ViewPlacer(context,parentFrame);
		pagerLayout.setBounds(255,0,1800,1080);
	}
	
	@Override
    public void setTargetId(String id) {
		selectedId=id;
	}

	@Override
	public void attach(BaseTVPagerViewFrame_HorzScroller scroller, ArrayList<View> v) {
		horzScroller=scroller;
		pageViews=v;
	}
	

	/**
	 * 2、pager page数据加载后回调
	 */
	@Override
	public void onDataLoaded(int type,BaseJavaBean result,Object islist) {
		// Only the first non-null result builds the UI; once listView exists, later results are
		// ignored, and an empty item list posts nothing.
		if(	result!=null 
			&&listView==null){
			
			header=(VedioHeaderObject) result;
			this.itemCount=header.getItems().size();
			if(this.itemCount>0){
				// Deferred to the handler, which is bound to the thread that created this
				// controller.
				handler.sendEmptyMessage(0);
			}
	    }
		return;
	}
	
	/**
	 * 3、请求相关数据
	 */
	@Override
	public void requestData(String Url,String params1,String params2) {
		// A non-null Url loads for every type and stores Url and params1; a null Url repeats the
		// last load if dataId is set.
		if(Url!=null){
			this.dataId=Url;
			this.selectedDate=params1;
			DataRequests.loadVideoHeader(activity,dataId,selectedDate,idPrefix);
		}else{
			if(!this.dataId.equalsIgnoreCase("")){
				DataRequests.loadVideoHeader(activity,dataId,selectedDate,idPrefix);
			}
		}
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// The list goes first because buildPager reads selectedIndex and loadPage links
				// listView into each page frame.
				buildList();
				buildPager();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 5、生成list view
	*/
	private void buildList(){
		listView = new TVVeriticalListView2(context);
		listLayout.frame.addView(listView);
		// Registering the list as the frame's first content view lets neighbouring frames hand
		// focus to it.
		listLayout.frame.contentViews[0]=listView;

		List<VedioHeaderObject.ItemsBean> mList_header;
		ArrayList<String> header=null;
		// The server's selected value is the default index. For example, selected "1" with
		// selectedId "-1" gives 1, and a selectedId equal to item 3's id gives 3. A non-numeric
		// selected value throws before the labels exist, so header stays null and nothing is
		// bound.
		try{
			mList_header=this.header.getItems();
			selectedIndex = Integer.parseInt(this.header.getSelected());

			header=new ArrayList<String>();
			for(int i=0;i<mList_header.size();i++){
				header.add(mList_header.get(i).getName());
			}
			// If selectedId is not numeric, the throw comes after the labels are built, so the
			// server's index is kept and binding still happens.
			if(Integer.parseInt(selectedId)>=0){
				mList_header=this.header.getItems();
				for(int i=0;i<mList_header.size();i++){
					if(selectedId.equalsIgnoreCase(mList_header.get(i).getId())){
						selectedIndex=i;
						break;
					}
				}
			}

		}catch(Exception e){}
		
		// With no labels, the list stays unbound and pageControllers stays null, so getPage
		// returns null for every position.
		if(header!=null){
			if(restored){
				// restored picks the first setGridCounts argument: 0 when true, 2 otherwise.
				listLayout.setGridCounts(0, selectedIndex, focusMode);
			}else{
				listLayout.setGridCounts(2, selectedIndex, focusMode);
			}
			
			TagHeaderAdapter listAdapter = new TagHeaderAdapter(context,header,listLayout.spacingX,listLayout.spacingY);
			// Arrows are shown only when the layout's visibility is smaller than the item count.
			if(listLayout.visibility<this.itemCount){
		    	listView.showArrows=true;
		    	listView.bind(listLayout, listAdapter);
		    }else{
		    	listView.showArrows=false;
		    	listView.bind(listLayout, listAdapter);
		    }
			listView.setTVOnKeyListener(new VodKeyListener());
			// Sized before buildPager runs, because page selection writes into this array.
			pageControllers=new TabPage[this.itemCount];
			
		}
	}
	
	class VodKeyListener implements TVKeyListener{
		@Override
		public boolean onKeyLeft(Object info) {
			// With a scroller, focus moves left only after scrollToList succeeds. Then the page
			// views except the last are shown, the last is hidden and the left frame is brought to
			// front. Without a scroller, focus goes straight to the left frame. Both paths consume
			// the key.
			if(horzScroller!=null){
				FocusHandler layoutHandler=listLayout.frame.leftViews[0];

				if(layoutHandler!=null){
					if(horzScroller.scrollToList()){
						if(layoutHandler.handleFocus(null)){
							if(pageViews!=null){
								for(int i=0;i<pageViews.size()-1;i++){
									pageViews.get(i).setVisibility(View.VISIBLE);
								}
								pageViews.get(pageViews.size()-1).setVisibility(View.INVISIBLE);
							}
							listView.onExit(2);
							((View)layoutHandler).bringToFront();
						}
					}
				}
			}else{
				FocusHandler layoutHandler=listLayout.frame.leftViews[0];
				
				if(layoutHandler!=null){
					if(layoutHandler.handleFocus(null)){
						listView.onExit(2);
					}
				}
			}
			return true;
		}

		@Override
		public boolean onKeyRight(Object info) {
			// Hands focus to the first content view of the current page.
			FocusHandler layoutHandler=pager.getCurrentPageFrame().contentViews[0];
			if(layoutHandler!=null){
				if(layoutHandler.handleFocus(null)){
					listView.onExit(2);
				}
			}
			return true;
		}
		@Override
		public boolean onKeyDown(Object info) {
			boolean handled=true;
			// At the last row, the pager advances a page and false is returned.
			if(listView.selectNext()){
				handled=true;
			}else{
				pager.nextPage();
				handled=false;
			}
			return handled;
		}
		@Override
		public boolean onKeyUp(Object info) {
			boolean handled=true;
			// At the first row, the pager goes back a page and false is returned.
			if(listView.selectPrevious()){
				handled=true;
			}else{
				pager.previousPage();
				handled=false;
			}
			return handled;
			
		}
		@Override
		public boolean onKeyOk(Object info) {
			// info holds the list index as text; OK selects the page with that index.
			pager.setCurrentPageItem(Integer.parseInt(info.toString()));
			return false;
			
		}
	}
	/**
	 * 生成 view pager
	*/
	private void buildPager(){
		pager = new NoScrollViewPager(context);
		pagerLayout.frame.addView(pager);
		pager.noScroll=true;
		// Gives the layout the page count and the selected index before setup.
		pagerLayout.setOffset(this.itemCount, this.selectedIndex);
		pager.setup(context, pagerLayout, new VodPageListener());
	}
	
	class VodPageListener implements OnPageSelectedListener{
		@Override
		public void onPageSelected(Object info) {
			int position = Integer.parseInt(info.toString());
			try{
				// An empty slot loads only when the pager is not scrolling; a filled slot is
				// paused and refreshed with null arguments. An empty slot while scrolling throws
				// in the else branch, and the catch ignores it.
				if(!pager.isScrolling()&&pageControllers[position]==null){
					loadPage(position);
				}else {
					pageControllers[position].pause();
					pageControllers[position].requestData(null, null, null);
				}

			}catch(Exception e){}
		}
		
		private synchronized void loadPage(int position){
			BaseTVPagerViewFrame parentTVFrame = pager.getPageFrame(position);
			// The page frame's left neighbour becomes the list, so focus can return to it from the
			// page.
			parentTVFrame.leftViews[0]=listView;
			String tagId;
			try{
				// An out-of-range position returns before a controller is stored, so a later
				// selection retries.
				tagId=header.getItems().get(position).getId();
			}catch(Exception e){
				return;
			}
			// Every case passes dataId and this item's id to the new page, after showing the
			// loading indicator on the ClsZbd_NewMatchActivity that the context has to be.
			if(!(tagId.equalsIgnoreCase(""))){
				switch(type){
					case 2:
						pageControllers[position]=new NewsPageController();
						pageControllers[position].init(context, parentTVFrame,idPrefix+"-"+position,-1,false);
						BrowserUtils.showLoading(context, ((ClsZbd_NewMatchActivity)context).mainFrame, ((ClsZbd_NewMatchActivity)context).helper);
						pageControllers[position].requestData(dataId, tagId, null);						
						break;
					case 3:
						pageControllers[position]=new ShipinlanPagePresenter();
						pageControllers[position].init(context, parentTVFrame,idPrefix+"-"+position,-1,false);
						BrowserUtils.showLoading(context, ((ClsZbd_NewMatchActivity)context).mainFrame, ((ClsZbd_NewMatchActivity)context).helper);
						pageControllers[position].requestData(dataId, tagId, null);
						break;
					case 4:
						pageControllers[position]=new MatchTab();
						pageControllers[position].init(context, parentTVFrame,idPrefix+"-"+position,-1,false);
						BrowserUtils.showLoading(context, ((ClsZbd_NewMatchActivity)context).mainFrame, ((ClsZbd_NewMatchActivity)context).helper);
						pageControllers[position].requestData(dataId, tagId, null);
						break;
					default:
						break;
				}
				// notifyPageLoaded runs for any non-empty id, even when type matched no case and
				// the slot is still null.
				pager.notifyPageLoaded();
			}
		}
	}
	
	@Override
	public TabPage getPage(int position) {
		// Null before the array exists or outside 0..itemCount-1.
		if(pageControllers!=null&&position>=0&&position<itemCount){
			return pageControllers[position];
		}else{
			return null;
		}
	}
	
	@Override
	public void release() {
		// Pending build messages are removed before the fields are nulled, so buildList does not
		// run on a released controller.
		handler.removeMessages(0);
		if(pageControllers!=null){
			for(int i=0;i<pageControllers.length;i++){
				if(pageControllers[i]!=null) pageControllers[i].resume();
			}
		}
		context = null;
		activity=null;
		pagerLayout = null;
		listLayout = null;
		if(listView!=null){
			listView.setTVOnKeyListener(null);
			listView.release();
			listView = null;
		}
		if(pager!=null){
			pager.setOnPageSelectedListener(null);
			pager.release();
			pager = null;
		}
		horzScroller=null;
		header=null;
		pageControllers=null;
		// The caller's page-view list is emptied as well as dereferenced.
		if(pageViews!=null) pageViews.clear();
		pageViews=null;
	}

	@Override
	public void pause() {
		if(pageControllers!=null){
			int length=pageControllers.length;
			for(int i=0;i<length;i++){
				if(pageControllers[i]!=null) pageControllers[i].release();
			}
		}
	}
	
	@Override
	public void setInitialVisible(boolean restored) {
		this.restored=restored;
	}
}
