/*
 * Shows a row of tiles, one per video source of a match or programme, and opens the chosen one in
 * the video player. onCreate reads the launching Intent: with extra "type" equal to 1 it builds
 * the tiles at once from the video list carried in the Intent; otherwise it requests data, and
 * onBeanResult builds the tiles from the returned VideoInfoObject. Both paths group entries by
 * plat through getMapList. showGame then fills itemViews, url_list, plat_list, index_list and
 * channelArray through addItems or addItems1, and initListBtns lays the tiles out and attaches
 * listeners. Those listeners share focusIndex, scrollOffset and hasItemDraw, and playItem uses
 * index_list to choose the starting entry of channelArray.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget.crypto.SourceInfoSettings;
import com.open.tv_widget.hDview.MainLayout;
import com.open.tv_widget3.compoment.SmoothHorizontalScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.CrashHandler;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ThirdAppInfo;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VideoInfoObject;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

@SuppressLint("ShowToast")
public class Cls_zbb_PlatActivity extends BaseActivity {
	private Context context = null;
	private int focusIndex = 0;	//当前焦点索引位置
	private int itemCount = 0;	//子视图总个数
	/**
	 * Starts at 4, and initListBtns lowers it to the number of item widths that fit the screen
	 * width. For example, a width of 1280 with an item width of 400 gives 3.
	 */
	private int visibleCount = 4;	//当前显示子视图总个数
	/**
	 * Maps each plat to a JSONArray of its entries, built by getMapList. Tiles follow the order in
	 * maplist, not the sorted key order of the TreeMap.
	 */
	private TreeMap<String,JSONArray> map=null;
	/**
	 * Distinct plat values, in the order they are first seen in the input.
	 */
	private ArrayList<String> maplist=null;
	/**
	 * The bean from the video request. It stays null on the type 1 path, and showGame and
	 * bindItemView use that to tell the two paths apart.
	 */
	private VideoInfoObject info=null;
	/**
	 * url_list, plat_list and index_list run in parallel with itemViews: entry i belongs to tile
	 * i, and index_list holds the 1-based position in channelArray where playback of that tile
	 * starts.
	 */
	private ArrayList<String> url_list=new ArrayList<String>();
	private ArrayList<String> plat_list=new ArrayList<String>();
	private ArrayList<Integer> index_list=new ArrayList<Integer>();
	/**
	 * Its plat id selects the branch in addItems and addItems1 and turns on the extra analytics
	 * event in playItem.
	 */
	private OpenPlatInfo dataManager=null;
	private ArrayList<OpenPlatInfo.VideoInfo> videoInfos=null;
	/**
	 * Value of the Intent extra "type"; 1 means the video list arrives inside the Intent.
	 */
	private int isTV=0;
	LinearLayout container = null;
	private LinearLayout rootLayout=null;
	private FrameLayout root=null;
	private MainLayout gouwulayout=null;
	/**
	 * Converts every video into a JSONObject with fixed keys and groups it under its plat. For
	 * example, plats A, B, A give maplist [A, B] and map A to [v0, v2], B to [v1]. Does nothing
	 * when info or its video list is null.
	 */
	private void getMapList(VideoInfoObject info) {
		if(info!=null&&info.video!=null) {
			maplist = new ArrayList<String>();
			if(map==null) {
				map=new TreeMap<String,JSONArray>();
			}else {
				map.clear();
			}
			// Replaces the plat id set in onCreate with the match state, so addItems and addItems1
			// pick their branch from the state: 3 or 4 select those branches and any other value
			// selects the last one.
			dataManager.setPlatId(info.getState());
			if(info!=null&&info.video!=null) {
				for(int i=0;i<info.video.size();i++) {
					if(!maplist.contains(info.video.get(i).getPlat()))
						maplist.add(info.video.get(i).getPlat());
				} 
				// An exception ends the loop, leaving map holding only the entries built up to
				// that point.
				try {
					for(int i=0,j=info.video.size();i<j;i++) {
						String keyS=info.video.get(i).getPlat();
						JSONObject jsbj=new JSONObject();
						jsbj.put("id", info.video.get(i).getId());
						jsbj.put("name", info.video.get(i).getName());
						jsbj.put("url", info.video.get(i).getUrl());
						jsbj.put("isfull", info.video.get(i).getIsfull());
						jsbj.put("plat", info.video.get(i).getPlat());
						// Builds an image URI from the plat icon base and the entry's res name;
						// bindItemView loads it for tiles bound with key 1.
						jsbj.put("res", info.getPlatIcon()+"/"+info.video.get(i).getRes()+".png");
						jsbj.put("url_r", info.video.get(i).getUrl_r()); 
						jsbj.put("url_h", info.video.get(i).getUrl_h());
						jsbj.put("comment", info.video.get(i).getComment());
						jsbj.put("note", info.video.get(i).getNote());
						if(map.containsKey(keyS)) {
							JSONArray narry=null;
							narry=map.get(keyS);
							narry.put(jsbj);
							map.put(keyS, narry);
						}else {
							JSONArray narry=new JSONArray();
							narry.put(jsbj);
							map.put(keyS, narry);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	/**
	 * Same grouping as the VideoInfoObject version, for the list carried in the Intent. It leaves
	 * the plat id alone, so the 4 set in onCreate still selects the url-based branches.
	 */
	private void getMapList(ArrayList<OpenPlatInfo.VideoInfo> infos) {
		if(infos!=null&&infos.size()!=0) {
			maplist = new ArrayList<String>();
			if(map==null) {
				map=new TreeMap<String,JSONArray>();
			}else {
				map.clear();
			}
			for(OpenPlatInfo.VideoInfo video : infos) {
				if(!maplist.contains(video.plat))
					maplist.add(video.plat);
			}
			try {
				for(int i=0,j=infos.size();i<j;i++) {
					String keyS=infos.get(i).plat;
					JSONObject jsbj=new JSONObject();
					jsbj.put("id", infos.get(i).index);
					jsbj.put("name", infos.get(i).title);
					jsbj.put("url", infos.get(i).url);
					// These entries have no highlight or full-match URLs; only "url" is filled,
					// which is the key the plat id 4 branches read.
					jsbj.put("isfull", 0);
					jsbj.put("plat", infos.get(i).plat);
					jsbj.put("res", infos.get(i).plat);
					jsbj.put("url_r", "");
					jsbj.put("url_h", "");
					jsbj.put("comment", infos.get(i).comment);
					jsbj.put("note", infos.get(i).note);
					if(map.containsKey(keyS)) {
						JSONArray narry=map.get(keyS);
						narry.put(jsbj);
						map.put(keyS, narry);
					}else {
						JSONArray narry=new JSONArray();
						narry.put(jsbj);
						map.put(keyS, narry);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		};
	};
	private boolean hasSavedState;
	/**
	 * Restores focus, inflates the layout, picks the data path from the Intent and either builds
	 * the tiles now or starts the requests whose results reach onBeanResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasSavedState = false;
		if (null != savedInstanceState) {
			hasSavedState = true;
			// The same key is written by onSaveInstanceState, so showGame can focus the tile that
			// had focus before.
			focusIndex = savedInstanceState.getInt("curfocus");
			Log.e("focus", "onCreate get the savedInstanceState+IntTest="+focusIndex);
		}
		// Keys cannot start playback until 500 ms after initListBtns has added the tiles.
		hasItemDraw = false;
		context = this;
		// root is made the content view only after data handling, in the type 1 branch below or in
		// onBeanResult.
		root=(FrameLayout)View.inflate(this, R.layout.layout_cls_zhiboba_toast, null);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootLayout=(LinearLayout)root.findViewById(R.id.zbbtoastbj);
		// The background image is loaded at screen size only when BrowserApp reports this is not
		// the main process.
		if (!BrowserApp.getInstance().mainProcess){
			SimpleDraweeView img_background=(SimpleDraweeView)root.findViewById(R.id.backgroundid);
			ImageLoader.loadResourceResized(R.drawable.ui2_mainbj, screenWidth, screenHeight, img_background);
		}
		Intent intent = getIntent();
		int plat;
		if(intent==null) {
			dataManager=OpenPlatInfo.getPlatInfoFrom(this, this.getIntent());
			dataManager.setPlatId(3);
			plat=1;
		}else {
			isTV = intent.getIntExtra("type",0);
			if(isTV==1) {
				videoInfos=OpenPlatInfo.getVideoInfosFrom(this, this.getIntent());
				dataManager=new OpenPlatInfo();
				// The first entry of the list seeds the title, index and name, so the list must be
				// non-empty here.
				dataManager.setPlatName(videoInfos.get(0).title);
				dataManager.setIndex(videoInfos.get(0).index);
				dataManager.setName(videoInfos.get(0).title);
				plat=dataManager.getPlatId();
				dataManager.setPlatId(4);
			}else {
				dataManager= OpenPlatInfo.getPlatInfoFrom(this, this.getIntent());
				// The plat id from the Intent is kept in plat as the request argument before the
				// id is overwritten with 3.
				plat=dataManager.getPlatId();
				dataManager.setPlatId(3);
			}
		}
		if(dataManager!=null)
			CrashHandler.addClickLog("plat Activity----Create, "+dataManager.getName());
		else if(videoInfos!=null) {
			OpenPlatInfo.VideoInfo video=videoInfos.get(0);
			if(video!=null)
				CrashHandler.addClickLog("plat Activity----Create, "+video.title);
		}
		if(isTV==1) {
			getMapList(videoInfos);
			// Tiles are built only when at least one plat was found; otherwise the empty layout is
			// shown.
			if(maplist!=null&&maplist.size()!=0) {
				itemCount=maplist.size();
				showGame();
				initListBtns(screenWidth,screenHeight,itemCount);
			}
			setContentView(root);
		}else {
			// Both requests report back through onBeanResult, where the mark tells them apart.
			DataRequests.loadThirdAppInfo(this, ThirdAppInfo.class);
			DataRequests.loadVideoInfo(this, plat, dataManager.getIndex(), null);
		}
		
	}
	/**
	 * Handles request results: third-app info is saved, and any other bean is treated as the
	 * match's VideoInfoObject and used to build the tiles.
	 */
	@Override
	public void onBeanResult(int requestId, BaseJavaBean bean, Object mark) {
		// Returns before setContentView, so this result never changes the screen.
		if(mark==ThirdAppInfo.class) {
			BrowserUtils.saveThirdAppInfo(this, (ThirdAppInfo) bean);
			return;
		}
		info=(VideoInfoObject) bean;
		// With no videos, only the message text is shown and no tiles are built.
		if(info==null||info.video==null||info.video.size()==0){
			TextView text=(TextView)rootLayout.findViewById(R.id.zbbtoasttext);
			text.setText("暂无比赛源");
		}else {		
			TextView textnode=(TextView)rootLayout.findViewById(R.id.zbbtoasttext);
			textnode.setText(SourceInfoSettings.getStatusText(info.getState()));
			// State 2 shows only the status text, with no tiles.
			if (info.getState()!= 2){
				getMapList(info);
				if(maplist!=null&&maplist.size()!=0) {
					itemCount=maplist.size();
					showGame();
					initListBtns(screenWidth,screenHeight,itemCount);
				}
			}
		}
		// Reached for every result except third-app info, including the empty case.
		setContentView(root);
	}
	/**
	 * Sizes the arrows and scroll area and places the tiles. For example, with width 1920, item
	 * width 400 and arrow box 100: visibleCount stays 4, 6 tiles give side padding
	 * (1920-(1600+200))/2=60 and a right arrow at 1700, while 3 tiles are centred with padding
	 * (1920-1200)/2=360.
	 */
	private void initListBtns(int width, int height, int tp_count) {
		v1 = (SimpleDraweeView) rootLayout.findViewById(R.id.imageleft);
		v2 = (SimpleDraweeView) rootLayout.findViewById(R.id.imageright);
		ImageLoader.loadResourceImage(R.drawable.zbb_plat_houtui, v1);
		ImageLoader.loadResourceImage(R.drawable.zbb_plat_qianjin, v2);
		RelativeLayout left=(RelativeLayout)rootLayout.findViewById(R.id.leftimageRelative);
		RelativeLayout right=(RelativeLayout)rootLayout.findViewById(R.id.rightimageRelative);
		int cibi=getResources().getDimensionPixelSize(R.dimen.zbb_toast_item_width);
		int cibi2=getResources().getDimensionPixelSize(R.dimen.zbb_toast_item_height);
		int cibi3=getResources().getDimensionPixelSize(R.dimen.zbb_toast_imageRelative);
		int cibi4=getResources().getDimensionPixelSize(R.dimen.zbb_toast_imageiconSize);
		 // Takes the smaller of the current visibleCount and the number of whole item widths that
		 // fit.
		 visibleCount=width/cibi>visibleCount?visibleCount:width/cibi;
		 RelativeLayout fillcommentLayout=(RelativeLayout)rootLayout.findViewById(R.id.fillcomment_layout);
		// Arrows and a fixed-width scroll view are used only when there are more tiles than fit on
		// screen.
		if(tp_count>visibleCount) {
			/*左右边距两侧*/
			int mianbaiA=(width-(cibi*visibleCount+2*cibi3))/2;//左右各多余的空距
			int mianbaiB=cibi*visibleCount;//滚动区域宽度
			fillcommentLayout.setPadding(mianbaiA, 0, mianbaiA, 0);
			RelativeLayout.LayoutParams layoutParamsleft = new RelativeLayout.LayoutParams(cibi3,cibi2);
			layoutParamsleft.setMargins(0,0, 0, 0);
			left.setLayoutParams(layoutParamsleft);
			RelativeLayout.LayoutParams layoutParamsright = new RelativeLayout.LayoutParams(cibi3,cibi2);
			// The right arrow box sits just past the left arrow box and the scroll view.
			layoutParamsright.setMargins(cibi3+mianbaiB, 0, 0, 0);
			right.setLayoutParams(layoutParamsright);
			RelativeLayout.LayoutParams laytuLp1 = new RelativeLayout.LayoutParams(cibi4,cibi2);
			laytuLp1.setMargins(0, cibi2/2, 0, 0);
			v1.setLayoutParams(laytuLp1);
			RelativeLayout.LayoutParams laytuLp = new RelativeLayout.LayoutParams(cibi4,cibi2);
			// Pushes the right icon to the outer edge of its box.
			laytuLp.setMargins(cibi3-cibi4, cibi2/2, 0, 0);
			v2.setLayoutParams(laytuLp);
			SmoothHorizontalScrollView scroolView=(SmoothHorizontalScrollView)rootLayout.findViewById(R.id.scroolviewid);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mianbaiB,height);
			layoutParams.setMargins(cibi3, 0, 0, 0);
			scroolView.setLayoutParams(layoutParams);
			v2.setVisibility(View.VISIBLE);
		}else {
			/*左右边距两侧  这之间屏幕内包含游戏个数小于最大容纳个数时,要进行居中处理*/
			int mianbai=(width-(cibi*tp_count))/2;//左右留出的空距,平分
			fillcommentLayout.setPadding(mianbai, 0, mianbai, 0);
		}
		
		MainLayout backgroundLayout=(MainLayout) rootLayout.findViewById(R.id.tianjiaDianshiResLayout);
		// Top margin for every tile, one third of the item height.
		int marginRightB=cibi2/3;

		try {
			int pubufengqi=0;
			// Tiles are placed left to right at x = i times the item width, and each listener
			// keeps i, which matches the tile's position in url_list and index_list.
			for (int i=0; i < itemViews.size(); i++) {
				LinearLayout v = itemViews.get(i);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cibi,cibi2);
		        layoutParams.setMargins(pubufengqi, marginRightB, 0, 0);
		        pubufengqi +=cibi;
		        v.setLayoutParams(layoutParams);
				v.findViewById(R.id.bjimg).setOnTouchListener(new TouchItemListener(i));
				v.findViewById(R.id.bjimg).setOnKeyListener(new DpadKeyListener(i));
				backgroundLayout.addView(v);
			}
			// Opens key-started playback half a second after the tiles are queued for layout.
			backgroundLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					hasItemDraw=true;
				}
			}, 500);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
			
	}		
	/**
	 * Tile views in tile order, filled by addItems or addItems1 and placed by initListBtns.
	 */
	private ArrayList<LinearLayout> itemViews=new ArrayList<LinearLayout>();
	private SimpleDraweeView v1=null;
	private SimpleDraweeView v2=null;
	/**
	 * Saves focusIndex under "curfocus", which onCreate and onRestoreInstanceState read back.
	 */
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);

		Bundle mBundle = outState;

		if (null == mBundle) {
			mBundle = new Bundle();
		}
		mBundle.putInt("curfocus", focusIndex);
		Log.e("focus", "onSaveInstanceState"+focusIndex);
	}
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		focusIndex = savedState.getInt("curfocus");
		Log.e("focus", "onRestoreInstanceState+IntTest="+focusIndex);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Plays the tile at position: it records analytics, then passes the whole channelArray as the
	 * media list, starting at index_list value minus 1. For example, a tile whose index_list value
	 * is 3 starts at channelArray[2].
	 */
	private synchronized void playItem(int position) {
		try{
			focusIndex = position;
			// Plat id 4 is the type 1 path, the only one that sends this extra event.
			if(dataManager.getPlatId()==4) {
				Analytics.onEvent(this,
						"macth_shipingku",
						dataManager.getPlatName() + "**" + dataManager.getName()
								+ "--:--" + dataManager.getName(), "1");
			} 
			TextView matchname=(TextView)rootLayout.findViewById(R.id.matchname);
			String macthname=matchname.getText().toString();
			Analytics.recordPlatMatch(channelArray.getJSONObject(index_list.get(position)-1).getString("id")+"-"+macthname+channelArray.getJSONObject(index_list.get(position)-1).getString("name"));
			// An empty URL for the tile shows a toast instead of playing. Any exception, such as a
			// bad index or a missing JSON key, shows the same toast.
			if(!url_list.get(position).toString().isEmpty()) {
				
				String gamename=channelArray.getJSONObject(index_list.get(position)-1).getString("name");
				MediaList mMediaList = new MediaList();
				mMediaList.setMediaArray(channelArray);
				BrowserUtils.openVideoItem(this, "iphone", url_list.get(position).toString(), mMediaList, index_list.get(position)-1);
			}else {
				Toast.makeText(this, "暂无视频直播源", Toast.LENGTH_LONG).show();
			}
		}catch(Exception e) {
			Toast.makeText(this, "暂无视频直播源", Toast.LENGTH_LONG).show();
		}
	}

	/**
	* 移动焦点索引到指定位置,越界时取边界值
	*/
	private boolean moveFocusTo(int index) { // 移动焦点索引指向
		 // Returns true only when index is inside 0 to itemCount-1. For example, with itemCount 5,
		 // index 5 sets focus to 4 and returns false.
		 boolean ret = false; 
		 if (index > itemCount - 1) { 
			 focusIndex = itemCount - 1;
		 }else if (index < 0) { 
			 focusIndex = 0;
		 }else{
			 focusIndex = index;
			 ret = true;
		 }
		return ret;
	}
	/**
	 * True when index is at least visibleCount or is 0 or less. DpadKeyListener calls it with
	 * scrollOffset plus or minus 1 to decide whether to change scrollOffset.
	 */
	private boolean isIndexOutOfView(int index)
	{
		boolean result=false;
		if(index>=visibleCount||index<=0)
		{
			result=true;
		}
		return result;
	}
	/**
	 * Copies every key of oldObj into newObj through getString, which on Android turns numbers
	 * such as id into their string form. An exception keeps the keys copied so far.
	 */
	private static void copyJsonObj(JSONObject oldObj,JSONObject newObj) {
		try {
			Iterator it = oldObj.keys();
			List<String> keys = new ArrayList<>();
			while(it.hasNext()) {
				keys.add(it.next().toString());
			}
			for(int i=0;i<keys.size();i++) {
				newObj.put(keys.get(i),oldObj.getString(keys.get(i)));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets the title, then builds the tiles. One plat with several entries gets a tile per entry
	 * through addItems1; otherwise addItems makes tiles per plat.
	 */
	private void showGame(){
		if(info==null){
			TextView tv_title=(TextView)rootLayout.findViewById(R.id.matchname);	
			tv_title.setText(videoInfos.get(0)!=null?videoInfos.get(0).title:"");
		}else {
			TextView tv_title=(TextView)rootLayout.findViewById(R.id.matchname);	
			tv_title.setText(info.getShowname());
		}
		try {
			String dafualtz=maplist.get(0);
			JSONArray narry=map.get(dafualtz);
			int gongzuoliang=narry.length();
			// For example, one plat with 3 entries goes to addItems1, while two plats, or one plat
			// with one entry, go to addItems.
			if(itemCount==1 && gongzuoliang>1) {
				addItems1(map.get(dafualtz));
			}else {
				addItems(map,maplist);
			}
			// Focuses the restored tile only when its index is below itemCount.
			if(itemCount>focusIndex){
				itemViews.get(focusIndex).requestFocus();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "链接有问题！请返回", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Builds a tile per playable entry of a single plat and appends the matching playlist entries
	 * to channelArray. At the end, itemCount becomes the number of tiles.
	 */
	private void addItems1(JSONArray narry) {
		try{
			if(channelArray==null) {
				channelArray=new JSONArray();
			}
			int ltdchushi=narry.length();
			int yaoji=0;
			int genshu=0;
			// Each entry can give two tiles, a highlight tile from url_h and then a full-match
			// tile from url_r, each with its own renamed copy in channelArray. For example, E0
			// with both URLs and E1 with url_r only give three tiles with index_list [1, 2, 3].
			if(dataManager.getPlatId()==3) {
				for(int f=0;f<ltdchushi;f++) {
					JSONObject jb2=narry.getJSONObject(f);
					String url_h="";
					String url_r="";
					if (jb2.has("url_h"))
						url_h = jb2.getString("url_h");
					if (jb2.has("url_r"))
						url_r = jb2.getString("url_r");
					if(!url_h.isEmpty()) {
						LinearLayout itemView = (LinearLayout)View.inflate(this, R.layout.layout_cls_zhiboba_toast_item, null);
						itemViews.add(itemView);
						bindItemView(itemView,jb2,0,"[集锦]");
						yaoji++;
						url_list.add(url_h);
						plat_list.add(jb2.getString("plat"));
						// yaoji has already been incremented, so it is the 1-based channelArray
						// position of the copy added below.
						index_list.add(yaoji);
						JSONObject jsbj=new JSONObject();
						copyJsonObj(jb2,jsbj);
						channelArray.put(jsbj);
						String narry_name=jb2.getString("name");
						// genshu counts from 0, so it points at the copy just added only while
						// channelArray was empty when this method began.
						channelArray.getJSONObject(genshu).put("name", narry_name+"-集锦");
						channelArray.getJSONObject(genshu).put("url", url_h);
						genshu++;
					}
					
					if(!url_r.isEmpty()) {
						LinearLayout itemView = (LinearLayout)View.inflate(this, R.layout.layout_cls_zhiboba_toast_item, null);
						itemViews.add(itemView);
						bindItemView(itemView,jb2,0,"[全场]");
						yaoji++;
						url_list.add(url_r);
						plat_list.add(jb2.getString("plat"));
						index_list.add(yaoji);
						JSONObject jsbj=new JSONObject();
						copyJsonObj(jb2,jsbj);
						channelArray.put(jsbj);
						channelArray.getJSONObject(genshu).put("url", url_r);
						String narry_name=jb2.getString("name");
						channelArray.getJSONObject(genshu).put("name", narry_name+"-全场");
						genshu++;
					}
					
				}
				
			}else if(dataManager.getPlatId()==4) {
				for(int f=0;f<ltdchushi;f++) {
					JSONObject jb2=narry.getJSONObject(f);
					String url="";
					if(jb2.has("url")) {
						url=jb2.getString("url");
					}else {
						url="";
					}
					if(!url.isEmpty()) {
						LinearLayout itemView = (LinearLayout)View.inflate(this, R.layout.layout_cls_zhiboba_toast_item, null);
						itemViews.add(itemView);
						bindItemView(itemView,jb2,0,"");
						yaoji++;
						url_list.add(url);
						plat_list.add(jb2.getString("plat"));
						index_list.add(yaoji);
						JSONObject jsbj=new JSONObject();
						copyJsonObj(jb2,jsbj);
						channelArray.put(jsbj);
						channelArray.getJSONObject(genshu).put("url", url);
						String narry_name=jb2.getString("name");
						channelArray.getJSONObject(genshu).put("name", "第"+narry_name+"期");
						genshu++;
					}
					
				}
				
			
		}else {
			// Every entry goes into channelArray, but only entries with a url_r get a tile. For
			// example, entries [no url_r, url_r] give channelArray [E0, E1] and one tile with
			// index 2.
			for(int f=0;f<ltdchushi;f++) {
				JSONObject jb2=narry.getJSONObject(f);
				String url_r="";
				if(jb2.has("url_r")) {
					url_r=jb2.getString("url_r");
				}else {
					url_r="";
				}
				if(!url_r.isEmpty()) {
					LinearLayout itemView = (LinearLayout)View.inflate(this, R.layout.layout_cls_zhiboba_toast_item, null);
					itemViews.add(itemView);
					yaoji++;
					bindItemView(itemView,jb2,0,"");
					url_list.add(url_r);
					plat_list.add(jb2.getString("plat"));
					// The length is read before the put below, so adding 1 gives this entry's
					// 1-based position.
					index_list.add(channelArray.length()+1);
				}
				// The original entry is changed and added, not a copy.
				jb2.put("url", url_r);
				channelArray.put(jb2);
			}
		}
				// From here on itemCount counts tiles, not plats.
				itemCount = yaoji;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * The playlist passed to the player. It is created only when null, and tile positions in
	 * index_list refer to it.
	 */
	private JSONArray channelArray=null;
	/**
	 * Builds tiles per plat, using only each plat's first entry to decide the tiles, and expands
	 * all of the plat's playable entries into channelArray. At the end, itemCount becomes the
	 * number of tiles.
	 */
	private void addItems(TreeMap<String,JSONArray> listnode,ArrayList<String> mlist) {
		try{
			if(channelArray==null) {
				channelArray=new JSONArray();
			}
			// 1-based channelArray position where the current plat's expanded entries begin.
			int yaoji=1;
			int mgroop=mlist.size();
			int shuxu=0;
			int gengshuj=0;
			if(dataManager.getPlatId()==3) {
				for(int m=0;m<mgroop;m++) {
					String idkys=mlist.get(m);
					JSONArray narry=listnode.get(idkys);
					int ltdchushi=narry.length();
					JSONObject jb2;
					String url_h="";
					String url_r="";
					jb2=narry.getJSONObject(0);
					if (jb2.has("url_h")) {
						url_h = jb2.getString("url_h");
					}
					if (jb2.has("url_r")) {
						url_r = jb2.getString("url_r");
					}
					int chosu2=0;
					// A plat whose first entry has neither URL gets no tiles, and none of its
					// entries are added.
					if(!url_h.isEmpty()||!url_r.isEmpty()) {
						// chosu2 counts the entries this plat adds. For example, A0 (both URLs)
						// and A1 (url_r only) add [A0 highlight, A0 full, A1 full], so chosu2 is
						// 3.
						for(int g=0;g<ltdchushi;g++) {
							String url_h2="";
							String url_r2="";
							url_h2 = narry.getJSONObject(g).optString("url_h");
							url_r2 = narry.getJSONObject(g).optString("url_r");
							if(!url_h2.isEmpty()) {
								JSONObject jsbj=new JSONObject();
								copyJsonObj(narry.getJSONObject(g),jsbj);
								channelArray.put(jsbj);
								String narry_name=narry.getJSONObject(g).getString("name");
								channelArray.getJSONObject(shuxu).put("name", narry_name+"-集锦");
								channelArray.getJSONObject(shuxu).put("url", url_h2);
								shuxu++;
								chosu2++;
							}
							if(!url_r2.isEmpty()) {
								JSONObject jsbj=new JSONObject();
								copyJsonObj(narry.getJSONObject(g),jsbj);
								channelArray.put(jsbj);
								String narry_name=narry.getJSONObject(g).getString("name");
								channelArray.getJSONObject(shuxu).put("name", narry_name+"-全场");
								channelArray.getJSONObject(shuxu).put("url", url_r2);
								chosu2++;
								shuxu++;									
							}
						}
						// In that example, the highlight tile gets index 1, the full tile index 2,
						// and yaoji ends at 1+1+2=4 for the next plat.
						if(!url_h.isEmpty()) {
							LinearLayout itemView2 = (LinearLayout)View.inflate(this, R.layout.layout_cls_zhiboba_toast_item, null);
							itemViews.add(itemView2);
							bindItemView(itemView2,jb2,1,"[集锦]");
							gengshuj+=1;
							url_list.add(url_h);
							plat_list.add(jb2.getString("plat"));
							index_list.add(yaoji);
							// Whichever tile comes first, yaoji always moves forward by chosu2 in
							// total for the plat.
							if(url_r.isEmpty()) {
								yaoji=yaoji+chosu2;
							}else {
								yaoji=yaoji+1;
							}
							
						}
						if(!url_r.isEmpty()) {
							LinearLayout itemView3 = (LinearLayout)View.inflate(this, R.layout.layout_cls_zhiboba_toast_item, null);
							itemViews.add(itemView3);
							bindItemView(itemView3,jb2,1,"[全场]");
							gengshuj+=1;
							url_list.add(url_r);
							plat_list.add(jb2.getString("plat"));
							index_list.add(yaoji);
							if(url_h.isEmpty()) {
								yaoji=yaoji+chosu2;
							}else {
								yaoji=yaoji+chosu2-1;
							}
						}
					}
					
				}
				
			}else if(dataManager.getPlatId()==4) {
				// One tile per plat whose first entry has a url; the plat's entries that have a
				// url are added to channelArray, with the name wrapped into a numbered-episode
				// form.
				for(int m=0;m<mgroop;m++) {
					String idkys=mlist.get(m);
					JSONArray narry=listnode.get(idkys);
					int ltdchushi=narry.length();
					JSONObject jb2;
					String url="";
					jb2=narry.getJSONObject(0);
					if (jb2.has("url")) {
						url = jb2.getString("url");
					}else {
						url="";
					}
					// getString("url") below throws when an entry lacks the key, and that ends the
					// whole build in the catch.
					if(!url.isEmpty()) {
						int chosu2=0;
						for(int g=0;g<ltdchushi;g++) {
							String url2="";
							url2 = narry.getJSONObject(g).getString("url");
							if(!url2.isEmpty()) {
								JSONObject jsbj=new JSONObject();
								copyJsonObj(narry.getJSONObject(g),jsbj);
								channelArray.put(jsbj);
								String narry_name=narry.getJSONObject(g).getString("name");
								channelArray.getJSONObject(shuxu).put("name", "第"+narry_name+"期");
								channelArray.getJSONObject(shuxu).put("url", url2);
								chosu2++;
								shuxu++;
							}
							}
						if(!url.isEmpty()) {
							LinearLayout itemView2 = (LinearLayout)View.inflate(this, R.layout.layout_cls_zhiboba_toast_item, null);
							itemViews.add(itemView2);
							bindItemView(itemView2,jb2,1,"");
							gengshuj+=1;
							url_list.add(url);
							plat_list.add(jb2.getString("plat"));
							index_list.add(yaoji);
							yaoji=yaoji+chosu2;
						}
						
					}
				}
	
		}else {
			// Every plat gets one tile, even when url_r is empty, and all of its entries are added
			// with url set from url_r.
			for(int m=0;m<mgroop;m++) {
				String idkys=mlist.get(m);
				JSONArray narry=listnode.get(idkys);
				int ltdchushi=narry.length(); 
				JSONObject jb2;
				String url_r="";
				jb2=narry.getJSONObject(0);
				if (jb2.has("url_r")) {
					url_r = jb2.getString("url_r");
				}
				LinearLayout itemView = (LinearLayout)View.inflate(this, R.layout.layout_cls_zhiboba_toast_item, null);
				itemViews.add(itemView);
				gengshuj+=1;
				bindItemView(itemView,jb2,1,"");
				url_list.add(url_r);
				plat_list.add(jb2.getString("plat"));
				index_list.add(yaoji);
				// For example, plat A with 2 entries and plat B with 1 give tiles with indexes 1
				// and 3.
				yaoji+=ltdchushi;
				for(int rt=0;rt<ltdchushi;rt++) {
					JSONObject jb3=narry.getJSONObject(rt); 
					String jackurl_r="";
					if (jb3.has("url_r")) 
						jackurl_r = jb3.getString("url_r");
					jb3.put("url",jackurl_r);
					channelArray.put(jb3);
				} 
		}
			}
			// From here on itemCount counts tiles.
			itemCount=gengshuj;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills one tile. The frame depends on the note, and key 0 shows text while key 1 shows the
	 * icon from "res". A missing name, comment, note or res key throws JSONException to the
	 * caller.
	 */
	private void bindItemView(LinearLayout itemView,JSONObject json,int key,String showtype) throws JSONException {
		if(info!=null&&(info.getState()==0||info.getState()==1)) {
			String beizhu=json.getString("note").toLowerCase();
			// The paid frame is used only for match states 0 and 1 when the note contains either
			// marker word.
			if(beizhu.contains("会员")||beizhu.contains("付费")) {
				itemView.findViewById(R.id.bjimg).setBackgroundResource(R.drawable.zbb_plat_kuang_huiyuan);
			}else {
				itemView.findViewById(R.id.bjimg).setBackgroundResource(R.drawable.zbb_plat_kuang_normal);
			}
		}else {
			itemView.findViewById(R.id.bjimg).setBackgroundResource(R.drawable.zbb_plat_kuang_normal);
		}
		if(key==0) {
			TextView tv_gamename=(TextView)itemView.findViewById(R.id.gamename);
			tv_gamename.setText(json.getString("name"));
			TextView gm_comment=(TextView)itemView.findViewById(R.id.jieshou);
			gm_comment.setText(json.getString("comment"));
			TextView tv_showtype=(TextView)itemView.findViewById(R.id.showtype);
			tv_showtype.setText(showtype);
			TextView gm_note=(TextView)itemView.findViewById(R.id.beizhu);
			gm_note.setText(json.getString("note"));
			tv_gamename.setVisibility(View.VISIBLE);
			itemView.setVisibility(View.VISIBLE);
		}else {
			SimpleDraweeView img=(SimpleDraweeView)itemView.findViewById(R.id.gameimge);
			ControllerListener listener= new ControllerListener(){
				@Override
				public void onSubmit(String id, Object callerContext) {}

				@Override
				public void onFinalImageSet(String id, Object imageInfo,
						Animatable animatable) {}

				@Override
				public void onIntermediateImageSet(String id, Object imageInfo) {}

				@Override
				public void onIntermediateImageFailed(String id, Throwable throwable) {}

				// Runs only when loading fails; it rebinds the same tile in text form.
				@Override
				public void onFailure(String id, Throwable throwable) {
					// 图标加载失败时改用文字显示
					try {
						bindItemView(itemView,json,0,showtype);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRelease(String id) {}
				
			};
			img.setController(Fresco.newDraweeControllerBuilder()
					.setControllerListener(listener)
					.setUri(json.getString("res"))
					.build());
			TextView tv_gamename=(TextView)itemView.findViewById(R.id.jieshou);	
			TextView tv_showtype=(TextView)itemView.findViewById(R.id.showtype);
			TextView gm_note=(TextView)itemView.findViewById(R.id.beizhu);
			tv_gamename.setText(json.getString("comment"));
			tv_showtype.setText(showtype);
			gm_note.setText(json.getString("note"));
			img.setVisibility(View.VISIBLE);
			itemView.setVisibility(View.VISIBLE);
		}

	}
	

	/**
	 * Handles keys on a tile and acts only on key release. It always returns false, so default
	 * focus handling still runs. Left and right move focusIndex and update scrollOffset and the
	 * arrow icons; Enter, Menu and centre play this listener's own tile once hasItemDraw is set.
	 */
	class DpadKeyListener implements View.OnKeyListener {
		int index = 0;
		DpadKeyListener(int i){
			index = i;
		}
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean ret = false;
			if(event.getAction() == KeyEvent.ACTION_UP){
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					int ind = focusIndex;
					ret = moveFocusTo(focusIndex-1);
					// Arrows change only when focus moved and the tiles overflow the visible row.
					if(ret && itemCount > visibleCount){
						if(isIndexOutOfView(scrollOffset-1)){
							if(focusIndex-1 < 0){
								v1.setVisibility(View.INVISIBLE);
							}else{
								v1.setVisibility(View.VISIBLE);
							}
						}else {
							if(focusIndex < scrollOffset-1){
								v1.setVisibility(View.INVISIBLE);
							}else{
								v1.setVisibility(View.VISIBLE);
							}
							scrollOffset--;
						}
						if(focusIndex < itemCount - (visibleCount-1))
							v2.setVisibility(View.VISIBLE);
					}
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
					int ind = focusIndex;
					ret = moveFocusTo(focusIndex+1);
					// For example, with 6 tiles and 4 visible starting at 0, three Right presses
					// raise scrollOffset to 3 and show the left arrow. The fifth press (focus 5)
					// hides the right arrow because focus+1 reaches itemCount.
					if(ret&& itemCount > visibleCount){
						if(isIndexOutOfView(scrollOffset+1)) {
							if(focusIndex+1 < itemCount){
								v2.setVisibility(View.VISIBLE);
							}else{
								v2.setVisibility(View.INVISIBLE);
							}
						}else{
							// Hides the right arrow when fewer tiles remain than free visible
							// slots.
							if((itemCount-focusIndex)<(visibleCount-scrollOffset)){
								v2.setVisibility(View.INVISIBLE);
							}else {
								v2.setVisibility(View.VISIBLE);
							}
							scrollOffset++;
						}
						if(focusIndex >= visibleCount -1)
							v1.setVisibility(View.VISIBLE);
					}
				}else if (keyCode != KeyEvent.KEYCODE_BACK) {
						if ((keyCode == KeyEvent.KEYCODE_MENU||keyCode == KeyEvent.KEYCODE_ENTER)||keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							if (hasItemDraw) {
								playItem(index);
							}
						}
				}
			}
			return false;
		}
	}
	/**
	 * Set by the delayed task in initListBtns and cleared in onCreate and onNewIntent; only
	 * key-started playback checks it.
	 */
	private boolean hasItemDraw;
	/**
	 * Count of right-minus-left steps taken while the row overflowed, kept by DpadKeyListener.
	 */
	private int scrollOffset=0;
	/**
	 * Plays the tile on finger release and consumes that event. Touch playback does not wait for
	 * hasItemDraw.
	 */
	class TouchItemListener implements View.OnTouchListener {
		int index = 0;
		TouchItemListener(int i){
			index = i;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = true;
			if(event.getAction() == MotionEvent.ACTION_UP) {
				playItem(index);
			}else{
				ret = false;
			}
			return ret;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Clears hasItemDraw, which gates key-started playback in DpadKeyListener.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		hasItemDraw=false;
		super.onNewIntent(intent);
	}

	

}
