/*
 * Shows a full-screen row of video sources for one match and starts playback of the one the user
 * picks. The data comes either from a list of PlatBean objects carried in the launching Intent
 * (type extra 1) or from a VideoInfoObject given to onVideoLoaded. Either way it is grouped by
 * platform into platNames and platGroups. refreshViews then turns those groups into item views,
 * three lists kept parallel to them, and a flat episodeArray. layoutItems positions and wires
 * those views, so the order must be bind, then refresh, then layout. playItem maps a chosen view
 * position through episodeNumbers to a 1-based entry of episodeArray and hands the whole array to
 * the player.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalFocusChangeListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.settings.StatsReporter;
import com.open.tv_widget.hDview.MainLayout;
import com.open.tv_widget.hDview.SmoothHorizontalScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.AppStats;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.data.bean.VideoListInfo;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VideoInfoObject;
import tg.zhibodi.browser.ui.newactivity.model.PlayConfig;
import tg.zhibodi.browser.ui.newactivity.model.PlatBean;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.MatchRequester;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.NetworkUtils;

/**
 * State lives in fields shared by the bind, build and play methods; in this class the per-item
 * lists are only ever appended to.
 */
@SuppressLint("ShowToast")
public class Cls_zbb_PlatActivity extends BaseActivity { 
	private Context activity = null;
	// 焦点位置
	private int focusIndex = 0;

	// 总个数
	private int itemCount = 0;
	private boolean hasSavedState;
	// 显示个数
	private int maxVisibleItems = 4;
	// 每一行 数据
	private TreeMap<String, JSONArray> platGroups = null;
	/**
	 * Distinct platform names in first-seen order; the build loops walk this list rather than
	 * platGroups' sorted keys, so on-screen order follows data order.
	 */
	private ArrayList<String> platNames = null;
	private VideoInfoObject videoInfo = null;
	/**
	 * playUrls, platList and episodeNumbers run parallel to itemViews: entry i belongs to the item
	 * view at position i, and episodeNumbers holds a 1-based index into episodeArray.
	 */
	private ArrayList<String> playUrls = new ArrayList<String>();
	private ArrayList<String> platList = new ArrayList<String>();
	private ArrayList<Integer> episodeNumbers = new ArrayList<Integer>();
	
	/**
	 * Flat list of the episodes handed to the player, created lazily by the build methods and then
	 * appended to.
	 */
	private JSONArray episodeArray = null;
	/**
	 * Its type chooses how entries become items: 3 splits highlight (url_h) and full-match (url_r)
	 * sources, 4 uses a single url, and any other value uses url_r.
	 */
	private PlayConfig config = null;
	/**
	 * Set only when launched with type 1; refreshViews reads its first entry for the title when no
	 * videoInfo exists.
	 */
	private ArrayList<PlatBean> platBeans = null;
	private int launchType = 0;
	/*
	 * 0 网络请求 1:外部传进来
	 */

	// 父布局
	LinearLayout container = null;
	private LinearLayout scrollRoot = null;
	private FrameLayout rootFrame = null;
	private MainLayout mainLayout = null;
	private ArrayList<LinearLayout> itemViews = new ArrayList<LinearLayout>();

	private SimpleDraweeView leftArrow = null;
	private SimpleDraweeView rightArrow = null;
	private int pageIndex = 0;

