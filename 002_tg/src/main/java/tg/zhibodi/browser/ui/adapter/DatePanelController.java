/*
 * Builds a TV panel with a vertical list of dates on the left and a non-swiping pager on the right
 * whose pages each show one date's content. The host calls init and attach, then requestData, and
 * DataRequests.loadTagHeader later delivers a TagHeaderObject to onDataLoaded. onDataLoaded posts
 * message 0 so buildList and then buildPager run on the handler's thread. Pages are created
 * lazily: DatePageListener builds a RealUpdatePresenter the first time a position is selected and
 * stores it in pageControllers, which getPage, pause and release then walk. DateKeyListener moves
 * focus between the list, the frame to its left and the current page.
 */
package tg.zhibodi.browser.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.TagHeaderItemObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.TagHeaderObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_NewMatchActivity;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.DataRequests;

public class DatePanelController implements TabPageProvider{
	
	private Context context = null;
	private BaseActivity activity=null;
	public ViewPlacer pagerLayout = null;
	public ListConfig listLayout = null;
	private TVVeriticalListView2 listView=null;
	private NoScrollViewPager pager = null;
	public BaseTVPagerViewFrame_HorzScroller horzScroller=null;
	private TagHeaderObject header=null;
	/**
	 * Only type 0 loads the header when requestData gets a new Url, and only type 0 builds pages
	 * in loadPage.
	 */
	private int type=0;
	/**
	 * Passed to loadTagHeader, and extended with "-" and the position to give each page its own
	 * id.
	 */
	private String idPrefix="0";
	
	/**
	 * Number of dates in the header; it sizes pageControllers and bounds getPage.
	 */
	private int itemCount=0;
	private int focusMode=2;
	private int selectedIndex=0;
	/**
	 * One slot per date, filled lazily by loadPage; null until buildList runs.
	 */
	private TabPage[] pageControllers=null;
	private boolean restored=false;
	private ArrayList<View> pageViews;
	
	/**
	 * Last non-null Url given to requestData; while it is empty, a refresh with a null Url loads
	 * nothing.
	 */
	private String dataId="";
	/**
	 * Parsed as an int in buildList, so it has to be numeric; a negative value makes the server's
	 * selected flag choose the default date instead.
	 */
	private String selectedTime="";
	
	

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
	public void attach(BaseTVPagerViewFrame_HorzScroller scroller, ArrayList<View> v) {
		horzScroller=scroller;
		pageViews=v;
	}
	

