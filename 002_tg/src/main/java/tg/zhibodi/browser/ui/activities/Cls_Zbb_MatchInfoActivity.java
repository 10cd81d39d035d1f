/*
 * Shows the detail screen for one match: a header, a cover image, host info, a left list of group
 * names and a paged area with one item list per group. The match ids come from the launching
 * intent or, if that lacks them, from values saved in AppConfig. computeLayout then fills dimens,
 * which the view setup methods use to place their views. loadData takes the JSON from CacheStore
 * or requests it over HTTP with handler, and showData parses it into matchData and builds the
 * views in a fixed order. Each group's page is built only when loadPage runs for selectedPage, and
 * openPlatform opens Cls_Zbb_Plat2Activity for a chosen item.
 */
package tg.zhibodi.browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.config.AppConfig;
import com.open.tv_widget2.TVScrolledView;
import com.open.tv_widget2.cache.CacheStore;
import com.open.tv_widget2.list.FocusConfig;
import com.open.tv_widget2.list.TVListAdapter;
import com.open.tv_widget2.list.TVListSettings;
import com.open.tv_widget2.net.HttpTask;
import com.open.tv_widget2.pageViewer.NoScrollViewPager;
import com.open.tv_widget2.pageViewer.ViewListPagerAdapter;
import com.open.tv_widget2.style.StyleConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.R;

