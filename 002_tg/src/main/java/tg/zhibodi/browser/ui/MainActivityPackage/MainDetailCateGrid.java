/*
 * Builds the home page's category grid and the row of three shortcut buttons under it, and routes
 * remote-control keys and OK presses from both to other screens. The caller sets layoutConfig,
 * mainObject and items before init. init prefixes the item image paths with the object's URL,
 * sizes the grid, then places the settings, feedback and WeChat-projection buttons right to left
 * beneath it. refresh repeats the item preparation and button placement for new data. The grid's
 * up key hands focus outward through callback.scrollTo, while up or left on the buttons gives
 * focus back to the grid.
 */
package tg.zhibodi.browser.ui.MainActivityPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget.crypto.AppLauncher;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame_Sroller;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.compoment.TVGridView;
import com.open.tv_widget3.config.GridConfig;
import com.open.tv_widget3.config.ScreenScaler;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MainObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreItemObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_BaseMatchActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_FeedbaseActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_MoreActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_NewMatchActivity;
import tg.zhibodi.browser.ui.newactivity.Cls_Settings;
import tg.zhibodi.browser.ui.newactivity.Cls_Zbb_MatchInfoActivity;
import tg.zhibodi.browser.ui.newactivity.PushBindActivity;
import tg.zhibodi.browser.ui.newactivity.SearchExtentActivity;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class MainDetailCateGrid {
	public Context context = null;
	/**
	 * Receives upward focus hand-offs from the grid's first row; when null, the up key is still
	 * consumed but focus does not move.
	 */
	public MainPageController callback = null;

	public static String tagName = "Main_DetailCate_GridView";

	private TVGridView gridView;
	public GridConfig layoutConfig = null;
	private BaseTVPagerViewFrame_Sroller frameView = null;

	private GridIconAdapter shortcutAdapter = null;

	public MainObject mainObject = null;
	/**
	 * Shared with the grid adapter; prepareItems rewrites each item's image fields in place.
	 */
	public List<MoreItemObject> items = null;
	public int itemCount = 0;
	/**
	 * Filled by init with the settings, feedback and WeChat button ids, in that order.
	 */
	public ArrayList<Integer> focusIds=new ArrayList<>();
	/**
	 * Each ShortcutKeyListener constructor adds one to this count; the count decides which button
	 * index gets the left-key rule.
	 */
	private int buttonCount  =0;

	public void setMainObject(MainObject mainObject) {
		this.mainObject = mainObject;
	}

	public void setItems(List<MoreItemObject> items) {
		this.items = items;
	}

	/**
	 * layoutConfig, items and mainObject must already be set, because prepareItems and the layout
	 * math read them; prepareItems always returns true, so initLayout always runs with column
	 * index 3.
	 */
	public void init(Context context) {
		this.context = context;
		if (prepareItems()) {
			initLayout(3);
		}
		// The context must be an Activity for this cast.
		ScreenScaler scaler = ScreenScaler.getInstance((Activity) context);
		//首页底部快捷方式
		int shortcutHeight = scaler.scaleHeight(70);
		int layoutStartX = layoutConfig.offsetX;
		int layoutEndX = layoutStartX + layoutConfig.contentWidth;
		// Buttons sit 35 scaled pixels below the bottom of the grid's content area.
		int shortcutTopY = layoutConfig.offsetY + layoutConfig.contentHeight + scaler.scaleHeight(35);
		FrameLayout.LayoutParams shortcutParams;
		//设置按钮
		SimpleDraweeView shezhiButton = (SimpleDraweeView) frameView.findViewById(R.id.ui2_shezhi);
		int sizeShortcut = scaler.scaleWidth(160);
		shortcutParams=new FrameLayout.LayoutParams(sizeShortcut,shortcutHeight);
		// Buttons are laid out right to left from the grid's right edge. Example: offsetX 40 and
		// contentWidth 1200 give layoutEndX 1240, so settings starts at 1080, feedback at 920 and
		// WeChat at 720, with widths 160, 160 and 200 in scaled units.
		shortcutParams.setMargins(layoutEndX-sizeShortcut, shortcutTopY, 0, 0);
		shezhiButton.setLayoutParams(shortcutParams);
		shezhiButton.setOnClickListener(new ShortcutClickListener(0));
		shezhiButton.setOnKeyListener(new ShortcutKeyListener(0));
		shezhiButton.setNextFocusUpId(R.id.mainTVPageGridView);
		focusIds.add(shezhiButton.getId());
		// Moves the right edge past the settings button so the next button sits to its left.
		layoutEndX=layoutEndX-sizeShortcut;
		ImageLoader.loadResourceResized(R.drawable.ui2_sz,scaler.scaleWidth(160),scaler.scaleHeight(70),shezhiButton);
		// A 3-pixel border in the setblueborder colour marks focus and is set to 0 on blur; the
		// other two buttons use the same listener. It edits the RoundingParams already on the
		// view's hierarchy.
		shezhiButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					RoundingParams rp = ((SimpleDraweeView) v).getHierarchy().getRoundingParams();
					rp.setBorder(MainDetailCateGrid.this.context.getResources().getColor(R.color.setblueborder), 3f);
					((SimpleDraweeView) v).getHierarchy().setRoundingParams(rp);
				}else {
					RoundingParams rp = ((SimpleDraweeView) v).getHierarchy().getRoundingParams();
					rp.setBorder(MainDetailCateGrid.this.context.getResources().getColor(R.color.setblueborder), 0f);
					((SimpleDraweeView) v).getHierarchy().setRoundingParams(rp);
				}
			}
		});

		//反馈按钮
		SimpleDraweeView fankuiButton = (SimpleDraweeView) frameView.findViewById(R.id.ui2_fankui);
		int sizeShortcut2 = scaler.scaleWidth(160);
		shortcutParams=new FrameLayout.LayoutParams(sizeShortcut2,shortcutHeight);
		// layoutEndX already excludes the settings button, so feedback ends where settings begins.
		shortcutParams.setMargins(layoutEndX-sizeShortcut2, shortcutTopY, 0, 0);
		fankuiButton.setLayoutParams(shortcutParams);
		fankuiButton.setOnClickListener(new ShortcutClickListener(1));
		fankuiButton.setOnKeyListener(new ShortcutKeyListener(1));
		focusIds.add(fankuiButton.getId());
		ImageLoader.loadResourceResized(R.drawable.ui2_fk,scaler.scaleWidth(160),scaler.scaleHeight(70),fankuiButton);
		fankuiButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					RoundingParams rp = ((SimpleDraweeView) v).getHierarchy().getRoundingParams();
					rp.setBorder(MainDetailCateGrid.this.context.getResources().getColor(R.color.setblueborder), 3f);
					((SimpleDraweeView) v).getHierarchy().setRoundingParams(rp);
				}else {
					RoundingParams rp = ((SimpleDraweeView) v).getHierarchy().getRoundingParams();
					rp.setBorder(MainDetailCateGrid.this.context.getResources().getColor(R.color.setblueborder), 0f);
					((SimpleDraweeView) v).getHierarchy().setRoundingParams(rp);
				}
			}
		});

		//微信投影
		SimpleDraweeView wxtpButton = (SimpleDraweeView) frameView.findViewById(R.id.ui2_weixintouying);
		int sizeShortcut3 = scaler.scaleWidth(200);
		shortcutParams=new FrameLayout.LayoutParams(sizeShortcut3,shortcutHeight);
		// layoutEndX was not moved past feedback, so both widths are subtracted here to put this
		// button left of feedback.
		shortcutParams.setMargins(layoutEndX-sizeShortcut2-sizeShortcut3, shortcutTopY, 0, 0);
		wxtpButton.setLayoutParams(shortcutParams);
		wxtpButton.setOnClickListener(new ShortcutClickListener(2));
		wxtpButton.setOnKeyListener(new ShortcutKeyListener(2));
		wxtpButton.setNextFocusUpId(R.id.mainTVPageGridView);
		focusIds.add(wxtpButton.getId());
		ImageLoader.loadResourceResized(R.drawable.ui2_wxtp,scaler.scaleWidth(200),scaler.scaleHeight(70),wxtpButton);
		wxtpButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					RoundingParams rp = ((SimpleDraweeView) v).getHierarchy().getRoundingParams();
					rp.setBorder(MainDetailCateGrid.this.context.getResources().getColor(R.color.setblueborder), 3f);
					((SimpleDraweeView) v).getHierarchy().setRoundingParams(rp);
				}else {
					RoundingParams rp = ((SimpleDraweeView) v).getHierarchy().getRoundingParams();
					rp.setBorder(MainDetailCateGrid.this.context.getResources().getColor(R.color.setblueborder), 0f);
					((SimpleDraweeView) v).getHierarchy().setRoundingParams(rp);
				}
			}
		});
	}

	/**
	 * Prefixes each item's img and img_up with mainObject's URL, editing the items in place. It
	 * sets the grid to one row per eight items, rounded up: 10 items give 2 rows and 0 items give
	 * 0. It always returns true.
	 */
	private boolean prepareItems() {
		itemCount = items.size();
		for (int i=0;i<itemCount;i++){
			items.get(i).setImg(mainObject.getURL()+items.get(i).getImg());
			items.get(i).setImg_up(mainObject.getURL()+items.get(i).getImg_up());
		}
		layoutConfig.rowCount = (int) Math.ceil(itemCount / 8.0f);
		return true;
	}

	/**
	 * Stores the new data. Once initLayout has created the grid, it also prepares the items again,
	 * hands them to the adapter and places the three buttons again; before that it only stores.
	 * Any exception is caught and dropped, so the layout stays wherever it had got to.
	 */
	public void refresh(MainObject mainObject, List<MoreItemObject> items,boolean showShortcut) {
		try{
		this.mainObject = mainObject;
		this.items = items;
			if (gridView != null) {
				if (prepareItems()) {
					if (shortcutAdapter!=null){
						shortcutAdapter.setItems(items);
					}
					ScreenScaler scaler = ScreenScaler.getInstance((Activity) context);
					int layoutEndX = layoutConfig.offsetX + layoutConfig.contentWidth;
					int shortcutTopY = layoutConfig.offsetY + layoutConfig.contentHeight + scaler.scaleHeight(35);
					FrameLayout.LayoutParams shortcutParams;
					SimpleDraweeView shortcutView = (SimpleDraweeView) frameView.findViewById(R.id.ui2_shezhi);
					shortcutParams = (FrameLayout.LayoutParams) shortcutView.getLayoutParams();
					// A view without layout params keeps its place and does not move the running
					// edge for the buttons after it.
					if (shortcutParams != null) {
						int width = scaler.scaleWidth(160);
						// Each button's width is subtracted from the running right edge before it
						// is placed, which gives the same positions that init computes.
						layoutEndX -= width;
						shortcutParams.setMargins(layoutEndX, shortcutTopY, 0, 0);
						shortcutView.setLayoutParams(shortcutParams);
					}
					shortcutView = (SimpleDraweeView) frameView.findViewById(R.id.ui2_fankui);
					shortcutParams = (FrameLayout.LayoutParams) shortcutView.getLayoutParams();
					if (shortcutParams != null) {
						int width = scaler.scaleWidth(160);
						layoutEndX -= width;
						shortcutParams.setMargins(layoutEndX, shortcutTopY, 0, 0);
						shortcutView.setLayoutParams(shortcutParams);
					}
					shortcutView = (SimpleDraweeView) frameView.findViewById(R.id.ui2_weixintouying);
					shortcutParams = (FrameLayout.LayoutParams) shortcutView.getLayoutParams();
					if (shortcutParams != null) {
						int width = scaler.scaleWidth(200);
						layoutEndX -= width;
						shortcutParams.setMargins(layoutEndX, shortcutTopY, 0, 0);
						shortcutView.setLayoutParams(shortcutParams);
					}
				}
			}
		}catch (Exception e){
		}
	}


	/**
	 * Requires init to have created the grid; selects its first item.
	 */
	public void resetFocus() {
		gridView.selectPosition(0);
	}

	/**
	 * Binds gridView and frameView from layoutConfig.frame, spreads the columns across the frame
	 * width, then attaches the adapter and the key listener.
	 */
	private void initLayout(int columnIndex) {
		gridView = (TVGridView) layoutConfig.frame
				.findViewById(R.id.mainTVPageGridView);

		frameView = (BaseTVPagerViewFrame_Sroller) layoutConfig.frame;
		// 设置焦点状态
		layoutConfig.setFocusState(columnIndex, 0, 0);
		int calcSpace = layoutConfig.frame.positioner.width
				- layoutConfig.horizontalSpacing * 2;
		calcSpace -= (layoutConfig.itemWidth * layoutConfig.columnCount);
		// 计算列间距
		layoutConfig.horizontalSpacing = calcSpace / (layoutConfig.columnCount - 1);
		shortcutAdapter = new GridIconAdapter(context, items, layoutConfig.itemWidth, layoutConfig.itemHeight);
		gridView.setup(layoutConfig, shortcutAdapter);
		gridView.setTVOnKeyListener(new MainDetailKeyListener());
		// init passes 3, so only the branch that passes true runs from there.
		if (columnIndex == 0) {
			((BaseTVPagerViewFrame_Sroller) layoutConfig.frame)
					.setContentHeight(
							layoutConfig.contentHeight, false);
		} else {
			((BaseTVPagerViewFrame_Sroller) layoutConfig.frame)
					.setContentHeight(
							layoutConfig.contentHeight, true);
		}
	}

	/**
	 * 焦点跳转
	 *
	 * @param x
	 *            物品左边距离父级的位置
	 * @param y
	 *            物品上边边距离父级的位置
	 */
	public boolean scrollToIndex(int x, int y) {
		int startX = layoutConfig.offsetX;
		// Defaults to the last column, or to 0 when columnCount is 0 or less.
		int index = Math.max(0, layoutConfig.columnCount - 1);
		for (int i = 0; i < layoutConfig.columnCount; i++) {
			// A column is skipped while its right edge lies less than half an item width to the
			// right of x. Example: offsetX 0, itemWidth 200, spacing 40, x 250. Column 0 ends 50
			// left of x and is skipped. Column 1 ends at 440, 190 past x, so index is 1. If every
			// column is skipped, index stays at the last column.
			if ((startX + layoutConfig.itemWidth) - x < (layoutConfig.itemWidth / 2)) {
				startX += layoutConfig.itemWidth + layoutConfig.horizontalSpacing;
			} else {
				index = i;
				break;
			}
		}
		gridView.handleFocus(index);
		return true;
	}

	/**
	 * Each handler's return value is passed back to TVGridView unchanged.
	 */
	class MainDetailKeyListener implements TVKeyListener {
		@Override
		public boolean onKeyLeft(Object selectedPosition) {
			return gridView.isFirstColumn();
		}

		@Override
		public boolean onKeyRight(Object selectedPosition) {
			return gridView.isLastColumn();
		}

		@Override
		public boolean onKeyDown(Object selectedPosition) {
			// Leaving the last row clears the grid selection; false is returned in every case.
			if (gridView.isLastRow()) {
				gridView.clearSelection(null);
			}
			return false;
		}

		@Override
		public boolean onKeyUp(Object selectedPosition) {
			boolean ret = false;
			// On the first row the up key always returns true, whether or not a hand-off happens.
			if (gridView.isFirstRow()) {
				// 当前焦点在第一排，上键交给回调处理
				if (frameView != null) {
					if (frameView.isAtTop()) {
						if (callback != null) {
							// The selected state is a Pair whose first element is read as the
							// column index.
							Pair pair = (Pair) gridView.getSelectedState();
							int columnIndex = (Integer) pair.first;
							int startX = layoutConfig.offsetX;
							// Converts the selected column to its x span. Example: column 2,
							// offsetX 40, itemWidth 200 and spacing 20 give startX 480 and endX
							// 680.
							startX = startX + columnIndex * (layoutConfig.itemWidth + layoutConfig.horizontalSpacing);
							int endX = startX + layoutConfig.itemWidth;
							if (callback.scrollTo(startX, endX)) {
								// 成功跳转到Child后，清除当前组件的焦点位置
								gridView.clearSelection(3);
							}
						}
					}
				}
				ret = true;
			} else {
				ret = false;
			}
			return ret;
		}

		@Override
		public boolean onKeyOk(Object selectedPosition) {
			// selectedPosition's string form must parse as an int, and it indexes items directly.
			// A non-numeric value throws here, outside the try.
			int pos = Integer.parseInt(selectedPosition.toString());
			try {
				MoreItemObject item = items.get(pos);
				// The activity type picks the target: 1 and 2 open the base match screen with
				// types 3 and 4, 3 opens the more screen, 4 and 7 the new match screen, 5 a URL, 6
				// an open-platform launch, 8 match info, 10 search, 98 nothing, and any other type
				// shows a toast.
				switch (item.getActivitytype()) {
					case 1: {
						Intent intent = new Intent(context,
								ClsZbd_BaseMatchActivity.class);
						intent.putExtra("activitytype", "3");
						context.startActivity(intent);
						break;
					}
					case 2: {
						Intent intent = new Intent(context,
								ClsZbd_BaseMatchActivity.class);
						intent.putExtra("activitytype", "4");
						context.startActivity(intent);
						break;
					}
					case 3: {
						Intent intent = new Intent(context,
								ClsZbd_MoreActivity.class);
						intent.putExtra("activitytype", "2");
						context.startActivity(intent);

						break;
					}
					case 4: {
						Intent intent = new Intent(context,
								ClsZbd_NewMatchActivity.class);
						intent.putExtra("cateid", item.getCateid());
						intent.putExtra("focusinedex", "1");
						intent.putExtra("fristid", "-1");
						intent.putExtra("secondid", "-1");
						context.startActivity(intent);
						break;
					}
					case 5: {// 地址
						if (AppLauncher.isNotHttpUrl(item.getData1())){
							AppLauncher.openUrl((Activity) context,item.getData1());
						}else if (item.getData1().startsWith("http://")){
							BrowserUtils.openHomePage(context,item.getData1(),"",null,null);
						}

						break;
					}
					case 6: {
						OpenPlatInfo open = new OpenPlatInfo();
						open.launch((BaseActivity) context, "", 1, Integer.parseInt(item.getData1()),
								null);
						break;
					}
					case 7: {
						// data1 must hold exactly three ids separated by &, as in 12&3&4, read as
						// category, first and second id; any other count opens nothing.
						String[] ids = item.data1.split("&");
						if (ids != null && ids.length == 3) {
							Intent intent = new Intent(context,
									ClsZbd_NewMatchActivity.class);
							intent.putExtra("cateid", ids[0]);
							intent.putExtra("fristid", ids[1]);
							intent.putExtra("secondid", ids[2]);
							intent.putExtra("focusinedex", "2");
							context.startActivity(intent);
						}
						break;
					}
					case 8: {// 跳转对阵页面
						Intent intent = new Intent(context, Cls_Zbb_MatchInfoActivity.class);
						intent.putExtra("id", item.getData1());
						context.startActivity(intent);
						break;
					}
					case 10: {// 跳转搜索
						Intent intent = new Intent(context, SearchExtentActivity.class);
						context.startActivity(intent);
						break;
					}
					case 98: {
						break;
					}
					default: {
						Toast.makeText(context, "请升级后，使用该功能！！！", Toast.LENGTH_LONG).show();
						break;
					}

				}
				// Runs after the switch for every type but 3, including 98 and unknown types; an
				// exception inside the switch skips it.
				int activite_type = item.getActivitytype();
				if (activite_type != 3) {
					String tag = item.getName();
					Analytics.onEvent(context, "shouye_type", tag, "1");
				}
			} catch (Exception e) {

			}
			// Always false, whatever was opened.
			return false;
		}
	}

	/**
	 * Index 0 opens settings, 1 opens feedback and 2 opens WeChat projection; only 0 and 2 log an
	 * analytics event.
	 */
	private class ShortcutClickListener implements View.OnClickListener {
		private int index = 0;

		public ShortcutClickListener(int index){
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (index == 0) {
				Analytics.onEvent(context, "click_setting","设置", "1");
				Intent intent = new Intent(context, Cls_Settings.class);
				context.startActivity(intent);
			} else if (index == 1) {
				Intent intent = new Intent(context, ClsZbd_FeedbaseActivity.class);
				context.startActivity(intent);
			} else if (index == 2) {
				Analytics.onEvent(context, "click_weixin","微信投屏", "1");
				Intent intent = new Intent(context, PushBindActivity.class);
				intent.putExtra("title", "baidu");
				intent.putExtra("url", "11");
				// The push-bind screen is the only one of the three started with
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

    private class ShortcutKeyListener implements View.OnKeyListener {
		private int index = 0;
		public ShortcutKeyListener(int index){
			this.index = index;
			// After the three listeners of init buttonCount is 3, so the left-key rule below
			// applies to index 2, the leftmost button.
			buttonCount++;
		}
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean ret = false;
			// Only key-down events are handled; every other action returns false.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Up on any button gives focus back to the grid.
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					ret = gridView.handleFocus(null);
				} else if (index == buttonCount -1 &&keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					ret = gridView.handleFocus(null);
				}else if (index==0 &&keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					ret = true;
				}
			}
			return ret;
		}
	}

}
