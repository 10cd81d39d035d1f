/*
 * Shows the details of one match on a TV-style screen. The match id comes from the launching
 * intent's extras or from saved state. The match JSON is read from a disk cache or fetched over
 * HTTP, then parsed into a MatchInfoData whose entries are grouped by "groupname". renderMatchInfo
 * lays out the header, poster, info text and a separator strip. It then builds a left list of
 * group names and a pager with one scrolled page per group. Each page's video list is built only
 * when its group first becomes current, and picking a video hands it to OpenPlatInfo to launch.
 * currentPage is shared by the key listeners, the pager and playItem.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget2.TVScrolledView;
import com.open.tv_widget3.cache.DataCache;
import com.open.tv_widget2.common.ItemStyle;
import com.open.tv_widget2.common.TVOnKeyListener;
import com.open.tv_widget2.list.TVListAdapter;
import com.open.tv_widget2.list.TVListConfig;
import com.open.tv_widget2.list.TVListView;
import com.open.tv_widget2.net.HttpRequestTask;
import com.open.tv_widget.pageview.NoScrollViewPager;
import com.open.tv_widget2.pageViewer.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo.VideoInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class Cls_Zbb_MatchInfoActivity extends BaseActivity
{
	/**
	 * Pixel geometry filled once by computeLayoutMetrics in onCreate and read by every fill and
	 * setup method, so those methods must not run before it.
	 */
	private LayoutMetrics layout = new LayoutMetrics();
	
	private TVScrolledView dateList = null;
	
	private MatchInfoData matchInfo = null;
	private Context context  = null;
	private NoScrollViewPager viewPager = null;
	private ArrayList<TVScrolledView> pageViews = null;
	private Resources resources = null;
	/**
	 * Index of the group shown in the pager, and the group that playItem reads from; it stays -1
	 * until a render or a restore sets it.
	 */
	private int currentPage = -1;
	//-1 表示该页的列表尚未创建
	private int[] pageLoaded = null;
	/**
	 * Set when onCreate receives a saved bundle, so renderMatchInfo reopens the saved page instead
	 * of page 0.
	 */
	private boolean restored = false;
	private int spareCount = 0;
	private int matchId = 0;
	
	/**
	 * groupKeys keeps group names in the order they first appear in the response, while groups is
	 * keyed by name for lookup, so page i maps to groups.get(groupKeys.get(i)).
	 */
	class MatchInfoData
	{
		public String name = "";
		public String issue = "";
		public String author = "";
		public String platform = "";
		public String tag = "";
		public String intro = "";
		public String image = "";
		public String platIcon = "";
		public int albumType = 0;
		
		public ArrayList<String> groupKeys = new ArrayList<String>();
		public TreeMap<String, GroupData> groups = new TreeMap<String, GroupData>();
	}
	
	/**
	 * names and objects are parallel lists that grow together in add, so row k of the displayed
	 * names is the JSON entry objects.get(k) that playItem launches.
	 */
	class GroupData
	{
		public ArrayList<String> names = null;
		public ArrayList<JSONObject> objects = null;
		
		public GroupData()
		{
			names = new ArrayList<String>();
			objects = new ArrayList<JSONObject>();
		}
		
		public void add(String name, JSONObject obj)
		{
			names.add(name);
			objects.add(obj);
		}
	}
	
	class LayoutMetrics
	{
		int marginTop;
		int marginLeft;
		
		int headerWidth;
		int headerHeight;
		
		int infoWidth;
		int infoHeight;
		int infoTop;
		int infoLeft;
		
		int iconWidth;
		int iconHeight;
		int iconLeft;
		int iconTop;
		
		int guangWidth;
		int guangHeight;
		int guangTop;
		int guangLeft;
		
		int itemWidth;
		int itemHeight;
		int itemGap;
		int itemCount;
		
		int listWidth;
		int listHeight;
		int listTop;
		int listLeft;

		int pagerWidth;
		int pagerHeight;
		int pagerTop;
		int pagerLeft;
	}
	
    /**
     * Order matters: resources must be set before computeLayoutMetrics reads the item-height
     * dimension, and the content view must exist before loadMatchInfo, because a cache hit renders
     * synchronously.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cls_zbb_match_info);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        // The scaled background is loaded only when the app instance reports that it is not the
        // main process.
        if(!BrowserApp.getInstance().mainProcess)  ImageLoader.loadResourceResized(R.drawable.ui2_neiyebj, w, h, (SimpleDraweeView)findViewById(R.id.backgroundid));
        
        context = this;
		resources = getResources();
		
		Intent intent = getIntent();
		// An "id" extra takes priority over the saved id; it passes through toString, so both
		// string and numeric extras parse, and a non-numeric value makes Integer.parseInt throw.
		Bundle bundle = intent != null ? intent.getExtras() : null;
		if(bundle != null && bundle.containsKey("id")){
			matchId = Integer.parseInt(bundle.get("id").toString());
		}
		else{
			matchId = savedInstanceState.getInt("mMatchInfoID");
		}
		
		if(savedInstanceState != null){
			restored = true;
			// Keeps the saved page so that renderMatchInfo can select it again after the data
			// loads.
			currentPage = savedInstanceState.getInt("mCurrentIndex");
		}
		
		computeLayoutMetrics();
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN , android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        loadMatchInfo();
    }
    
    /**
     * Saves the match id and page under the same keys that onCreate and onRestoreInstanceState
     * read, so a recreated activity reopens the same match and group.
     */
    @Override
	public void onSaveInstanceState(Bundle outBundle)
	{
    	super.onSaveInstanceState(outBundle);
    	if(outBundle == null) outBundle = new Bundle();
    	outBundle.putInt("mMatchInfoID", matchId);
    	outBundle.putInt("mCurrentIndex", currentPage);
    }
    
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    	matchId = savedInstanceState.getInt("mMatchInfoID");
    	currentPage = savedInstanceState.getInt("mCurrentIndex");
	}
    
    /**
     * A non-empty cached response, stored under the fixed prefix plus the match id, renders at
     * once. Otherwise the data is requested and dataHandler renders it when the reply arrives. A
     * cache read that throws is treated like a miss.
     */
    private void loadMatchInfo()
	{
		String matchInfoData = "";
		try
		{
			matchInfoData = DataCache.get(this).getAsString("Match2Info_Detailinfo"+matchId);
		}
		catch(Exception e)
		{
			
		}
		
		if(matchInfoData != null && matchInfoData.compareToIgnoreCase("") != 0) renderMatchInfo(matchInfoData);
		else
		{
			// The query carries the match id as "mod", plus the app channel and app id.
			String url = "http://api.video.example/handler/getdata.ashx?type=3&mod="+matchId+"&plat="+BrowserUtils.getAppChannel()+"&ver="+BrowserUtils.getAppId()+"&qudao="+BrowserUtils.getAppChannel();
			HttpRequestTask task = new HttpRequestTask();
			task.request(url, dataHandler, 0, true);
		}
	}
	
	/**
	 * The Handler is created while the activity is constructed, so replies are handled on that
	 * thread's looper. A non-null reply is cached under the same key that loadMatchInfo reads,
	 * with a lifetime of 14400. A null reply still reaches renderMatchInfo; parsing then fails
	 * inside parseMatchInfo, leaving no groups.
	 */
	private Handler dataHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String src = (String)msg.obj;
			if(src != null && src != "") 
			{
				try
				{
					DataCache.get(context).put("Match2Info_Detailinfo"+matchId, src, 14400);
				}
				catch(Exception e)
				{}
			}
            renderMatchInfo(src);
		}
    };
    
    /**
     * Parsing must come first because every fill step reads matchInfo. setupPager must run before
     * setCurrentItem and setupVideoList because it creates pageViews and pageLoaded. Selection and
     * list building happen only when there is at least one group, since setupVideoList indexes
     * groupKeys with currentPage.
     */
    private void renderMatchInfo(String data)
    {
    	parseMatchInfo(data);
    	
    	fillHeader();
		
		fillIcon();
		
		fillInfoLayout();
		
		setupGuangView();

		setupDateList();
		
		setupPager();
		
		if(matchInfo.groupKeys.size() > 0)
		{
			dateList.getContentView().requestFocus();
			// A restored page is reused only when it is 0 or more; -1 means no page had been
			// chosen before the save.
			if(restored && currentPage >= 0) viewPager.setCurrentItem(currentPage);
			else
			{
				currentPage = 0;
				viewPager.setCurrentItem(currentPage);
		    }
			setupVideoList();
		}
    }
    
    /**
     * Replaces matchInfo on each call and fills it only when "ret" is 1. A missing key or a wrong
     * type stops parsing at that point, keeping the fields already set, and the exception is
     * printed.
     */
    private void parseMatchInfo(String data)
	{
		matchInfo = new MatchInfoData();
		try
		{
			JSONObject root = new JSONObject(data);
			
			int ret = root.getInt("ret");
			if(ret == 1)
			{
				JSONObject infoObject = root.getJSONObject("info");
				
				//从info中取信息
				matchInfo.tag = "";
				matchInfo.image = infoObject.getString("img");
				matchInfo.intro = infoObject.getString("note");
				matchInfo.name = infoObject.getString("name");
				matchInfo.platform = infoObject.getString("plat");
				matchInfo.albumType = infoObject.getInt("albumType");
				matchInfo.author = infoObject.getString("author");
				matchInfo.platIcon = root.getString("platIcon");
				
				int numFlag = infoObject.getInt("showNum");
				JSONArray groupsArray = root.getJSONArray("DATA");
				int groupSize = groupsArray.length();
				//从DATA中取信息
				for(int i = 0;i  < groupSize; ++i)
				{
					JSONObject item = groupsArray.getJSONObject(i);
					String groupName = item.getString("groupname");
					String linkName = "";
					// The header issue comes only from the first entry's "num".
					if(i == 0) matchInfo.issue = item.getString("num");
					
					// When showNum is 1, the label wraps num in the literal prefix and suffix and
					// then adds spacing and the name; for example, num "12" and name "Final" give
					// "第12期        Final". Otherwise the label is the name alone.
					if(numFlag == 1) linkName = "第"+ item.getString("num") + "期"+"        " +item.getString("name");
					else linkName = item.getString("name");
					
					// Entries that share a groupname append to that group, and a new name enters
					// groupKeys once. For example, groups A, B, A give groupKeys [A, B], with A
					// holding two entries; the page order therefore follows the response and not
					// the TreeMap's sorted keys.
					if(matchInfo.groups.containsKey(groupName))
						matchInfo.groups.get(groupName).add(linkName, item);
					else
					{
						GroupData data_ = new GroupData();
						data_.add(linkName, item);
						matchInfo.groupKeys.add(groupName);
						matchInfo.groups.put(groupName, data_);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * When no issue was parsed, the date and both bracket views are hidden. Otherwise the issue
	 * label is shown between brackets. The variable names are crossed with their ids: leftHidden
	 * is the nameright view and gets ")".
	 */
	private void fillHeader()
	{
		LinearLayout header = (LinearLayout)findViewById(R.id.matchinfo_header_layout);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout.headerWidth, layout.headerHeight);
		params.setMargins(layout.marginLeft, layout.marginTop, 0, 0);
        header.setLayoutParams(params);
        
        TextView nameView = (TextView) header.findViewById(R.id.name);
        nameView.setText(matchInfo.name);
        TextView dateView = (TextView) header.findViewById(R.id.date);
        TextView  leftHidden = (TextView) header.findViewById(R.id.nameright);
        TextView rightHidden = (TextView) header.findViewById(R.id.nameleft);
        if(matchInfo.issue.compareToIgnoreCase("") == 0)
        {
        	leftHidden.setVisibility(View.INVISIBLE);
            rightHidden.setVisibility(View.INVISIBLE);
            dateView.setVisibility(View.INVISIBLE);
        }
        else
        {
        	dateView.setText("第" + matchInfo.issue + "期");
            rightHidden.setText("(");
            leftHidden.setText(")");
        }
	}
	
	/**
	 * Places the poster below the header at the left margin and loads it from the parsed "img"
	 * string.
	 */
	private void fillIcon()
	{
		SimpleDraweeView matchInfoIcon = (SimpleDraweeView) findViewById(R.id.matchInfo_icon);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout.iconWidth, layout.iconHeight);
		params.setMargins(layout.iconLeft, layout.iconTop, 0, 0);
        matchInfoIcon.setLayoutParams(params);
        matchInfoIcon.setImageURI(Uri.parse(matchInfo.image));
	}
	
	/**
	 * The tag line always shows an empty value, because parseMatchInfo sets tag to "".
	 */
	private void fillInfoLayout()
	{
		LinearLayout info = (LinearLayout) findViewById(R.id.matchinfolayout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout.infoWidth, layout.infoHeight);
		params.setMargins(layout.infoLeft, layout.infoTop, 0, 0);
        info.setLayoutParams(params);
        
        TextView tView = (TextView) info.findViewById(R.id.zhuchiren);
        tView.setText("主持人："+matchInfo.author);
        tView = (TextView) info.findViewById(R.id.pingtai);
        tView.setText("平台："+matchInfo.platform);
        tView = (TextView) info.findViewById(R.id.biaoqian);
        tView.setText("标签："+matchInfo.tag);
        tView = (TextView) info.findViewById(R.id.jieshao);
        tView.setText("介绍：" + matchInfo.intro);
	}
    
    /**
     * Lists the group names in groupKeys order, so a row index equals a page index. Selecting a
     * row or pressing up or down changes the pager page, and pressing right moves focus into that
     * page.
     */
    private void setupDateList()
    {
    	dateList = (TVScrolledView)findViewById(R.id.ListView_date);
		ItemStyle selector = new ItemStyle(resources.getColor(R.color.white), resources.getColor(R.color.white), resources.getColor(R.color.comment_light_blue), -1, -1, -1, R.color.comment_light_blue);
		TVListAdapter adapter = new TVListAdapter(context, matchInfo.groupKeys, R.layout.layout_cls_matchinfo_item, selector);
		TVListConfig config = new TVListConfig();
		// Five rows of itemHeight with itemGap spacing, which matches the listHeight computed in
		// computeLayoutMetrics.
		config.setItemLayout(layout.itemCount, 1, layout.itemGap, -1, layout.itemHeight);
		config.focusDrawable = R.drawable.listview_matchinfo;
		config.defaultSelection = 0;
		TVListView listView = new TVListView(context);
		dateList.addContent(listView, layout.listLeft, layout.listTop, layout.listWidth, layout.listHeight, adapter, config);
		listView.setTVOnKeyListener(new TVOnKeyListener()
		{
			@Override
			public boolean onItemClick(Object sender)  
			{
				return false;
			}

			@Override
			public boolean onDown(Object sender) 
			{
				// Moves to the next group, clamped to the last page, and builds its list if
				// needed; for example, with 3 groups and currentPage 2, it stays at 2.
				currentPage++;
	            if(currentPage >= pageViews.size()) currentPage = pageViews.size()-1;
				viewPager.setCurrentItem(currentPage);
				TVScrolledView viewPage = pageViews.get(currentPage);
				viewPage.setScrollOffset(currentPage);
				setupVideoList();
				return false;
			}

			@Override
			public boolean onUp(Object sender) 
			{
				// Moves to the previous group, clamped at 0.
				currentPage--;
	            if(currentPage < 0) currentPage = 0;
				viewPager.setCurrentItem(currentPage);
				return false;
			}

			@Override
			public boolean onItemSelected(Object sender)
			{	
				// The sender's string form is used as the selected row index, which equals the
				// page index.
				currentPage = Integer.parseInt(sender.toString());
				viewPager.setCurrentItem(currentPage);
				setupVideoList();
				return false;
			}

			@Override
			public boolean onLeft(Object sender) 
			{
				return false;
			}

			@Override
			public boolean onRight(Object sender) 
			{
				// Focus moves into the page only after its list has been built and holds items;
				// the key is never consumed.
				TVScrolledView viewPage = pageViews.get(currentPage);
				if(viewPage == null || pageLoaded[currentPage] == -1) return false;
				else
				{
					if(viewPage.getItemCount() > 0)
					{
						dateList.scrollContent(null);
						viewPage.focusContent(null);
					}
					
					return false;
				}
			}
		});
    }
    
    /**
     * Builds the current page's video list once. A pageLoaded entry of -1 means not built yet and
     * is set to 0 afterwards, so revisiting a group does not add the content twice. currentPage
     * must lie between 0 and groupKeys.size()-1.
     */
    private void setupVideoList()
    {
    	if(pageLoaded[currentPage] < 0)
    	{
    		ItemStyle selector = new ItemStyle(resources.getColor(R.color.white), resources.getColor(R.color.white), resources.getColor(R.color.comment_light_blue), -1, -1, -1, R.color.comment_light_blue);
	    	String groupKey = matchInfo.groupKeys.get(currentPage);
			TVListAdapter adapter = new TVListAdapter(context, matchInfo.groups.get(groupKey).names, R.layout.layout_cls_matchinfo_item2, selector);
			TVListConfig config = new TVListConfig();
			config.setItemLayout(layout.itemCount, 1, layout.itemGap, -1, layout.itemHeight);
			config.focusDrawable = R.drawable.listview_matchinfo;
			TVListView listView = new TVListView(context);
			pageViews.get(currentPage).addContent(listView, 0, 0, 0, 0, adapter, config);
			listView.setTVOnKeyListener(new TVOnKeyListener()
			{
				@Override
				public boolean onLeft(Object sender) 
				{
					dateList.focusContent(null);
					pageViews.get(currentPage).scrollContent(null);
					return true;
				}

				@Override
				public boolean onRight(Object sender) 
				{
					// Consumed so that focus cannot leave the list to the right.
					return true;
				}

				@Override
				public boolean onDown(Object sender)  
				{
					return false;
				}

				@Override
				public boolean onItemSelected(Object sender)  
				{
					// The row index selects from objects, because names and objects share indexes.
					playItem(Integer.parseInt(sender.toString()));
					return false;
				}

				@Override
				public boolean onItemClick(Object sender)
				{
					playItem(Integer.parseInt(sender.toString()));
					return false;
				}

				@Override
				public boolean onUp(Object sender) 
				{
					return false;
				}
			});
			
			pageLoaded[currentPage] = 0;
    	}
    }
    
    /**
     * Looks up the JSON entry for the current page and row, and copies it into a single VideoInfo.
     * If albumType is 2, it launches by the entry's id through launch; otherwise it passes the
     * one-item list to launchVideoList. A missing key throws JSONException, which skips the
     * launch.
     */
    private void playItem(int index)
    {
    	String groupKey = matchInfo.groupKeys.get(currentPage);
		GroupData data = matchInfo.groups.get(groupKey);
		JSONObject item = data.objects.get(index);
		
		try 
		{
			OpenPlatInfo info = new OpenPlatInfo();
			ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
			VideoInfo single = new VideoInfo();
			single.index = item.getInt("id");
			single.episode = String.valueOf(item.getInt("num"));
			single.title = item.getString("name");
			single.url = item.getString("url");
			// Cls_Zbb_Plat2Activity reads imageUrl back as its game name and duration as its image
			// URI; for example, platIcon "p/" with origin "abc" gives "p/abc.png".
			single.imageUrl = item.getString("origin");
			single.duration = matchInfo.platIcon + item.getString("origin") + ".png";
			// site repeats num, and Cls_Zbb_Plat2Activity shows it in its remark line.
			single.site = String.valueOf(item.getInt("num"));
			list.add(single);
			
			Logger.d((Object) (single.index+">>>>>"+matchInfo.albumType));
			if(matchInfo.albumType == 2){
				info.launch((BaseActivity)context, "", 1, single.index, null);
			}
			else{
				info.launchVideoList((BaseActivity)context, list);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Inflates one scrolled page per group and marks each one -1, meaning its list is not built
     * yet.
     */
    private void setupPager()
    {
    	viewPager = (NoScrollViewPager)findViewById(R.id.vPager);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout.pagerWidth, layout.pagerHeight);
		params.setMargins(layout.pagerLeft, layout.pagerTop, 0, 0);
        viewPager.setLayoutParams(params);
        
        int pageCount = matchInfo.groupKeys.size();
        pageLoaded = new int[pageCount];
        for(int i=0;i<pageCount;i++) pageLoaded[i] = -1;
        
        pageViews = new ArrayList<TVScrolledView>();
        LayoutInflater inflater = LayoutInflater.from(context);
        for(int i=0;i<pageCount;i++)
        {
        	pageViews.add((TVScrolledView)inflater.inflate(R.layout.layout_cls_scrolledview, null, false));
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        
        NoScrollViewPager.setupScroller(viewPager);
    }
    /**
     * Sizes the full-width strip, two pixels high, that sits one interval below the poster.
     */
    private void setupGuangView()
    {
    	SimpleDraweeView guangImageView = (SimpleDraweeView)findViewById(R.id.matchInfo_guang);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout.guangWidth, layout.guangHeight);
		params.setMargins(layout.guangLeft, layout.guangTop, 0, 0);
        guangImageView.setLayoutParams(params);
    }
    
    //按1282x721的设计尺寸缩放
    public void computeLayoutMetrics()
    {
    	// Scales a 1282x721 design to the screen with separate x and y ratios, so aspect
    	// differences stretch the layout instead of letterboxing it.
    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int sW = metrics.widthPixels;
    	int sH = metrics.heightPixels;
    	float xRate = sW / 1282f;
    	float yRate = sH / 721f;
        
        // Centers a 980-unit-wide column. On a 1920x1080 screen, xRate is about 1.4977 and 980
        // scaled gives 1467, so the margin is (1920-1467)/2 = 226 and headerWidth is 1920-452 =
        // 1468.
        int marginWidth = (sW - (int)(xRate * 980)) / 2;
        int headerWidth = sW - 2 * marginWidth;
        int headerHeight = (int)(yRate * 94);
        
        // On 1080 pixels high, 24 scaled gives 35, which is used as the gap between blocks;
        // itemGap is half of it.
        int interval = (int)(yRate * 24); //间隔
        
        int guangHeight = 2;
        int guangWidth = sW;
        
        layout.marginLeft = marginWidth;
        layout.marginTop = 0;
        
        layout.headerWidth = headerWidth;
        layout.headerHeight = headerHeight;
        
        layout.iconLeft = marginWidth;
        layout.iconTop = layout.headerHeight + interval;
        layout.iconWidth = (int)(xRate * 194);
        layout.iconHeight = (int)(yRate * 250);
        
        layout.infoLeft = layout.iconLeft + layout.iconWidth + interval;
        layout.infoTop = layout.headerHeight + interval;
        // Makes the info block end exactly at the right margin: infoLeft + infoWidth = marginWidth
        // + headerWidth.
        layout.infoWidth = headerWidth - interval - layout.iconWidth;
        layout.infoHeight = layout.iconHeight;
        
        layout.guangLeft = 0;
        layout.guangTop = layout.iconTop + layout.iconHeight + interval;
        layout.guangHeight = guangHeight;
        layout.guangWidth = guangWidth;
        
        layout.itemWidth = layout.iconWidth;
        // The item height comes from a dimension resource and is not scaled by yRate.
        layout.itemHeight = resources.getDimensionPixelSize(R.dimen.match_tagheader_matchInfo_itemHeight);
        layout.itemCount = 5;
        layout.itemGap = interval / 2;
        
        layout.listLeft = layout.iconLeft;
        layout.listTop = layout.guangTop + layout.guangHeight + interval;
        layout.listWidth = layout.iconWidth;
        // The height is itemCount * (itemHeight + itemGap); the pager reuses it and listTop so
        // both columns line up.
        layout.listHeight = layout.itemHeight * layout.itemCount + layout.itemGap * layout.itemCount;
        
        layout.pagerLeft = layout.infoLeft;
        layout.pagerTop = layout.listTop;
        layout.pagerWidth = layout.infoWidth;
        layout.pagerHeight = layout.listHeight;
    }
}