	/**
	 * Case 1 is empty, so no message does any work here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hasSavedState = false;
		// A recreated activity carries the previously focused item position under curfocus, and
		// refreshViews later focuses that position.
		if (savedInstanceState != null) {
			hasSavedState = true;
			focusIndex = savedInstanceState.getInt("curfocus");
			Log.e("focus", "onCreate get the savedInstanceState+IntTest="
					+ focusIndex);
		}
		activity = this;
		
		// rootFrame is inflated here but is passed to setContentView only after items have been
		// built.
		rootFrame = (FrameLayout) View.inflate(
				Cls_zbb_PlatActivity.this, R.layout.cls_zbb_platpage, null);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		scrollRoot = (LinearLayout) rootFrame.findViewById(R.id.scroll_root);
		SimpleDraweeView bg = (SimpleDraweeView) rootFrame
				.findViewById(R.id.full_bg);
		ImageLoader.loadResourceImage(R.drawable.cls_zbb_platbg, screenWidth,
				screenHeight, bg);

		// 获取参数
		Intent intent = getIntent();
		int matchId = 0;
		// With no Intent, the match id is fixed at 1 instead of being taken from the config type.
		if (intent == null) {
			config = PlayConfig.fromIntent(Cls_zbb_PlatActivity.this, getIntent());
			matchId = 1;
			config.setState(3);
		}else{
			launchType = intent.getIntExtra("type", 0);
			// Type 1 means the platform list comes ready-made in the Intent. The config is
			// synthesized from the first bean, so the list must hold at least one entry. State is
			// set to 4 on this path and to 3 on the others.
			if (launchType == 1) {
				platBeans = PlayConfig.parsePlatList(Cls_zbb_PlatActivity.this,(Intent)getIntent());
				config = new PlayConfig();
				config.setMatchName(platBeans.get(0).name);// 比赛名
				config.setId(platBeans.get(0).id);
				config.setTitle(platBeans.get(0).name);
				matchId = config.getType();
				config.setState(4);
				} else {
				config = PlayConfig.fromIntent(Cls_zbb_PlatActivity.this, getIntent());
				matchId = config.getType();
				config.setState(3);
			}
		}

		// Logs the config title, falling back to the first bean's name when there is no config.
		if (config!=null) {
			AppStats.log("plat Activity----Create, "+config.getTitle());
		}else{
			if (platBeans!=null) {
				PlatBean platBean = platBeans.get(0);
				if (platBean!=null) {
					AppStats.log("plat Activity----Create, "+platBean.name);
				}
			}
		}
		
		// 使用外部传入的数据
		if (launchType == 1) {
			bindPlatList(platBeans);
			if (platNames != null && platNames.size() != 0) {
				itemCount = platNames.size();
				refreshViews();
				layoutItems(screenWidth, screenHeight, itemCount);				
			}

			setContentView(rootFrame);
		} else {
			// This path only starts the request and sets no content view; onVideoLoaded runs the
			// same bind, build and layout steps for a VideoInfoObject.
			MatchRequester.requestVideoInfo(Cls_zbb_PlatActivity.this, matchId,
					config.getId(), null);
		}
	}

	/**
	 * data must be a VideoInfoObject because of the cast. The content view is set even when no
	 * platforms were bound, in which case no items are built.
	 */
	public void onVideoLoaded(int typeid, BaseJavaBean data, Object extra) {
		videoInfo = (VideoInfoObject) data;
		bindVideoInfo(videoInfo);
		if (platNames != null && platNames.size() != 0) {
			itemCount = platNames.size();
			refreshViews();
			layoutItems(screenWidth, screenHeight, itemCount);			
		}
		setContentView(rootFrame);
	}

	/**
	 * Groups the beans by plat into platGroups, one JSONObject per bean, and records the platform
	 * names. platNames is rebuilt and platGroups emptied, so a second call replaces rather than
	 * merges. A null or empty list leaves both untouched.
	 */
	private void bindPlatList(ArrayList<PlatBean> list) {
		if (list == null || list.size() == 0) {
			return;
		}

		platNames = new ArrayList<String>();
		if (platGroups == null) {
			platGroups = new TreeMap<String, JSONArray>();
		} else {
			platGroups.clear();
		}

		// 添加平台
		for (PlatBean bean : list) {
			if (!platNames.contains(bean.plat)) {
				platNames.add(bean.plat);
			}
		}

		try {
			for (int i = 0, count = list.size(); i < count; i++) {
				String plat = list.get(i).plat;
				JSONObject json = new JSONObject();
				json.put("id", list.get(i).id);
				json.put("name", list.get(i).name);
				json.put("url", list.get(i).url);
				// A bean carries a single url, so isfull is 0 and url_r/url_h are empty. res
				// reuses the plat name, which fillItem turns into a zbb_ drawable name.
				json.put("isfull", 0);
				json.put("plat", list.get(i).plat);
				json.put("res", list.get(i).plat);
				json.put("url_r", "");
				json.put("url_h", "");
				json.put("comment", list.get(i).comment);
				json.put("note", list.get(i).note);

				// Appends to the platform's group, creating the group on first sight; entries keep
				// their list order within a group.
				if (platGroups.containsKey(plat)) {
					JSONArray platList = platGroups.get(plat);
					platList.put(json);
					platGroups.put(plat, platList);
				} else {
					JSONArray platList = new JSONArray();
					platList.put(json);
					platGroups.put(plat, platList);
				}
			}
		} catch (Exception e) {
			// A JSON failure stops grouping at that bean, and the groups built so far remain.
			e.printStackTrace();
		}
	}

