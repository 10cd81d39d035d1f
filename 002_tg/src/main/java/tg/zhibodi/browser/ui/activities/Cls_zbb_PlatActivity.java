/*
 * Shows a full-screen landscape row of tiles, one for each playable source of a selected match or
 * platform group, and starts playback of the chosen tile. onCreate takes the name, mode and
 * analytics key from the intent or from AppConfig, and the grouped JSON data from PlatData or else
 * AppConfig. It then builds tiles in bindPlatList and positions them in layoutItems. Tile building
 * fills the parallel lists urls, platNames and positions plus the flat items play list, and
 * playItem reads all of them by tile index, so they must grow together. curFocus is shared by the
 * key, touch and focus listeners, the auto-play handler and saved state; if nothing is pressed,
 * message 1 plays the focused tile after 15 seconds.
 */
package tg.zhibodi.browser.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.common.AppConfig;
import com.open.tv_widget.common.PackageUtils;
import com.open.tv_widget.common.PlatData;
import com.open.tv_widget.common.PlayInfo;
import com.open.tv_widget.hDview.MainLayout;
import com.open.tv_widget.hDview.SmoothHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.AppLog;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.util.AppExitHelper;
import tg.zhibodi.browser.util.ImageLoader;

@SuppressLint("ShowToast")
public class Cls_zbb_PlatActivity extends Activity {
	/**
	 * Index of the selected tile in itemViews and in the parallel lists; saved across recreation
	 * under "curfocus".
	 */
	int curFocus = 0;
	/**
	 * Starts as the number of keys in platKeys and is then replaced by the number of tiles
	 * actually built; the handler, the right-key check and selectIndex use it as the tile count.
	 */
	int itemCount = 0;
	/**
	 * Upper limit of tiles shown at once. layoutItems lowers it to the number of image widths that
	 * fit on screen, and it also sets the scroll step and the page size used for focus
	 * backgrounds.
	 */
	int maxVisible = 4;
	private String platName;
	/**
	 * Value 3 makes the builders split entries into separate highlight (url_h) and full-match
	 * (url_r) tiles; any other value uses url_r only.
	 */
	private int mode;
	private boolean hasSavedState;
	private String umengKey;

	/**
	 * Group key to array of entry objects; with one key whose array has several entries, each
	 * entry becomes its own tile.
	 */
	private TreeMap<String, JSONArray> platMap = null;
	private ArrayList<String> platKeys = null;

	/**
	 * Indexed by tile: urls holds the address playItem launches, and platNames holds the entry's
	 * plat value, whose "_cj" substring chooses PackageUtils over the in-app browser.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<String> platNames = new ArrayList<String>();
	/**
	 * 1-based index into items of the entry a tile starts at; playItem hands it to AppConfig as
	 * the play index and reads items at position minus one for the name.
	 */
	private ArrayList<Integer> positions = new ArrayList<Integer>();
	/**
	 * Flat play list built alongside the tiles, with each object's url set and, in mode 3, names
	 * suffixed; it can hold more entries than there are tiles.
	 */
	private JSONArray items = null;
	// the container of index's content
	LinearLayout container = null;
	// the container of the 4main plat content;
	private LinearLayout contentLayout = null;
	// the root of the Activity
	private FrameLayout rootView = null;
	private MainLayout mainLayout = null;
	ArrayList<LinearLayout> itemViews = new ArrayList<LinearLayout>();

	SimpleDraweeView leftImage = null;
	SimpleDraweeView rightImage = null;