	/**
	 * 2、pager page数据加载后回调
	 */
	@Override
	public void onDataLoaded(int type,BaseJavaBean result,Object islist) {
		// Only the first non-null result builds the UI: once listView exists, later results are
		// ignored, and an empty date list posts nothing.
		if(	result!=null 
			&&listView==null){
			header=(TagHeaderObject) result;

			this.itemCount=header.getDate().size();
			if(this.itemCount>0){
				// The build runs through the handler, which is bound to the thread that created
				// this controller, so the views are made there and not inside the data callback.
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
		// A non-null Url is stored, but only type 0 loads with it now; a null Url reloads with the
		// stored dataId if one was set.
		if(Url!=null){
			this.dataId=Url;
			if(this.type==0) DataRequests.loadTagHeader(activity, dataId, idPrefix);
		}else{
			if(!this.dataId.equalsIgnoreCase("")){
				DataRequests.loadTagHeader(activity, dataId, idPrefix);
			}
		}
	}
	
	/**
	 * 4、设置默认选中的日期
	*/
	@Override
    public void setTargetId(String id) {
		selectedTime=id;
	}
			
	@Override
    public void setInitialVisible(boolean restored) {
		this.restored=restored;
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// The list has to be built first, because buildPager reads selectedIndex and loadPage
			// links listView into each page frame.
			case 0:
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
		
		// The default is index 0. It is replaced by the first item whose time equals selectedTime
		// when that parses to zero or more, and otherwise by the first item whose selected flag is
		// 1.
		selectedIndex=0;
		List<TagHeaderItemObject> list=this.header.getDate();
		if(Integer.parseInt(selectedTime)>=0){
			for(int i=0;i<list.size();i++){
				if(selectedTime.equalsIgnoreCase(list.get(i).getTime())){
					selectedIndex=i;
					break;
				}
			}
		}else{
			for(int i=0;i<list.size();i++){
				if(list.get(i).getSelected()==1){
					selectedIndex=i;
					break;
				}
			}
		}
		
		List<TagHeaderItemObject> list_header=list;
		ArrayList<String> header=new ArrayList<String>();
		// Each label is characters 4-5 of the time, a dot, characters 6-7, then the week in
		// parentheses; for a time of "12345678" it starts "56.78(". A time shorter than 8
		// characters throws, ends the loop and leaves fewer labels than itemCount.
		try{
			for(int i=0;i<list_header.size();i++){
				header.add(list_header.get(i).getTime().substring(4, 6)+
					"."+list_header.get(i).getTime().substring(6, 8)+
					"("+list_header.get(i).getWeek()+")");
			}
		}catch(Exception e){}
		
		// restored picks the first setGridCounts argument: 0 when true, 2 otherwise.
		if(restored){
			Log.e("mListViewLayout", "0");

			listLayout.setGridCounts(0, selectedIndex, focusMode);
		}else{
			Log.e("mListViewLayout", listView+"::2");
			listLayout.setGridCounts(2, selectedIndex, focusMode);
		}
			
		TagHeaderAdapter listAdapter = new TagHeaderAdapter(context,header,listLayout.spacingX,listLayout.spacingY);
		// Arrows are shown only when the layout's visibility is smaller than the number of dates;
		// both branches bind the same adapter.
		if(listLayout.visibility<this.itemCount){
			listView.showArrows=true;
			listView.bind(listLayout, listAdapter);
		}else{
			listView.showArrows=false;
		    listView.bind(listLayout, listAdapter);
		}
		listView.setTVOnKeyListener(new DateKeyListener());
		// Sized here, before buildPager, because page selection writes into this array.
		pageControllers=new TabPage[this.itemCount];			
	}
	
	class DateKeyListener implements TVKeyListener{
		@Override
		public boolean onKeyLeft(Object info) {
			// With a scroller, focus moves left only after scrollToList succeeds. Then every page
			// view but the last is shown, the last one is hidden and the left frame is brought to
			// front. Without a scroller, focus is simply handed to the left frame. Both paths
			// consume the key.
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
			// Hands focus to the first content view of the current page and consumes the key.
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
			// When selectNext fails at the last row, the pager moves to the next page and the
			// method returns false.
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
			// info holds the chosen list index as text; OK jumps the pager to the same index.
			pager.setCurrentPageItem(Integer.parseInt(info.toString()));
			return false;
			
		}
	}
	/**
	 * 6、生成 view pager
	*/
	private void buildPager(){
		pager = new NoScrollViewPager(context);
		pagerLayout.frame.addView(pager);
		pager.noScroll=true;
		// Gives the layout the page count and the selected index before setup.
		pagerLayout.setOffset(this.itemCount, this.selectedIndex);
		pager.setup(context, pagerLayout, new DatePageListener());
	}
	
	class DatePageListener implements OnPageSelectedListener{
		@Override
		public void onPageSelected(Object info) {
			int position = Integer.parseInt(info.toString());
			try{
				// An empty slot is loaded only while the pager is not scrolling. A filled slot is
				// paused and refreshed with null arguments. An empty slot during scrolling reaches
				// the else branch and throws, and the catch turns that into no action.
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
			// Sets the page frame's left neighbour to the list, so left-key handling inside the
			// page can return focus there.
			parentTVFrame.leftViews[0]=listView;
			String tagTime;
			try{
				tagTime=header.getDate().get(position).getTime();
			}catch(Exception e){
				// A position with no date returns before any controller is stored, leaving the
				// slot null so a later selection retries.
				return;
			}
			if(type==0&&!(tagTime.equalsIgnoreCase(""))){
				pageControllers[position]=new RealUpdatePresenter();
				if(position==selectedIndex){
					pageControllers[position].init(context, parentTVFrame,idPrefix+"-"+position,-1,false);
				}else{
					pageControllers[position].init(context, parentTVFrame,idPrefix+"-"+position,-1,false);
				}
				// The context has to be a ClsZbd_NewMatchActivity, because its mainFrame and
				// helper host the loading indicator.
				BrowserUtils.showLoading(context, ((ClsZbd_NewMatchActivity)context).mainFrame, ((ClsZbd_NewMatchActivity)context).helper);
				// The page gets the stored dataId and this date's time; notifyPageLoaded is called
				// right after the request is issued.
				pageControllers[position].requestData(dataId, tagTime, null);
				pager.notifyPageLoaded();
			}
		}
	}
	
	@Override
	public TabPage getPage(int position) {
		// Returns null before buildList has run, or outside 0..itemCount-1.
		if(pageControllers!=null&&position>=0&&position<itemCount){
			return pageControllers[position];
		}else{
			return null;
		}
	}
	
	@Override
	public void release() {
		// Pending build messages are dropped first so buildList does not run after the fields
		// below are nulled.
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
		// The caller's page-view list is cleared, not just dereferenced.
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

}