	/**
	 * Does the same grouping as bindPlatList but copies every field from the video beans, and also
	 * copies the match state into config. It returns without clearing anything when there is no
	 * video list.
	 */
	private void bindVideoInfo(VideoInfoObject data) {
		if (data == null || data.video == null) {
			return;
		}

		platNames = new ArrayList<String>();
		if (platGroups == null) {
			platGroups = new TreeMap<String, JSONArray>();
		} else {
			platGroups.clear();
		}

		// config must already be set, which onCreate does before any request is made.
		config.setState(data.getState());

		if (data == null || data.video == null) {
			return;
		}

		// 添加平台
		for (VideoInfoObject.VideoBean bean : data.video) {
			if (!platNames.contains(bean.getPlat())) {
				platNames.add(bean.getPlat());
			}
		}

		try {
			for (int i = 0, count = data.video.size(); i < count; i++) {
				String plat = data.video.get(i).getPlat();
				JSONObject json = new JSONObject();
				json.put("id", data.video.get(i).getId());
				json.put("name", data.video.get(i).getName());
				json.put("url", data.video.get(i).getUrl());
				// Unlike the bean path, the real isfull, res and per-kind urls are kept here, so
				// type 3 can tell highlights from full matches.
				json.put("isfull", data.video.get(i).getIsfull());
				json.put("plat", data.video.get(i).getPlat());
				json.put("res", data.video.get(i).getRes());
				json.put("url_r", data.video.get(i).getUrl_r());
				json.put("url_h", data.video.get(i).getUrl_h());
				json.put("comment", data.video.get(i).getComment());
				json.put("note", data.video.get(i).getNote());

				if (platGroups.containsKey(plat)) {
					JSONArray platList = platGroups.get(plat);
					platList.put(json);
					platGroups.put(plat, platList);
				} else {
					JSONArray platList = new JSONArray();
					platList.put(json);
					platGroups.put(plat, platList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sizes the row and its scroll arrows, places every built item view side by side, attaches
	 * touch and key handlers, and adds the items to the MainLayout. It must run after
	 * refreshViews, because it only places views already in itemViews.
	 */
	private void layoutItems(int screenWidth, int screenHeight, int itemCount) {
		// find
		leftArrow = (SimpleDraweeView) scrollRoot
				.findViewById(R.id.scroll_leftbtn);
		rightArrow = (SimpleDraweeView) scrollRoot
				.findViewById(R.id.scroll_rightbtn);
		ImageLoader.loadResourceImageDirect(
				R.drawable.cls_zbb_platindate_arrow_left, leftArrow);
		ImageLoader.loadResourceImageDirect(
				R.drawable.cls_zbb_platindate_arrow_right, rightArrow);
		RelativeLayout leftbtn = (RelativeLayout) scrollRoot
				.findViewById(R.id.scroll_leftbtn_root);
		RelativeLayout rightbtn = (RelativeLayout) scrollRoot
				.findViewById(R.id.scroll_rightbtn_root);

		// item previews
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.px240);
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.px162);
		int margin = getResources().getDimensionPixelSize(R.dimen.px18);
		int marginInside = getResources().getDimensionPixelSize(R.dimen.px55);
		// Number of whole items the screen width fits. For example, 1920 pixels with 240-pixel
		// items gives 8 and keeps the default of 4, while 720 pixels gives 3 and lowers the cap to
		// 3.
		int itemPadding = (screenWidth / itemWidth);
		if (itemPadding < maxVisibleItems) {
			maxVisibleItems = itemPadding;
		}

		RelativeLayout itemsRoot = (RelativeLayout) scrollRoot
				.findViewById(R.id.scrolltop_root);

		// 个数不足 则居中对齐 否则 按最大显示个数对齐
		if (itemCount > maxVisibleItems) {
			// 绘制两边
			int size = (screenWidth - maxVisibleItems * itemWidth - marginInside
					* 2) / 2;
			int btnwidth = maxVisibleItems * itemWidth;
			// 调整root 居中
			itemsRoot.setPadding(size, 0, size, 0);
			// 调整左边按钮
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					marginInside, itemHeight);
			params.setMargins(0, 0, 0, 0);
			leftbtn.setLayoutParams(params);
			// 绘制右边按钮
			params = new RelativeLayout.LayoutParams(marginInside, itemHeight);
			// The right column starts after the left column plus the whole visible window.
			params.setMargins(maxVisibleItems * itemWidth + marginInside, 0, 0,
					0);
			rightbtn.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(margin, itemHeight);
			// Arrows are margin wide and sit half an item height down; the right arrow is pushed
			// to the far edge of its column.
			params.setMargins(0, itemHeight / 2, 0, 0);
			leftArrow.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(margin, itemHeight);
			params.setMargins(marginInside - margin, itemHeight / 2, 0, 0);
			rightArrow.setLayoutParams(params);
			SmoothHorizontalScrollView sc = (SmoothHorizontalScrollView) scrollRoot
					.findViewById(R.id.scroll_hs);

			// The scroll view is clipped to exactly the visible window width and placed after the
			// left column.
			params = new RelativeLayout.LayoutParams(btnwidth, screenHeight);
			params.setMargins(marginInside, 0, 0, 0);
			sc.setLayoutParams(params);

			// 显示右侧箭头
			rightArrow.setVisibility(View.VISIBLE);

		} else {
			// With few enough items to fit, they are centred. For example, 3 items of 240 on a
			// 1920 width give (1920 - 720) / 2 = 600 on each side.
			int sizecenter = (screenWidth - itemWidth * itemCount) / 2;
			itemsRoot.setPadding(sizecenter, 0, sizecenter, 0);
		}

		MainLayout mainLayout = (MainLayout) scrollRoot.findViewById(R.id.scroll_contains);
		// 绘制item
		int itemrightmargin = itemHeight / 3;
		int leftmargin = 0;
		for (int i = 0; i < itemViews.size(); i++) {
			// The index is captured per item so each handler maps back to the same position in the
			// parallel lists.
			final int index = i;
			LinearLayout item = itemViews.get(i);
			RelativeLayout.LayoutParams playoutPrams = new RelativeLayout.LayoutParams(
					itemWidth, itemHeight);
			playoutPrams.setMargins(leftmargin, itemrightmargin, 0, 0);
			leftmargin = leftmargin + itemWidth;
			item.setLayoutParams(playoutPrams);
			item.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch down focuses and plays in one step. Returning false lets the view
					// still handle the touch normally.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (setFocusIndex(index)) {
							playItem(index);
						}
					}
					return false;
				}
			});
			item.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Center or Enter plays only on the down event, so the matching up event does
					// not start a second playback.
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
							|| keyCode == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (setFocusIndex(index)) {
								playItem(index);
							}
						}
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (setFocusIndex(index - 1)) {

						}
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (setFocusIndex(index + 1)) {

						}
					}

					return false;
				}
			});
			mainLayout.addView(item);
		}

		mainLayout
				.getViewTreeObserver()
				.addOnGlobalFocusChangeListener(
						new OnGlobalFocusChangeListener() {
							@Override
							public void onGlobalFocusChanged(View oldFocus,
									View newFocus) {
							}
						});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState == null) {
			outState = new Bundle();
		}
		// Saves the focused position under curfocus; onCreate and onRestoreInstanceState read it
		// back.
		outState.putInt("curfocus", focusIndex);
		Log.e("focus", "onSaveInstanceState" + focusIndex);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		focusIndex = savedInstanceState.getInt("curfocus");
		Log.e("focus", "onRestoreInstanceState+IntTest=" + focusIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, Back included, goes on to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Plays the item at position. Its episodeNumbers entry is a 1-based index into episodeArray,
	 * and the whole array is passed to NetworkUtils.playVideo with that index minus one. Being
	 * synchronized, calls from the touch and key paths run one at a time on this activity.
	 */
	private synchronized void playItem(int position) {
		try {
			focusIndex = position;
			// Type 4 also reports a stats event built from the category and title.
			if (config.getType() == 4) {
				StatsReporter.onEvent(Cls_zbb_PlatActivity.this, "macth_shipingku",
								config.getCategory() + "**" + config.getTitle() + "--:--"
										+ config.getTitle(), "1");
			}
			// The episode is looked up before the url check, so a position with no matching entry
			// throws and ends in the same toast as an empty url.
			JSONObject json = episodeArray.getJSONObject(episodeNumbers.get(position) - 1);
			String  s =	json.getString("name");
            StatsReporter.log(s);
			s = playUrls.get(position).toString();
			if(!s.isEmpty()){
				s = episodeArray.getJSONObject(episodeNumbers.get(position) - 1).getString("name");
				VideoListInfo info = new VideoListInfo();
				info.setList(episodeArray);
				// For example, an episodeNumbers entry of 3 starts at episodeArray index 2.
				NetworkUtils.playVideo(this, "iphone", playUrls.get(position).toString(), info, episodeNumbers.get(position) - 1);				
			}else{
				Toast.makeText(Cls_zbb_PlatActivity.this, "暂无视频直播源", Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception e) {
			Toast.makeText(Cls_zbb_PlatActivity.this, "暂无视频直播源", Toast.LENGTH_LONG).show();
		}
	}

	// 边界处理
	private boolean setFocusIndex(int index) {
		if (index > itemCount - 1) {
			focusIndex = itemCount - 1;
			return false;
		} else if (index < 0) {
			focusIndex = 0;
			return false;
		} else {
			focusIndex = index;
			return true;
		}
	}

	/**
	 * True for indexes at or beyond the visible count and also for 0 itself, so only
	 * 1..maxVisibleItems-1 count as inside; with 4 visible, that is 1 to 3.
	 */
	private boolean isOutOfRange(int index) {
		if (index >= maxVisibleItems || index <= 0) {
			return true;
		}
		return false;
	}

	
	/**
	 * Copies every top-level key from src into dest, storing each value in its getString form, so
	 * numbers arrive as strings (isfull 0 becomes "0"). Keys are collected first and copied
	 * afterwards. An exception stops copying at that key and is only printed.
	 */
	private static void copyJson(JSONObject src, JSONObject dest) {
		Iterator<?> keys;
		try {
			keys = src.keys();
			List<String> keylist = new ArrayList<String>();
			while (keys.hasNext()) {
				keylist.add(keys.next().toString());
			}

			for (int k = 0; k < keylist.size(); k++) {
				dest.put(keylist.get(k), src.getString(keylist.get(k)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Sets the title, builds item views from the bound groups, and focuses the saved position. It
	 * expects platNames and platGroups to be bound and itemCount to hold the platform count.
	 */
	private void refreshViews() {
		// 刷新顶部标题
		if (videoInfo == null){
			TextView titlerootTxt = (TextView) scrollRoot.findViewById(R.id.cls_zbp_title);
			titlerootTxt.setText(platBeans.get(0) != null ? platBeans.get(0).name : "");
		}else{
			TextView titlerootTxt = (TextView) scrollRoot.findViewById(R.id.cls_zbp_title);
			titlerootTxt.setText(videoInfo.getShowname());
		}
		// Any exception below ends building and focusing, and shows a short toast.
		try {
			// 获取第一个张list 是不是只有一条数据
			String plat = platNames.get(0);
			JSONArray first = platGroups.get(plat);
			int firstarraySize = first.length();
			// 如果平台个数只有一个 并且第一个plat list 数据超过1，则将第一个plat list 数据全部放到界面中
			if (itemCount == 1 && firstarraySize > 1) {
				buildFromArray(platGroups.get(plat));
			} else {
				buildFromMap(platGroups, platNames);
			}
			// 默认选中焦点
			if (itemCount>=focusIndex) {
				itemViews.get(focusIndex).requestFocus();
				LinearLayout view = itemViews.get(focusIndex);
				View v = view.findViewById(R.id.playback_item_bottom_focus_ll);
				// The focus background is set by hand on the chosen item's bottom bar.
				v.setBackgroundResource(R.drawable.cls_zb_plat_infocus);
			}

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "链接有问题！请返回", Toast.LENGTH_SHORT).show();
		}
	}

	// 填充itemviews
	private void buildFromArray(JSONArray data) {
		try {
			if (episodeArray == null) {
				episodeArray = new JSONArray();
			}
			int episodeindex = 0;
			int viewindex = 0;
			int count = data.length();
			String url_h = "";
			String url_r = "";
			LinearLayout item = null;
			JSONObject json = null;
			JSONObject jsoncopy = null;
			// Each entry can yield a highlight item and a full-match item. For example, entry A
			// with both urls and entry B with only url_r give A[集锦]→1, A[全场]→2 and B[全场]→3, with
			// the same three episodes in that order.
			if (config.getType() == 3) {
				for (int i = 0; i < count; i++) {
					json = data.getJSONObject(i);
					if (json.has("url_h")) {
						url_h = json.getString("url_h");
					} else {
						url_h = "";
					}
					if (json.has("url_r")) {
						url_r = json.getString("url_r");
					} else {
						url_r = "";
					}
					// 添加集锦
					if (!url_h.isEmpty()) {
						// 添加到界面
						item = (LinearLayout) View.inflate(Cls_zbb_PlatActivity.this,R.layout.zbb_videoplatplay_item_defult, null);
						itemViews.add(item);
						fillItem(item, json, 0, "[集锦]");
						viewindex++;

						// 获取播放url
						playUrls.add(url_h);
						// 添加平台源
						platList.add(json.getString("plat"));
						episodeNumbers.add(viewindex);

						// 添加到播放数组
						jsoncopy = new JSONObject();
						// A separate copy per source lets the highlight and full-match episodes of
						// one entry carry different names and urls.
						copyJson(json, jsoncopy);
						episodeArray.put(jsoncopy);
						String name = json.getString("name");
						// episodeindex tracks the position within episodeArray that this call has
						// reached, so the fresh copy is renamed in place.
						episodeArray.getJSONObject(episodeindex).put("name",	name + "-集锦");
						episodeArray.getJSONObject(episodeindex).put("url", url_h);
						episodeindex++;
					}

					if (!url_r.isEmpty()) {

						// 添加到界面
						item = (LinearLayout) View.inflate(Cls_zbb_PlatActivity.this,	R.layout.zbb_videoplatplay_item_defult, null);
						itemViews.add(item);
						fillItem(item, json, 0, "[全场]");
						viewindex++;

						// 获取播放url
						playUrls.add(url_r);
						// 添加平台源
						platList.add(json.getString("plat"));
						episodeNumbers.add(viewindex);

						// 添加到播放数组
						jsoncopy = new JSONObject();
						copyJson(json, jsoncopy);
						episodeArray.put(jsoncopy);
						episodeArray.getJSONObject(episodeindex).put("url",
								url_r);
						String name = json.getString("name");
						episodeArray.getJSONObject(episodeindex).put("name",
								name + "-全场");
						episodeindex++;

					}
				}
			} else if (config.getType() == 4) {
				String url = "";
				for (int i = 0; i < count; i++) {
					json = data.getJSONObject(i);
					if (json.has("url")) {
						url = json.getString("url");
					} else {
						url = "";
					}
					// 添加
					if (!url.isEmpty()) {
						// 添加到界面
						item = (LinearLayout) View.inflate(Cls_zbb_PlatActivity.this,	R.layout.zbb_videoplatplay_item_defult, null);
						itemViews.add(item);
						fillItem(item, json, 0, "");
						viewindex++;
						// 获取播放url
						playUrls.add(url);
						// 添加平台源
						platList.add(json.getString("plat"));
						episodeNumbers.add(viewindex);
						// 添加到播放数组
						jsoncopy = new JSONObject();
						copyJson(json, jsoncopy);
						episodeArray.put(jsoncopy);
						episodeArray.getJSONObject(episodeindex).put("url", url);
						String name = json.getString("name");
						episodeArray.getJSONObject(episodeindex).put("name","第" + name + "期");
						episodeindex++;
					}
				}
			} else {
				// Every entry goes into episodeArray, playable or not, with url set to url_r, but
				// only entries with a url_r get a view. A view's number is episodeArray.length() +
				// 1 taken before the put, which is the slot the entry is about to fill. For
				// example, entries with url_r empty, set and set give two views numbered 2 and 3.
				for (int i = 0; i < count; i++) {
					json = data.getJSONObject(i);
					if (json.has("url_r")) {
						url_r = json.getString("url_r");
					} else {
						url_r = "";
					}

					// 添加播放源
					if (!url_r.isEmpty()) {
						// 添加到界面
						item = (LinearLayout) View.inflate(Cls_zbb_PlatActivity.this, R.layout.zbb_videoplatplay_item_defult, null);
						itemViews.add(item);
						viewindex++;
						// 填充信息
						fillItem(item, json, 0, "");
						// 获取播放url
						playUrls.add(url_r);
						// 添加平台源
						platList.add(json.getString("plat"));
						episodeNumbers.add(episodeArray.length() + 1);
					}
                    // This changes the original object, so the entry held in platGroups also gains
                    // the url key.
                    json.put("url", url_r);
                    episodeArray.put(json);
				}
			}
			itemCount = viewindex;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 填充itemviews
	private void buildFromMap(TreeMap<String, JSONArray> platGroups,
			ArrayList<String> platNameList)  {
		try {
			if (episodeArray == null) {
				episodeArray = new JSONArray();
			}
			JSONArray array = null;
			JSONObject json = null;
			JSONObject jsoncopy = null;
			int episodeindex = 0;
			int viewindex = 0; // 界面数据
            int playindex = 1; // arraylist顺序
			String url_h = "";
			String url_r = "";
			int platcount = platNameList.size();
			int chindex = 0;
			int childcount = 0;
			int jijincount = 0;
			String plat = "";
			String name = "";
			LinearLayout item = null;
			for (int i = 0; i < platcount; i++) {
				plat = platNameList.get(i);
				array = platGroups.get(plat);
				chindex = 0;
				childcount = array.length();
				// The first entry decides. If it has neither url, the whole platform is skipped
				// and none of its entries are added.
				if (config.getType() == 3) {
					// 取出第一个对象查看直播源
					json = array.getJSONObject(chindex);
					if (json.has("url_h")) {
						url_h = json.getString("url_h");
					} else {
						url_h = "";
					}
					if (json.has("url_r")) {
						url_r = json.getString("url_r");
					} else {
						url_r = "";
					}
					// 如果没有直播源，则进行下一个平台
					if (url_h.isEmpty() && url_r.isEmpty()) {
						continue;
					}
					jijincount = 0;
					// 合并集锦和全场的直播源
					for (int ch = 0; ch < childcount; ch++) {
						String url_h2 = array.getJSONObject(ch).optString("url_h");
						String url_r2 = array.getJSONObject(ch).optString("url_r");

						if (!url_h2.isEmpty()) {
							jsoncopy = new JSONObject();
							copyJson(array.getJSONObject(ch), jsoncopy);
							episodeArray.put(jsoncopy);
							name = array.getJSONObject(ch).getString("name");
							episodeArray.getJSONObject(episodeindex).put("name",name + "-集锦");
							episodeArray.getJSONObject(episodeindex).put("url",url_h2);
							episodeindex++;
							jijincount++;
						}

						if (!url_r2.isEmpty()) {
							jsoncopy = new JSONObject();
							copyJson(array.getJSONObject(ch), jsoncopy);
							episodeArray.put(jsoncopy);
							name = array.getJSONObject(ch).getString("name");
							episodeArray.getJSONObject(episodeindex).put("name",name + "-全场");
							episodeArray.getJSONObject(episodeindex).put("url",url_r2);
							jijincount++;
							episodeindex++;
						}
					}
					// 集锦和全场 直播源添加到界面
					if (!url_h.isEmpty()) {						
						item = (LinearLayout) View.inflate(Cls_zbb_PlatActivity.this,R.layout.zbb_videoplatplay_item_defult, null);
						itemViews.add(item);
						fillItem(item, json, 1, "[集锦]");
						viewindex++;
						playUrls.add(url_h);
						platList.add(json.getString("plat"));
						episodeNumbers.add(playindex);
						// Without a full-match item, playindex jumps past all of this platform's
						// episodes at once.
						if (url_r.isEmpty()) {
							playindex = playindex + jijincount;
						} else {
							playindex++;
						}
					}
					if (!url_r.isEmpty()) {						
						item = (LinearLayout) View.inflate(Cls_zbb_PlatActivity.this,R.layout.zbb_videoplatplay_item_defult, null);
						itemViews.add(item);
						fillItem(item, json, 1, "[全场]");
						viewindex++;
						playUrls.add(url_r);
						platList.add(json.getString("plat"));
						episodeNumbers.add(playindex);
						if (url_h.isEmpty()) {
							playindex = playindex + jijincount;
						} else {
							playindex = playindex + jijincount - 1;
						}
					}

				} else if (config.getType() == 4) {
					String url = "";
					// 取出第一个对象查看直播源
					json = array.getJSONObject(chindex);
					if (json.has("url")) {
						url = json.getString("url");
					}
					// 如果没有直播源，则进行下一个平台
					if (url.isEmpty()) {
						continue;
					}
					jijincount = 0;
					// 合并全部数据
					for (int ch = 0; ch < childcount; ch++) {
						// Unlike the first-entry check, each entry must have a url key. A missing
						// key throws, and the outer catch ends the whole build.
						String url_t = array.getJSONObject(ch).getString("url");
						String url_t2 = json.getString("url");
						// 添加
						if (!url_t.isEmpty()) {
							jsoncopy = new JSONObject();
							copyJson(array.getJSONObject(ch), jsoncopy);
							episodeArray.put(jsoncopy);
							name = array.getJSONObject(ch).getString("name");
							episodeArray.getJSONObject(episodeindex).put("name",	"第" + name + "期");
							episodeArray.getJSONObject(episodeindex).put("url",url_t);
							episodeindex++;
							jijincount++;
						}
					}
					// 直播源添加到界面
					if (!url.isEmpty()) {
						item = (LinearLayout) View.inflate(Cls_zbb_PlatActivity.this, R.layout.zbb_videoplatplay_item_defult, null);
						itemViews.add(item);
						fillItem(item, json, 1, "");
						viewindex++;
						playUrls.add(url);
						platList.add(json.getString("plat"));
						episodeNumbers.add(playindex);
						// Advances playindex past every episode this platform added.
						playindex = playindex + jijincount;
					}
				} else {
					// 只需要取出直播源
					json = array.getJSONObject(chindex);
					if (json.has("url_r")) {
						url_r = json.getString("url_r");
					} else {
						url_r = "";
					}
					item = (LinearLayout) View.inflate(Cls_zbb_PlatActivity.this,R.layout.zbb_videoplatplay_item_defult, null);
					itemViews.add(item);
					viewindex++;
					fillItem(item, json, 1, "");
					playUrls.add(url_r);
					platList.add(json.getString("plat"));
					episodeNumbers.add(playindex);
					playindex = playindex + childcount;
					// 添加到播放数组
					for (int ch = 0; ch < childcount; ch++) {
						json = array.getJSONObject(ch);
						String url_t = "";
						if (json.has("url_r")) {
							url_t = json.getString("url_r");
						}
						// As in buildFromArray, the stored group entry itself gains the url key
						// before being added.
						json.put("url", url_t);
						episodeArray.put(json);
					}
				}

			}
			// itemCount becomes the number of views built, not the platform count.
			itemCount = viewindex;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills an item view from an entry. Style 0 is text only. Style 1 shows the platform logo from
	 * the drawable named zbb_ plus res, falling back to style 0 when no such drawable exists.
	 * getString throws for a missing name, comment or note, which aborts the calling build.
	 */
	private void fillItem(LinearLayout item, JSONObject json, int style,
			String jijinTitle) throws JSONException {
		// 根据style分文字 文字+图片
		if (style == 0) {
			// 填充标题
			TextView name = (TextView) item.findViewById(R.id.title1);
			name.setText(json.getString("name"));
			TextView title2 = (TextView) item.findViewById(R.id.title2);
			title2.setText(json.getString("comment"));
			TextView jijinTxt = (TextView) item.findViewById(R.id.jijinTxt);
			jijinTxt.setText(jijinTitle);
			TextView note = (TextView) item.findViewById(R.id.note);
			note.setText(json.getString("note"));
			name.setVisibility(View.VISIBLE);
			item.setVisibility(View.VISIBLE);
		} else {
			// 填充图片
			String plat = "zbb_" + json.getString("res");
			int imageId = getResources().getIdentifier(plat, "drawable",
					getPackageName());
			// getIdentifier returns 0 when no drawable by that name exists.
			if (imageId != 0) {
				SimpleDraweeView img = (SimpleDraweeView) item
						.findViewById(R.id.ll);
				ImageLoader.loadResourceImageDirect(imageId, img);
				TextView title2 = (TextView) item.findViewById(R.id.title2);
				title2.setText(json.getString("comment"));
				TextView jijinTxt = (TextView) item
						.findViewById(R.id.jijinTxt);
				jijinTxt.setText(jijinTitle);
				TextView note = (TextView) item.findViewById(R.id.note);
				note.setText(json.getString("note"));
				img.setVisibility(View.VISIBLE);
				item.setVisibility(View.VISIBLE);
			} else {
				fillItem(item, json, 0, jijinTitle);
			}

		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