	int pendingCount = 0;
	/**
	 * Message 1 is the auto-play timer. While curFocus is outside the tiles it re-posts
	 * itself every 15 seconds instead of playing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Only a valid tile index plays; otherwise the timer re-posts itself, so auto-play
				// stays armed until a tile index is valid or onDestroy removes the message.
				if ((curFocus >= 0) && (curFocus < itemCount)) {
					playItem(curFocus);
				} else {
					handler.sendEmptyMessageDelayed(1, 15000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A non-null saved state means recreation: the focus index is restored and the 15-second
	 * auto-play is not scheduled again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasSavedState = false;
		if (savedInstanceState != null) {
			hasSavedState = true;
			curFocus = savedInstanceState.getInt("curfocus");
			Log.e("focus", "onCreate get the savedInstanceState+IntTest="
					+ curFocus);
		}
		rootView = (FrameLayout) View.inflate(this,
				R.layout.activity_zbb_plat, null);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		int screenHeight = outMetrics.heightPixels;
		// 4个图片框的容器
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.plat_content);
		if (!AppConfig.getInstance().lowMemory) {
			ImageLoader.load(R.drawable.zbb_plat_bg,
					screenWidth, screenHeight,
					(SimpleDraweeView) rootView.findViewById(R.id.plat_bg));
		}
		// 获取传递过来的值
		Intent intent = getIntent();
		// The intent is used only when all three extras are present; otherwise the last state
		// saved in AppConfig supplies the name, mode and key.
		if ((intent != null) && (intent.getExtras() != null)
				&& intent.getExtras().containsKey("stateint")
				&& intent.getExtras().containsKey("umengstr")
				&& intent.getExtras().containsKey("name")) {
			platName = intent.getExtras().get("name").toString();
			mode = Integer.parseInt(intent.getExtras().get("stateint")
					.toString());
			umengKey = intent.getExtras().get("umengstr").toString();
		} else {// 其他情况
			platMap = AppConfig.getInstance().getPlatMap();
			platKeys = AppConfig.getInstance().getPlatKeys();
			platName = AppConfig.getInstance().getPlatName();
			mode = AppConfig.getInstance().getPlatMode();
			umengKey = AppConfig.getInstance().getUmengKey();
		}

		// 更新数据来源
		platMap = PlatData.getInstance().platMap;
		platKeys = PlatData.getInstance().platKeys;
		if ((platMap != null) && (platKeys != null)) {
			AppConfig.getInstance().savePlatState(platName, mode, umengKey, platMap, platKeys);
		} else {
			platMap = AppConfig.getInstance().getPlatMap();
			platKeys = AppConfig.getInstance().getPlatKeys();
		}

		AppLog.info("plat Activity----Create, " + platName);

		// 加载内容
		if ((platKeys != null) && (platKeys.size() != 0)) {
			// init views
			itemCount = platKeys.size();
			// list item view
			bindPlatList();
			// main layout
			layoutItems(screenWidth, screenHeight, itemCount);
		}

		this.setContentView(rootView);
		// Auto-play is armed only for a fresh start with at least one tile; by now itemCount is
		// the tile count set by the builders, not the key count.
		if ((itemCount > 0) && (!hasSavedState)) {
			handler.sendEmptyMessageDelayed(1, 15000);
		}
	}

	/**
	 * Sizes the scroll area, arrows and tiles and attaches listeners to each tile. It needs
	 * itemViews filled by bindPlatList first, because only views already in that list are laid
	 * out. Example: screen 1920 and image width 400 give 1920 / 400 = 4, so maxVisible stays 4.
	 */
	private void layoutItems(int screenWidth, int screenHeight, int itemCount) {
		leftImage = (SimpleDraweeView) contentLayout
				.findViewById(R.id.plat_scrollLeft_img);
		rightImage = (SimpleDraweeView) contentLayout
				.findViewById(R.id.plat_scrollRight_img);
		ImageLoader.load(R.drawable.zbb_plat_arrow, leftImage);
		ImageLoader.load(R.drawable.zbb_plat_arrow2, rightImage);
		RelativeLayout leftLayout = (RelativeLayout) contentLayout
				.findViewById(R.id.plat_scrollLeft);
		RelativeLayout rightLayout = (RelativeLayout) contentLayout
				.findViewById(R.id.plat_scrollRight);
		int imageWith = getResources()
				.getDimensionPixelSize(R.dimen.zbb_play_image_width);
		int imageHeight = getResources().getDimensionPixelSize(
				R.dimen.zbb_play_image_height);
		int scrollBtnWidth = getResources().getDimensionPixelSize(
				R.dimen.zbb_scroll_button_width);
		int scrollImgWidth = getResources().getDimensionPixelSize(
				R.dimen.zbb_scroll_image_width);
		int maxNum = screenWidth / imageWith;
		if (maxNum < maxVisible) {
			maxVisible = maxNum;
		}
		// 查找内容容器
		RelativeLayout platRelativeLayout = (RelativeLayout) contentLayout
				.findViewById(R.id.plat_scrollLeft_relative_layout);

		// More tiles than fit: a viewport of maxVisible tiles is framed by two arrow buttons, and
		// the whole group is centred. Example: screen 1920, image 400 and button 80 give padding
		// (1920 - (1600 + 160)) / 2 = 80 on each side.
		if (itemCount > maxVisible) {// 如果面板超出了最大数目之后
			int contentWidth = screenWidth
					- ((maxVisible * imageWith + +scrollBtnWidth * 2));
			int padding = contentWidth / 2;
			int scrollContentWidth = maxVisible * imageWith;
			platRelativeLayout.setPadding(padding, 0, padding, 0);
			LayoutParams leftParas = new LayoutParams(scrollBtnWidth,
					imageHeight);
			leftParas.setMargins(0, 0, 0, 0);
			leftLayout.setLayoutParams(leftParas);
			LayoutParams rightParas = new LayoutParams(scrollBtnWidth,
					imageHeight);
			// The right button sits just past the left button plus the viewport width.
			rightParas.setMargins(maxVisible * imageWith + scrollBtnWidth, 0,
					0, 0);
			rightLayout.setLayoutParams(rightParas);
			// 元素框
			LayoutParams leftImageParas = new LayoutParams(scrollImgWidth,
					imageHeight);
			leftImageParas.setMargins(0, (imageHeight / 2), 0, 0);
			leftImage.setLayoutParams(leftImageParas);
			LayoutParams rightImageParas = new LayoutParams(scrollImgWidth,
					imageHeight);
			// Pushes the right arrow image to the right edge of its button; both arrow images sit
			// half an image height down.
			rightImageParas.setMargins((scrollBtnWidth - scrollImgWidth),
					imageHeight / 2, 0, 0);
			rightImage.setLayoutParams(rightImageParas);
			// scroll 的布局
			SmoothHorizontalScrollView scroll = (SmoothHorizontalScrollView) contentLayout
					.findViewById(R.id.plat_scroll_view);
			LayoutParams scrollParas = new LayoutParams(scrollContentWidth,
					screenHeight);
			scrollParas.setMargins(scrollBtnWidth, 0, 0, 0);
			scroll.setLayoutParams(scrollParas);
			rightImage.setVisibility(View.VISIBLE);
		} else {

			// Everything fits, so the tiles are centred with equal side padding; e.g. 3 tiles of
			// 400 on a 1920 screen give (1920 - 1200) / 2 = 360.
			int padding = (screenWidth - (imageWith * itemCount)) / 2;
			platRelativeLayout.setPadding(padding, 0, padding, 0);
		}
		MainLayout mainLayout = (MainLayout) contentLayout
				.findViewById(R.id.plat_content_layout);
		int leftMargin = 0;
		// Tiles are placed edge to edge, each one image width further right, all a third of the
		// image height down.
		int topMargin = imageHeight / 3;
		for (int i = 0; i < itemViews.size(); i++) {
			LinearLayout layout = itemViews.get(i);
			LayoutParams itemParas = new LayoutParams(imageWith, imageHeight);
			// 设置itme的间距
			itemParas.setMargins(leftMargin, topMargin, 0, 0);
			leftMargin += imageWith;
			layout.setLayoutParams(itemParas);
			layout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v,
						@SuppressWarnings("unused") MotionEvent event) {
					// Touch only records the index and returns false so normal touch handling
					// still runs.
					curFocus = itemViews.indexOf(v);
					return false;
				}
			});

			layout.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Every case returns false, so the framework's own focus navigation still runs
					// after this listener.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						// Left is acted on here only while curFocus is 1 to maxVisible - 1 (see
						// isIndexOutOfRange); at 0, or from maxVisible up, this listener leaves
						// the key to default handling.
						case KeyEvent.KEYCODE_DPAD_LEFT:
							// 判断当前脚标是否超出最大size了
							if (isIndexOutOfRange(curFocus)) {
							} else {
								// 如果不再范围之内选择焦点
								if (selectIndex(curFocus - 1)) {
									itemViews.get(curFocus).requestFocus();
								}
							}
							break;
						// Right is skipped on the last tile; otherwise selectIndex moves curFocus
						// one step and that tile requests focus.
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							// 判断当前脚标是否超出最大size了
							if (curFocus + 1 > itemCount - 1) {
							} else {
								// 如果不再范围之内选择焦点
								if (selectIndex(curFocus + 1)) {
									itemViews.get(curFocus).requestFocus();
								}
							}
							break;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							break;
						case KeyEvent.KEYCODE_DPAD_UP:
							break;
						case KeyEvent.KEYCODE_ENTER:
							// Enter cancels the pending auto-play before playing, so the timer
							// does not launch a tile again later.
							handler.removeMessages(1);
							playItem(curFocus);
							break;
						case KeyEvent.KEYCODE_DPAD_CENTER:

							break;
						default:
							break;
						}
					}
					return false;
				}
			});

			mainLayout.addView(layout);
		}
		// 给MainLayout容器设置监听
		mainLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(
				new OnGlobalFocusChangeListener() {
					@Override
					public void onGlobalFocusChanged(View oldFocus,
							View newFocus) {
						try {

							// Treats a view whose id is between 1 and itemViews.size() as the tile
							// at index id - 1, and looks up its text view by the id index * 4 + 6.
							if ((oldFocus != null) && (newFocus != null)) {

								// When the old and new ids fall in different pages of maxVisible
								// tiles, the old tile gets the zbb_plat_item_touming background,
								// otherwise a transparent colour; e.g. with maxVisible 4, ids 4
								// and 5 give page starts 0 and 4.
								if ((oldFocus.getId() > 0)
										&& (oldFocus.getId() <= itemViews.size())) {
									/***
									 * 当失去焦点的时候的时候
									 */
									if (((oldFocus.getId() - 1)/maxVisible*maxVisible)!=((newFocus.getId() - 1)/maxVisible*maxVisible)) {
										oldFocus.setBackgroundResource(R.drawable.zbb_plat_item_touming);
									}else {
										((LinearLayout) oldFocus).setBackgroundColor(Color.TRANSPARENT);
									}
									TextView textView = (TextView) oldFocus
											.findViewById((oldFocus.getId() - 1) * 4 + 6);
									textView.setVisibility(View.GONE);
								}

								if ((newFocus.getId() > 0)
										&& (newFocus.getId() <= itemViews.size())) {
									((LinearLayout) newFocus)
											.setBackgroundResource(R.drawable.zbb_plat_item_ls);
									/**
									 * 滚动显示
									 */
									int idCount = newFocus.getId() - 1;
									// Once the focused index passes the first page, the viewport
									// scrolls so that tile is the rightmost visible one: index 5
									// with maxVisible 4 scrolls by 2 image widths, showing tiles 2
									// to 5.
									if (idCount >= maxVisible) {
										contentLayout.findViewById(R.id.plat_scroll_view)
												.scrollTo(
														(idCount - maxVisible + 1)
																* (getResources()
																		.getDimensionPixelSize(
																				R.dimen.zbb_play_image_width)),
														0);
									}
									TextView textView = (TextView) newFocus
											.findViewById(idCount * 4 + 6);
									textView.setVisibility(View.VISIBLE);
								}
							}
						} catch (OutOfMemoryError oml) {
							// An OutOfMemoryError while changing backgrounds is caught here and
							// only reported by a toast.
							Toast.makeText(getApplicationContext(),
									"ListView focus change error",
									Toast.LENGTH_LONG).show();

						}
					}
				});
	}

	/**
	 * Stores the focused tile index so onCreate and onRestoreInstanceState can bring it back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState == null) {
			outState = new Bundle();
		}
		outState.putInt("curfocus", curFocus);
		Log.e("focus", "onSaveInstanceState" + curFocus);
	}

	@Override
	public void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		curFocus = outState.getInt("curfocus");
		Log.e("focus", "onRestoreInstanceState+IntTest=" + curFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/*************************************
	 * 定时播放
	 ************************************/
	private synchronized void playItem(int index) {
		// Runs from the Enter key and from the handler timer. It first records curFocus and writes
		// the play list, 1-based play index, type 1 and analytics key into AppConfig, before
		// anything is launched.
		try {
			curFocus = index;
			AppConfig.getInstance().setPlayList(items);
			AppConfig.getInstance().setPlayIndex(positions.get(index));
			AppConfig.getInstance().setExtraList((JSONArray) null);
			AppConfig.getInstance().setPlayType(1);
			AppConfig.getInstance().setUmengKey(umengKey);
			// positions is 1-based, so minus one gives the entry in items whose name is published
			// through PlayInfo.
			PlayInfo.setName(items.getJSONObject(positions.get(index) - 1).getString("name"));
			// An empty url, or any exception such as an index with no tile, ends in the same toast
			// instead of a launch.
			if (!(urls.get(index).toString().isEmpty())) {
				// With a url present, the caller "cls" is set and AppConfig is saved before
				// launching. A plat value containing "_cj" opens the url through PackageUtils; any
				// other goes to HomeActivityLow or HomeActivity, chosen by
				// AppExitHelper.isLowPerformance, with the AppConfig title and the url as extras.
				AppExitHelper.setCaller("cls");
				AppConfig.getInstance().save();
				// 判断是否是跳转到其他的页面进行现实
				if (platNames.get(index).indexOf("_cj") < 0) {
					Intent intent;
					if (AppExitHelper.isLowPerformance()) {
						intent = new Intent(Cls_zbb_PlatActivity.this,
								HomeActivityLow.class);
					} else {
						intent = new Intent(Cls_zbb_PlatActivity.this,
								HomeActivity.class);
					}
					String title = AppConfig.getInstance().getTitle();
					intent.putExtra("title", title);
					intent.putExtra("url", urls.get(index).toString());
					startActivity(intent);
					AppLog.info("plat Activity----ok event, "
							+ urls.get(index).toString());
				} else {
					PackageUtils.open(Cls_zbb_PlatActivity.this,
							urls.get(index));
				}
			} else {
				Toast.makeText(Cls_zbb_PlatActivity.this, "暂无视频直播源",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(Cls_zbb_PlatActivity.this, "暂无视频直播源",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clamps the target into 0..itemCount-1, stores it in curFocus and returns true only when no
	 * clamping was needed; e.g. with 5 tiles, target 5 sets curFocus to 4 and returns false.
	 */
	final boolean selectIndex(int target) {
		if (target > itemCount - 1) {
			curFocus = itemCount - 1;
			return false;
		} else if (target < 0) {
			curFocus = 0;
			return false;
		} else {
			curFocus = target;
			return true;
		}
	}

	/**
	 * True for 0 or less and for maxVisible or more, so with maxVisible 4 only indexes 1 to 3
	 * count as in range.
	 */
	final boolean isIndexOutOfRange(int target) {
		return (target >= maxVisible) || (target <= 0);
	}

	@Override
	protected void onResume() {
		// Landscape is requested on each resume where it is not already set, before the analytics
		// call.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (OutOfMemoryError oml) {
			AppConfig.getInstance().lowMemory = true;
			oml.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try {
			MobclickAgent.onPause(this);
		} catch (OutOfMemoryError oml) {
			AppConfig.getInstance().lowMemory = true;
			oml.printStackTrace();
		}
		super.onPause();
	}

	/**
	 *
	 *拷贝json
	 * */
	@SuppressWarnings("unchecked")
	private static void copyJson(JSONObject fromObj, JSONObject toObj) {
		// Copies every top-level key of fromObj into toObj, collecting the keys before writing.
		// Each value goes through getString, so the copy holds string values. An exception stops
		// copying at that key and leaves a partial copy.
		Iterator<String> jsonIt;
		List<String> keyList;
		try {
			jsonIt = fromObj.keys();
			keyList = new ArrayList<String>();
			while (jsonIt.hasNext()) {
				keyList.add(jsonIt.next().toString());
			}
			for (int j = 0; j < keyList.size(); j++) {
				toObj.put(keyList.get(j),
						fromObj.getString(keyList.get(j)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  绑定数据显示
	 * */
	private void bindPlatList() {
		// Chooses between per-entry and per-group tiles, then focuses the restored or initial tile
		// and gives its item_plat_layout child the zbb_play_collect_name background. Any
		// exception, including a missing key or an empty list, marks PlatData as failed to load
		// and shows a toast.
		TextView platTextView = (TextView) contentLayout
				.findViewById(R.id.plat_name);
		platTextView.setText(platName);
		try {
			String first = platKeys.get(0);
			// One key whose array holds several entries is shown entry by entry; otherwise each
			// key becomes one tile. At this point itemCount is still the key count from onCreate.
			int group = platMap.get(first).length();
			// 当加载的结果值时1并且map里面获取的内容大于1的时候
			if ((itemCount == 1) && (group > 1)) {
				addPlatItems(platMap.get(first));
			} else {
				addPlatGroups(platMap, platKeys);
			}
			//获取焦点
			if (itemCount >= curFocus) {
				itemViews.get(curFocus).requestFocus();
				itemViews.get(curFocus).findViewById(R.id.item_plat_layout).setBackgroundResource(R.drawable.zbb_play_collect_name);
			}
		} catch (Exception e) {
			PlatData.getInstance().setLoadFailed(true);
			Toast.makeText(getApplicationContext(), "链接有问题！请返回",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds one or two tiles for each entry of a single group and sets itemCount to the number of
	 * tiles made. An exception stops the loop and keeps what was already added.
	 */
	private void addPlatItems(JSONArray array) {
		try {
			if (items == null) {
				items = new JSONArray();
			}
			View layout;
			int total = array.length();
			String mUrl = "";
			String quanUrl = "";
			// Mode 3 example: entry A with url_h and url_r and entry B with only url_r give tiles
			// A[集锦] at 1, A[全场] at 2 and B[全场] at 3, and items A-集锦, A-全场, B-全场. idx and item rise
			// together, so each position is its copy's index plus one.
			if (mode == 3) {
				JSONObject obj = null;
				int idx = 0;
				int item = 0;
				for (int i = 0; i < total; i++) {
					obj = array.getJSONObject(i);
					if (obj.has("url_h")) {
						mUrl = obj.getString("url_h");
					} else {
						mUrl = "";
					}
					if (obj.has("url_r")) {
						quanUrl = obj.getString("url_r");
					} else {
						quanUrl = "";
					}

					if (!(mUrl.isEmpty())) {
						layout = View.inflate(Cls_zbb_PlatActivity.this,
								R.layout.zbb_item_plat, null);
						itemViews.add((LinearLayout) layout);
						bindItemView(layout, obj, 0, "[集锦]");
						item++;
						urls.add(mUrl);
						platNames.add(obj.getString("plat"));
						positions.add(item);
						// The entry is copied so the highlight and full-match items can carry
						// different names and urls without changing the source object.
						JSONObject temp_obj_one = new JSONObject();
						copyJson(obj, temp_obj_one);
						items.put(temp_obj_one);
						String name_one = obj.getString("name"); // 获取json
						items.getJSONObject(idx).put("name",
								name_one + "-集锦");// 给json赋值
						items.getJSONObject(idx).put("url", mUrl);
						idx++;
					}

					if (!(quanUrl.isEmpty())) {
						layout = View.inflate(Cls_zbb_PlatActivity.this,
								R.layout.zbb_item_plat, null);
						itemViews.add((LinearLayout) layout);
						bindItemView(layout, obj, 0, "[全场]");
						item++;
						urls.add(quanUrl);
						platNames.add(obj.getString("plat"));
						positions.add(item);
						JSONObject temp_obj_two = new JSONObject();
						copyJson(obj, temp_obj_two);
						items.put(temp_obj_two);
						items.getJSONObject(idx).put("url", quanUrl);
						String name_two = obj.getString("name"); // 获取json
						items.getJSONObject(idx).put("name",
								name_two + "-全场");// 给json赋值
						idx++;
					}
				}
				itemCount = item;
			} else {
				// Other modes: every entry is appended to items, with or without url_r, but only
				// entries with url_r get a tile, at position items.length() + 1 taken before the
				// append. Example: A without url_r and B with it give items A, B and one tile at
				// position 2.
				JSONObject obj = null;
				int item = 0;
				for (int i = 0; i < total; i++) {
					obj = array.getJSONObject(i);
					if (obj.has("url_r")) {
						quanUrl = obj.getString("url_r");
					} else {
						quanUrl = "";
					}
					if (!(quanUrl.isEmpty())) {
						layout = View.inflate(Cls_zbb_PlatActivity.this,
								R.layout.zbb_item_plat, null);
						itemViews.add((LinearLayout) layout);
						item++;
						bindItemView(layout, obj, 0, "");
						urls.add(quanUrl);
						platNames.add(obj.getString("plat"));
						positions.add(items.length() + 1);
					}
					// Writes url into the entry object taken from the array itself, not a copy, so
					// the change is also seen through platMap.
					obj.put("url", quanUrl);
					items.put(obj);
				}
				itemCount = item;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds tiles for each group from its first entry while appending every entry of the group to
	 * items. item tracks the 1-based index in items where the current group starts. The local
	 * itemCount is the key count; the field is set to the tile count at the end.
	 */
	private void addPlatGroups(TreeMap<String, JSONArray> map, ArrayList<String> keys) {
		try {
			if (items == null) {
				items = new JSONArray();
			}
			View view = null;
			int idx = 0;
			int item = 1;
			int viewCount = 0;
			int itemCount = keys.size();
			for (int i = 0; i < itemCount; i++) {
				JSONArray array = map.get(keys.get(i));
				int groupCount = array.length();
				JSONObject obj = null;
				if (mode == 3) {
					String mUrl;
					String quanUrl;
					obj = array.getJSONObject(0);
					if (obj.has("url_h")) {
						mUrl = obj.getString("url_h");
					} else {
						mUrl = "";
					}
					if (obj.has("url_r")) {
						quanUrl = obj.getString("url_r");
					} else {
						quanUrl = "";
					}

					// A group whose first entry has neither url is skipped: no tiles, no items,
					// and item does not advance.
					if (!(mUrl.isEmpty() && quanUrl.isEmpty())) {
						int temp_count = 0;
						// temp_count counts the items this group adds, one for each non-empty url
						// across all of its entries.
						for (int j = 0; j < groupCount; j++) {
							// Reads "url_h" and "url_r" from each entry; a missing key reads
							// as empty.
							String mUrl_s = array.getJSONObject(j).optString("url_h");
							String quanUrl_s = array.getJSONObject(j).optString("url_r");
							if (!(mUrl_s.isEmpty())) {
								JSONObject temp_obj_one = new JSONObject();
								copyJson(array.getJSONObject(j), temp_obj_one);
								items.put(temp_obj_one);
								String name_one = array.getJSONObject(j)
										.getString("name"); // 获取json
								items.getJSONObject(idx).put("name",
										name_one + "-集锦");// 给json赋值
								items.getJSONObject(idx).put("url", mUrl_s);
								idx++;
								temp_count = temp_count + 1;

							}
							if (!(quanUrl_s.isEmpty())) {
								JSONObject temp_obj_two = new JSONObject();
								copyJson(array.getJSONObject(j), temp_obj_two);
								items.put(temp_obj_two);
								String name_two = array.getJSONObject(j)
										.getString("name"); // 获取json
								items.getJSONObject(idx).put("name",
										name_two + "-全场");// 给json赋值
								items.getJSONObject(idx).put("url", quanUrl_s);
								idx++;
								temp_count = temp_count + 1;

							}
						}

						// Together the two tile branches advance item by temp_count; the highlight
						// tile steps by 1 so the full-match tile points at the next copy. Example:
						// E1 with both urls and E2 with url_r give temp_count 3; starting at 1,
						// the highlight tile gets 1, the full-match tile 2, and item ends at 4.
						if (!(mUrl.isEmpty())) {
							view = View.inflate(Cls_zbb_PlatActivity.this,
									R.layout.zbb_item_plat, null);
							itemViews.add((LinearLayout) view);
							bindItemView(view, obj, 1, "[集锦]");
							viewCount++;
							urls.add(mUrl);
							platNames.add(obj.getString("plat"));
							positions.add(item);
							if (quanUrl.isEmpty()) {
								item = item + temp_count;

							} else {
								item = item + 1;
							}

						}
						if (!(quanUrl.isEmpty())) {
							view = View.inflate(Cls_zbb_PlatActivity.this,
									R.layout.zbb_item_plat, null);
							itemViews.add((LinearLayout) view);
							bindItemView(view, obj, 1, "[全场]");
							viewCount++;
							urls.add(quanUrl);
							platNames.add(obj.getString("plat"));
							positions.add(item);
							if (mUrl.isEmpty()) {
								item = item + (temp_count);

							} else {
								item = item + (temp_count - 1);

							}

						}

					}

				} else {
					String quanUrl;
					// Other modes: one tile per group uses the first entry's url_r, which may be
					// empty and then only gives a toast in playItem. Its position is the group's
					// first entry, and item moves past all groupCount entries.
					obj = array.getJSONObject(0);
					if (obj.has("url_r")) {
						quanUrl = obj.getString("url_r");
					} else {
						quanUrl = "";
					}
					view = View.inflate(Cls_zbb_PlatActivity.this,
							R.layout.zbb_item_plat, null);
					itemViews.add((LinearLayout) view);
					bindItemView(view, obj, 1, "");
					viewCount++;
					urls.add(quanUrl);
					platNames.add(obj.getString("plat"));
					positions.add(item);
					item = item + groupCount;
					for (int j = 0; j < groupCount; j++) {
						obj = array.getJSONObject(j);
						if (obj.has("url_r")) {
							quanUrl = obj.getString("url_r");
						} else {
							quanUrl = "";
						}
						// As in addPlatItems, url is written into the shared entry objects before
						// they are appended.
						obj.put("url", quanUrl);
						items.put(obj);
					}
				}
			}
			this.itemCount = viewCount;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * res 0 shows the name text. Any other res tries the drawable named zbb_ plus the entry's res
	 * value and shows it as a logo without the name. getString throws for a missing name, comment,
	 * note or res, which ends the caller's loop through its catch.
	 */
	private void bindItemView(View view, JSONObject obj, int res, String isCollect) throws JSONException {

		if (res == 0) {
			TextView nameTextView = (TextView) view
					.findViewById(R.id.itemtext_name);
			nameTextView.setText(obj.getString("name"));
			TextView commentTextView = (TextView) view
					.findViewById(R.id.itemtext_comment);
			commentTextView.setText(obj.getString("comment"));
			TextView type = (TextView) view.findViewById(R.id.itemtext_type);
			type.setText(isCollect);
			TextView note = (TextView) view.findViewById(R.id.itemtext_note);
			String note_str = obj.getString("note");

			note.setText(note_str);
			nameTextView.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		} else {
			String logo = "zbb_" + obj.getString("res");

			// getIdentifier returns 0 when no drawable of that name exists, and that case falls
			// back to the text-only layout.
			int resource = getResources().getIdentifier(logo, "drawable",
					getPackageName());

			if (resource != 0) {
				SimpleDraweeView logoImageView = (SimpleDraweeView) view
						.findViewById(R.id.itemimage_logo);
				ImageLoader.load(resource, logoImageView);
				TextView commentTextView = (TextView) view
						.findViewById(R.id.itemtext_comment);
				commentTextView.setText(obj.getString("comment"));
				TextView type = (TextView) view
						.findViewById(R.id.itemtext_type);
				type.setText(isCollect);
				TextView note = (TextView) view
						.findViewById(R.id.itemtext_note);
				String note_str = obj.getString("note");

				note.setText(note_str);
				logoImageView.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
			} else {
				bindItemView(view, obj, 0, isCollect);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Drops the pending auto-play message so playItem cannot run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