public class Cls_Zbb_MatchInfoActivity extends Activity{
	/**
	 * Holds the pixel positions and sizes that computeLayout works out; the header, image, info,
	 * logo, group list and pager are all placed from these values.
	 */
	private DataFetcher dimens = new DataFetcher(this);
	private String time;
	private String imageUrl;
	TVScrolledView scrollView = null;
	private MatchData matchData = null;
	Context context = null;
	NoScrollViewPager viewPager = null;
	ArrayList<TVScrolledView> pages = null;
	private Resources resources = null;
	/**
	 * Index of the group shown in the pager. It stays -1 until showData finds at least one group,
	 * and both loadPage and openPlatform read it.
	 */
	int selectedPage = -1;
	/**
	 * One flag per group page: -1 means the page's list is not built yet, and 0 means loadPage has
	 * built it. setupViewPager sizes this array.
	 */
	int []pageLoaded = null;
	int cateId = 0;
	int matchId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fresco must be initialized before setContentView inflates the layout, because the layout
		// holds SimpleDraweeView widgets.
		Fresco.initialize(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbb_activity_matchinfo);
		context = this;
		resources = getResources();
		// The intent is used only when all four extras are present. Otherwise the last values
		// saved to AppConfig are used, so a restart without extras still shows the previous match.
		Intent intent=this.getIntent();
		//这里为了取出intent里的各种参数
		if(intent!=null && intent.getExtras()!=null &&
				intent.getExtras().containsKey("cateid") &&
				intent.getExtras().containsKey("id") &&
				intent.getExtras().containsKey("time") &&
				intent.getExtras().containsKey("imgurl")){
			cateId=Integer.parseInt(intent.getExtras().get("cateid").toString());
			matchId=Integer.parseInt(intent.getExtras().get("id").toString());
			time= intent.getExtras().get("time").toString();
			imageUrl=intent.getExtras().get("imgurl").toString();
			// Saving the values here is what lets the fallback branch below work on a later start.
			AppConfig.getInstance().saveMatchInfo(cateId, matchId, time, imageUrl);

		}else{
			//从appConfig中取得内容
			cateId = AppConfig.getInstance().cateId;
			matchId = AppConfig.getInstance().matchId;
			time = AppConfig.getInstance().time;
			imageUrl = AppConfig.getInstance().imageUrl;
		}
		// This runs after resources is set, because it reads a dimension resource. It runs before
		// loadData, because showData places views from dimens.
		computeLayout();
		//设置为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadData();
	}
	
	@Override
	protected void onResume() {
		// Forces landscape on every resume, and calls the setter only when the requested
		// orientation differs.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		try{
		MobclickAgent.onResume(this);
		}catch (OutOfMemoryError e) {
			AppConfig.getInstance().lowMemory = true;
			e.printStackTrace();
		}

	}
	@Override
	protected void onPause() {
		try{
		MobclickAgent.onPause(this);
		}catch (OutOfMemoryError e) {
			AppConfig.getInstance().lowMemory = true;
			e.printStackTrace();
		}
		super.onPause();
	}
	
	private void loadData()
	{
		// The key is built by string concatenation: cateId*1000 is worked out first, then matchId
		// is appended as text. So cateId 3 and matchId 42 give Match2Info_Detailinfo300042. A null
		// or empty entry, including the empty value parseData stores on failure, starts a new
		// request whose reply goes to handler.
		String result = CacheStore.getInstance(this).get("Match2Info_Detailinfo"+cateId*1000+matchId);
		if(result == null || result.compareToIgnoreCase("") == 0)
		{
			new HttpTask().request("http://api.example/handler/getdata.ashx?type=3&mod=" + this.matchId, handler, 0, true);
		}else
		{
			showData(result);
		}
	}
	
	private void showData(String json)
	{
		parseData(json);
		showTitle();
		showImage();
		showHostInfo();
		showLogo();
		setupScrollView();
		setupViewPager();
		// With no groups, no focus is requested, no page is loaded and selectedPage stays -1.
		// These steps come after setupViewPager because loadPage needs the pages and pageLoaded it
		// creates.
		if(this.matchData.groupNames.size() > 0)
		{
			scrollView.getContentView().requestFocus();
			selectedPage = 0;
			viewPager.setCurrentItem(selectedPage);
			loadPage();
		}
	}
	
	private void parseData(String json)
	{
		// A new MatchData is made on each call, so earlier results are dropped. When ret is not 1,
		// nothing is filled in and no exception is raised.
		matchData = new MatchData(this);
		try {
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("ret") == 1)
			{
				JSONObject info = obj.getJSONObject("info");
				matchData.tags = "";
				matchData.imageUrl = imageUrl;
				matchData.note = info.getString("note");
				matchData.name = info.getString("name");
				matchData.plat = info.getString("plat");
				matchData.author = info.getString("author");
				matchData.time = this.time;
				// When showNum is 1, each item label starts with its issue number: num 5 and name
				// X give 第5期, then spaces, then X. Otherwise the label is the name alone.
				int showNum=info.getInt("showNum");//这里showNum只有1时才代表显示期数
				
				JSONArray platinfos = obj.getJSONArray("DATA");
				int length = platinfos.length();
				for(int i = 0; i < length; i++)
				{
					JSONObject info1 = platinfos.getJSONObject(i);
					String group = info1.getString("groupname");
					String name ="";
					if(showNum==1){
						name = "第" + info1.getString("num") + "期        " + info1.getString("name");
					}else{
						name =   info1.getString("name");
					}
					
					// Items are grouped by groupname, and groupNames keeps the order in which each
					// group first appears. Groups A, B, A give groupNames [A, B], with two items
					// under A.
					if(matchData.groups.containsKey(group))
					{
						matchData.groups.get(group).addItem(name, info1);
					}else
					{
						MatchGroup info2 = new MatchGroup(this);
						info2.addItem(name, info1);
						matchData.groupNames.add(group);
						matchData.groups.put(group, info2);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CacheStore.getInstance(context).put("Match2Info_Detailinfo"+cateId*1000+matchId, "", 240 * 60);
		}
	}
	
	private void showTitle()
	{
		LinearLayout title = (LinearLayout)findViewById(R.id.zbb_matchinfo_header);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dimens.headerWidth, dimens.headerHeight);
		lp.setMargins(dimens.headerLeft, dimens.headerTop, 0, 0);
		title.setLayoutParams(lp);
		
		TextView matchName = (TextView)title.findViewById(R.id.zbb_matchinfo_title_textview_matchname);
		matchName.setText(this.matchData.name);
		
		TextView timeview = (TextView)title.findViewById(R.id.zbb_matchinfo_title_textview_time);
		TextView kuoul = (TextView)title.findViewById(R.id.zbb_matchinfo_title_textview_kuohuol);
		TextView kuohuor = (TextView)title.findViewById(R.id.zbb_matchinfo_title_textview_kuohuor);
		// An empty time hides the time text and both bracket views; otherwise the time is shown
		// inside brackets.
		if(this.time.compareToIgnoreCase("") == 0)
		{
			kuohuor.setVisibility(LinearLayout.INVISIBLE);
			kuoul.setVisibility(LinearLayout.INVISIBLE);
			timeview.setVisibility(LinearLayout.INVISIBLE);
		}else
		{
			timeview.setText(this.matchData.time);
			kuoul.setText("(");
			kuohuor.setText(")");
		}
	}
	
	private void showImage()
	{
		SimpleDraweeView imageView = (SimpleDraweeView)findViewById(R.id.zbb_matchinfo_image);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dimens.imageWidth, dimens.imageHeight);
		lp.setMargins(dimens.imageLeft, dimens.imageTop, 0, 0);
		imageView.setLayoutParams(lp);
		imageView.setImageURI(Uri.parse(this.matchData.imageUrl));
	}
	
	private void showHostInfo()
	{
		LinearLayout info = (LinearLayout)findViewById(R.id.zbb_mathinfo_hostinfo);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dimens.infoWidth, dimens.infoHeight);
		lp.setMargins(dimens.infoLeft, dimens.infoTop, 0, 0);
		info.setLayoutParams(lp);
		
		TextView host = (TextView)info.findViewById(R.id.zbb_matchinfo_title_textview_host);
		host.setText("主持人：" + this.matchData.author);
		TextView plat = (TextView)info.findViewById(R.id.zbb_matchinfo_title_textview_plat);
		plat.setText("平台：" + this.matchData.plat);
		TextView tag = (TextView)info.findViewById(R.id.zbb_matchinfo_title_textview_tag);
		tag.setText("标签：" + this.matchData.tags);
		TextView note = (TextView)info.findViewById(R.id.zbb_matchinfo_title_textview_description);
		note.setText("介绍：" + this.matchData.note);
	}
	
	private void setupScrollView()
	{
		scrollView = (TVScrolledView)findViewById(R.id.zbb_matchinfo_scrollview);
		StyleConfig styleConfig = new StyleConfig(
				resources.getColor(R.color.transparent),
				resources.getColor(R.color.transparent),
				resources.getColor(R.color.zbb_white),
				-1,
				-1,
				-1,
				R.color.zbb_grey
		);
		// The left list shows one row per group name, in the order parseData added them.
		TVListAdapter adapter = new TVListAdapter(
				this.context,
				matchData.groupNames,
				R.layout.zbb_matchinfo_group_item,
				styleConfig
		);
		
		FocusConfig focusConfig = new FocusConfig();
		// Sets the list to show dimens.visibleItemCount rows (five), each itemHeight tall, with
		// itemSpacing between them.
		focusConfig.setItemMetrics(dimens.visibleItemCount, 1, dimens.itemSpacing, -1, dimens.itemHeight);
		focusConfig.focusDrawableId = R.drawable.zbb_scrollview_focused;
		focusConfig.defaultSelection = 0;
		
		TVListSettings settings = new TVListSettings(this.context);
		scrollView.init(settings, dimens.groupListLeft, dimens.groupListTop, dimens.groupListWidth, dimens.groupListHeight, adapter, focusConfig);
		// Key events on the group list go to ScrollKeyListener.
		settings.setTVOnKeyListener(new ScrollKeyListener(this));
	}
	
	/**
	 * Builds the item list for the page at selectedPage, only once per page. Callers must first
	 * set selectedPage to a valid group index and must have run setupViewPager, or the array and
	 * list lookups throw.
	 */
	final void loadPage()
	{
		if(pageLoaded[selectedPage] < 0)
		{
			StyleConfig styleConfig = new StyleConfig(
					resources.getColor(R.color.transparent),
					resources.getColor(R.color.transparent),
					resources.getColor(R.color.zbb_white),
					-1,
					-1,
					-1,
					R.color.zbb_grey
			);
			String groupName = matchData.groupNames.get(selectedPage);
			TVListAdapter adapter = new TVListAdapter(
					this.context,
					matchData.groups.get(groupName).names,
					R.layout.zbb_matchinfo_list_item,
					styleConfig
			);
			FocusConfig focusConfig = new FocusConfig();
			focusConfig.setItemMetrics(dimens.visibleItemCount, 1, dimens.itemSpacing, -1, dimens.itemHeight);
			focusConfig.focusDrawableId = R.drawable.zbb_scrollview_focused;
			
			TVListSettings settings = new TVListSettings(this.context);
		
			// This local variable hides the scrollView field: it is the pager page for the group,
			// not the group list.
			TVScrolledView scrollView = pages.get(selectedPage);
			scrollView.init(settings, 0, 0, 0, 0, adapter, focusConfig);
			settings.setTVOnKeyListener(new PageKeyListener(this));
			pageLoaded[selectedPage] = 0;
		}
	}
	
	/**
	 * pos indexes the JSON items of the group at selectedPage. Each item must have origin, name,
	 * num and url; if one is missing, the JSONException is printed and no screen opens.
	 */
	private void openPlatform(int pos)
	{
		String groupName = matchData.groupNames.get(selectedPage);
		MatchGroup group = matchData.groups.get(groupName);
		JSONObject s = group.items.get(pos);
		try {
			String plat = s.getString("origin");
			String name = s.getString("name");
			String issueNo = "第" + s.getString("num") + "期";
			String url = s.getString("url");
			AppConfig.getInstance().prepareOpenPlat();

			// These extra keys match the ones Cls_Zbb_Plat2Activity reads; url, name and plat are
			// the ones it requires.
			Intent intent = new Intent(this.context, Cls_Zbb_Plat2Activity.class);
			intent.putExtra("url", url);
			intent.putExtra("name", name);
			intent.putExtra("matchName", matchData.name);
			intent.putExtra("nameqihao", issueNo);
			intent.putExtra("plat", plat);

			startActivity(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void setupViewPager()
	{
		viewPager = (NoScrollViewPager)findViewById(R.id.zbb_matchinfo_viewpager);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dimens.pagerWidth, dimens.pagerHeight);
		lp.setMargins(dimens.pagerLeft, dimens.pagerTop, 0, 0);
		viewPager.setLayoutParams(lp);
		
		// One page and one -1 flag are made per group, so pager indices match groupNames indices.
		int size = matchData.groupNames.size();
		pageLoaded = new int[size];
		for(int i = 0; i < size; i++)
		{
			pageLoaded[i] = -1;
		}
		pages = new ArrayList<TVScrolledView>();
		LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);
		for(int i = 0; i < size; i++)
		{
			TVScrolledView p = (TVScrolledView)inflater.inflate(R.layout.zbb_tvscrolledview, null, false);
			pages.add(p);
		}
		ViewListPagerAdapter ad = new ViewListPagerAdapter(pages);
		viewPager.setAdapter(ad);
		NoScrollViewPager.init(viewPager);
	}
	
	private void showLogo()
	{
		SimpleDraweeView logo = (SimpleDraweeView)findViewById(R.id.zbb_matchinfo_logo);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dimens.logoWidth, dimens.logoHeight);
		lp.setMargins(dimens.logoLeft, dimens.logoTop, 0, 0);
		logo.setLayoutParams(lp);
	}
	
	/**
	 * Scales a 1282x721 design to the screen, using a separate factor for width and height. On a
	 * 1920x1080 screen, pw is about 1.4977 and ph about 1.4979. The 980-wide content block becomes
	 * 1467 px, headerLeft is (1920-1467)/2 = 226, headerWidth is 1468, headerHeight is 140 and
	 * margin is 35.
	 */
	public void computeLayout()
	{
		
		DisplayMetrics cm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(cm);
		int width = cm.widthPixels;
		int height = cm.heightPixels;
		// scale everything from a 1282x721 design size
		float stdw = 1282;
		float stdh = 721;
		float designw = 980;
		float pw = width / stdw;
		float ph = height / stdh;
		int x = (int)(pw * designw);
		int contenty = 0;
		dimens.headerLeft = (width - x) / 2;
		dimens.headerTop = contenty;
		dimens.headerWidth = width - dimens.headerLeft * 2;
		dimens.headerHeight = (int)(ph * 94);
	
		int margin = (int)(ph * 24);
		dimens.imageLeft = dimens.headerLeft;
		dimens.imageTop = dimens.headerHeight + margin;
		dimens.imageWidth = (int)(pw * 194);
		dimens.imageHeight = (int)(ph * 250);
		
		// In the 1920x1080 example, imageTop is 175, imageWidth 290 and imageHeight 374. That
		// gives infoLeft 551 and infoWidth 1468-35-290 = 1143, so the info block ends at the
		// header's right edge, 1694.
		dimens.infoLeft = dimens.imageLeft + dimens.imageWidth + margin;
		dimens.infoTop = dimens.headerHeight + margin;
		dimens.infoWidth = dimens.headerWidth - margin - dimens.imageWidth;
		dimens.infoHeight = dimens.imageHeight;
	
		// The logo is a full-width strip 2 px high below the image; in the example its top is
		// 175+374+35 = 584.
		dimens.logoLeft = 0;
		dimens.logoTop = dimens.imageTop + dimens.imageHeight + margin;
		dimens.logoHeight = 2;
		dimens.logoWidth = width;
	
		dimens.groupItemWidth = (int)dimens.imageWidth;
		dimens.itemHeight = resources.getDimensionPixelSize(R.dimen.zbb_matchinfo_item_height);
		
		dimens.visibleItemCount = 5;
		dimens.itemSpacing = margin / 2;
		
		dimens.groupListLeft = dimens.imageLeft;
		dimens.groupListTop = dimens.logoTop + dimens.logoHeight + margin;
		dimens.groupListWidth = dimens.imageWidth;
		// The height fits exactly visibleItemCount rows, each with one spacing. The pager uses the
		// same top and height, so the group list and the pages line up.
		dimens.groupListHeight = dimens.itemHeight * dimens.visibleItemCount + dimens.itemSpacing * dimens.visibleItemCount;
		
		dimens.pagerLeft = dimens.infoLeft;
		dimens.pagerTop = dimens.groupListTop;
		dimens.pagerWidth = dimens.infoWidth;
		dimens.pagerHeight = dimens.groupListHeight;
	}
	
	/**
	 * Created when the fields are set up, so it exists before onCreate calls loadData; HttpTask
	 * receives it with request code 0.
	 */
	private Handler handler = new MatchHandler(this);
}
