/*
 * Builds and drives a popup menu on the right side of the player: a row of title tabs above a
 * scrolling list whose items are rebuilt for the focused or touched tab (source, quality, player
 * type or scale). showMenu posts to showHandler, which inflates the layout and shows the
 * PopupWindow, then hands off to focusHandler to wire the tabs and set initial focus. Each
 * show*Menu call appends new MenuItemView entries to scaleContainer and removes the older children
 * from the front. A pick by key or touch either runs handleMenuAction or updates the activity's
 * MediaList and calls playUrl.
 */
package tg.zhibodi.browser.player;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.open.tv_widget.crypto.AppLauncher;
import com.open.tv_widget.hDview.SmoothVorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.data.video.MediaList.QualityItem;
import tg.zhibodi.browser.data.video.MediaList.VideoListItem;
import tg.zhibodi.browser.utils.Logger2;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser2.R;

/**
 * 播放器菜单的包装类，负责段面板的显示隐藏以及各个菜单项的显示
 */
public class PlayerMenu {

    // 锚点视图
    public RelativeLayout anchorView = null;
    // 弹出菜单的视图
    private RelativeLayout menuView = null;
    // 弹出菜单对象
    public PopupWindow popupWindow;

    /**
     * Owner whose playerKernel, mediaHolder and selectedPlayer decide which items each list shows,
     * and which receives every menu pick.
     */
    private PlayerActivity activity;

    // 用于隐藏的handler
    Handler hideHandler = new Handler();
    // 未被使用的handler
    Handler secondHandler = new Handler();
    // 隐藏延时时间
    private final int hideDelayMs = 10000;

    /**
     * 混动滚动的子菜单容器
     **/
    public LinearLayout scaleContainer;// vertical 、root
    /**
     * 菜单行
     **/
    public LinearLayout topRow, bottomRow;// vertical

    // 滚动视图
    public SmoothVorizontalScrollView scrollView;

    // 菜单宽度
    private float menuDimen = 0.0f;
    // 菜单项的字体大小,大于标题字体大小
    private float itemTextSize = 0.0f;
    // 标题的字体大小
    private float titleTextSize = 0.0f;

    /**
     * Last TextView that gained focus, tracked by the global focus listener so its highlight can
     * be cleared when focus later arrives with no previous view.
     */
    public View focusedView;
    /**
     * Title tab whose list is currently shown; DPAD_RIGHT from a list item sends focus back here,
     * and a tab touch turns its text white before replacing it.
     */
    public TextView selectedView;
    /**
     * Number of items the last show*Menu call built; that call's trimming loop removes children
     * until only this many remain.
     */
    public int itemCount = 0;

    /**
     * Action codes for the scale list, matched by index to scaleLabels and decoded in
     * handleMenuAction: 274 sets scale mode 0, 273 sets scale mode 1, 286 calls showControls.
     */
    public int[] scaleActions = { 274, 273, 286 };

    // 播放器类型菜单
    public int[] subMenuActions = { 275, 276, 277 };
    /**
     * Action codes for the player list, matched by index to playerLabels; handleMenuAction
     * launches that player type and stores the same number in selectedPlayer, which showPlayerMenu
     * compares with i + 1.
     */
    public int[] playerTypes = { 1, 2 };

    // 对应的标题
    public String[] scaleLabels = { "全屏", "原始比例", "退回网页" };
    public String[] qualityLabels = { "流畅" };
    public String[] playerLabels = { "系统播放器", "自研播放器" };

    /**
     * 构造一个新的播放器菜单
     * 
     * @param activity
     *            拥有此菜单的活动
     * @param anchorView
     *            托管此菜单的父视图Container
     */
    public PlayerMenu(PlayerActivity activity, RelativeLayout anchorView) {
        // Text sizes scale with the menu width: for a 420 px dimension, items get 420 / 14 = 30 px
        // and titles 420 / 15 = 28 px.
        this.activity = activity;
        this.anchorView = anchorView;
        menuDimen = this.activity.getResources().getDimensionPixelSize(R.dimen.player_menu_top5);
        itemTextSize = menuDimen / 14;
        titleTextSize = menuDimen / 15;
    }

    /**
     * 消失面板
     * 
     */
    public void dismissMenu() {

        // Only a visible window is dismissed. Nulling the
        // field makes every later isShowing check see no menu. The catch covers dismiss failing on
        // a window that is no longer attached.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /*** 显示面板，处理焦点事件的监听 ****/
    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any earlier popup is closed first, so repeated shows do not stack windows.
            dismissMenu();

            menuView = (RelativeLayout) View.inflate(activity, R.layout.player_menu, null); // 加载菜单的布局
            // The lookups below rely on the layout's child order: root child 0 holds the rows, its
            // child 0 is topRow with the scroll view and list container, and its child 1 is
            // bottomRow with the four tabs.
            final LinearLayout vertical = (LinearLayout) menuView.getChildAt(0);// 得到根布局
            topRow = ((LinearLayout) vertical.getChildAt(0));
            scrollView = (SmoothVorizontalScrollView) topRow.getChildAt(0);
            scaleContainer = ((LinearLayout) scrollView.getChildAt(0));// root
            bottomRow = (LinearLayout) vertical.getChildAt(1);
            float canvasWidth = activity.getResources().getDimension(R.dimen.player_menu_top5); // 得到面板宽度

            // Width comes from the same dimension as menuDimen, truncated to int; the popup fills
            // the height and is focusable, so it receives D-pad keys.
            popupWindow = new PopupWindow(menuView, (int) canvasWidth, LayoutParams.MATCH_PARENT, true); // 创建弹出层
            popupWindow.setAnimationStyle(R.style.AnimationFade); // 设置动画效果
            // Gravity.RIGHT pins the panel to the right edge of the window that holds anchorView.
            popupWindow.showAtLocation(anchorView, Gravity.RIGHT, 0, 0); // 设置显示的位置
            // focusTask only posts to focusHandler, so tab wiring and initial focus run on
            // focusHandler's looper after this message has finished and the popup exists.
            new Thread(focusTask).start();// 线程执行焦点事件
            // Starts the auto-hide countdown for the new popup.
            resetHideTimer();
        }
    };

    public void showMenu() {
        // Building is deferred by 500 ms through showHandler; two calls within that window queue
        // two builds, and the second build closes the first popup.
        showHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * 延时消失的handler
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            dismissMenu();
        }
    };

    private void resetHideTimer() {
        // Removing the pending hide first keeps at most one dismissal queued, so each call moves
        // the close to 10000 ms from now.
        hideHandler.removeCallbacks(hideTask);// 移除原有的事件
        hideHandler.postDelayed(hideTask, hideDelayMs);// 创建新的事件
    }

    /**
     * 焦点事件监听handler
     **/
    Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            // A delay of 0 still runs the message later on focusHandler's looper rather than on
            // this thread.
            focusHandler.sendEmptyMessageDelayed(0, 0);
        }
    };

    public void showScaleMenu(View v) {// root

        // Three fixed entries built from scaleLabels and scaleActions; the saved setvideoScale
        // preference, default 0, picks which one is drawn highlighted.
        itemCount = 3;
        for (int i = 0; i < itemCount; i++) {
            MenuItemView item = new MenuItemView(activity);
            int itemIndex = SettingPrefs.getInt2(activity, "setvideoScale", 0);
            if (itemIndex == i) {
                // 0xFF0B85DE is the blue used throughout to mark the current choice; tabs are
                // painted white (-1) instead.
                item.setTextColor(0xFF0B85DE);
            }

            item.setText(scaleLabels[i]);
            item.action = scaleActions[i];
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            item.setBackgroundResource(R.drawable.bg_search_btn_focus);
            item.setOnKeyListener(itemKeyListener);
            item.setOnTouchListener(itemTouchListener);
            item.setClickable(true);
            item.titleView = v;
            item.setGravity(Gravity.CENTER);
            // Blocking DPAD_UP on the first item and DPAD_DOWN on the last keeps focus inside the
            // list; a single item blocks both.
            if (i == 0)
                item.blockedUpKey = KeyEvent.KEYCODE_DPAD_UP;
            if (itemCount == i + 1)
                item.blockedDownKey = KeyEvent.KEYCODE_DPAD_DOWN;
            scaleContainer.addView(item);
            // The focus drawable is cleared again after adding; the global focus listener
            // reapplies it to whichever item gains focus.
            item.setBackgroundResource(0);

        }
        // New items were appended after the old ones, so removing index 0 until itemCount remain
        // drops the previous list. For example, 2 old children plus 3 new gives 5, and two
        // removals leave the 3 new ones. Each removed view has its touch delegate and key listener
        // cleared first.
        while (scaleContainer.getChildCount() > itemCount) {
            scaleContainer.getChildAt(0).setTouchDelegate(null);
            scaleContainer.getChildAt(0).setOnKeyListener(null);
            scaleContainer.removeViewAt(0);
        }
    }

    // 显示源码菜单
    public void showSourceMenu(View v) {// root
        // With kernel 1 or no media list, a single non-clickable placeholder is shown; its empty
        // url makes the key and touch handlers return before acting, so selecting it changes
        // nothing.
        if (activity.playerKernel == 1 || activity.mediaHolder == null
                || activity.mediaHolder.getMediaList() == null) {
            itemCount = 1;
            MenuItemView item = new MenuItemView(activity);
            String text = "无";
            Logger2.log(text);
            item.setText(text);
            item.setTextColor(0xFF0B85DE);
            item.url = "";
            item.action = -2;
            item.index = 1;
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            item.setBackgroundResource(R.drawable.bg_search_btn_focus);
            item.setOnKeyListener(itemKeyListener);
            item.setOnTouchListener(itemTouchListener);
            item.setClickable(false);
            item.titleView = v;
            item.setGravity(Gravity.CENTER);
            scaleContainer.addView(item);
            item.setBackgroundResource(0);
            while (scaleContainer.getChildCount() > itemCount) {
                scaleContainer.getChildAt(0).setTouchDelegate(null);
                scaleContainer.getChildAt(0).setOnKeyListener(null);
                scaleContainer.removeViewAt(0);
            }
            return;
        }
        // Each source becomes one item with action -1 that carries its url, name and info.
        List<VideoListItem> list = activity.mediaHolder.getMediaList().getItems();
        if (list == null)
            return;
        itemCount = list.size();
        String url = "";
        String text = "";
        String info = "";
        VideoListItem video = null;
        for (int i = 0; i < itemCount; i++) {
            MenuItemView item = new MenuItemView(activity);
            // A failure reading an entry, including a null entry whose fields cannot be read, ends
            // the build at that point.
            try {
                video = list.get(i);
                url = video.url;
                text = video.name;
                info = video.info;
                Logger2.log(text);
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }

            if (list.get(i) == null) {
                return;
            }
            item.setText(text);
            // Source indexes are 1-based. Item i carries index i + 1 and is highlighted when that
            // equals getCurrentIndex.
            if (activity.mediaHolder.getMediaList().getCurrentIndex() == i + 1) {
                item.setTextColor(0xFF0B85DE);
            }
            item.url = url;
            item.info = info;
            // Action -1 marks a source pick; the handlers then store the index as current, clear
            // the list and call setSourceIndex(2).
            item.action = -1;
            item.index = i + 1;
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            item.setBackgroundResource(R.drawable.bg_search_btn_focus);
            item.setOnKeyListener(itemKeyListener);
            item.setOnTouchListener(itemTouchListener);
            item.setClickable(true);
            item.titleView = v;
            item.setGravity(Gravity.CENTER);
            if (i == 0)
                item.blockedUpKey = KeyEvent.KEYCODE_DPAD_UP;
            if (itemCount == i + 1)
                item.blockedDownKey = KeyEvent.KEYCODE_DPAD_DOWN;
            scaleContainer.addView(item);
            item.setBackgroundResource(0);

        }
        while (scaleContainer.getChildCount() > itemCount) {
            scaleContainer.getChildAt(0).setTouchDelegate(null);
            scaleContainer.getChildAt(0).setOnKeyListener(null);
            scaleContainer.removeViewAt(0);
        }
    }

    // 切换到子菜单
    public void showPlayerMenu(View v) {

        // One item per playerLabels entry; the item whose 1-based position equals
        // activity.selectedPlayer is highlighted.
        itemCount = playerLabels.length;
        for (int i = 0; i < itemCount; i++) {
            MenuItemView item = new MenuItemView(activity);
            item.setText(playerLabels[i]);
            item.action = playerTypes[i];
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            if (activity.selectedPlayer == i + 1)// 是否是选中项
            {
                item.setTextColor(0xFF0B85DE);
            }
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            item.setBackgroundResource(R.drawable.bg_search_btn_focus);
            item.setOnKeyListener(itemKeyListener);
            item.setOnTouchListener(itemTouchListener);
            item.setClickable(true);
            item.titleView = v;
            item.setGravity(Gravity.CENTER);
            if (i == 0)
                item.blockedUpKey = KeyEvent.KEYCODE_DPAD_UP;
            if (itemCount == i + 1)
                item.blockedDownKey = KeyEvent.KEYCODE_DPAD_DOWN;
            scaleContainer.addView(item);
            item.setBackgroundResource(0);
        }
        while (scaleContainer.getChildCount() > itemCount) {
            scaleContainer.getChildAt(0).setTouchDelegate(null);
            scaleContainer.getChildAt(0).setOnKeyListener(null);
            scaleContainer.removeViewAt(0);
        }

    }

    // 切换到子菜单
    public void showQualityMenu(View v) {// 清晰度选择列表的加载
        MediaList mediaList = activity.mediaHolder.getMediaList();// 得到影片列表
        // Default placeholder label: 标清 for kernel 1, 高清 otherwise.
        String quality = "标清";
        if (activity.playerKernel != 1) {
            quality = "高清";
        }
        // Without a quality list, a single non-clickable placeholder is shown. For a kernel other
        // than 1, its label comes from the current source's non-empty quality field, read at
        // getCurrentIndex() - 1 because source indexes are 1-based. A current index of 1 reads
        // entry 0; an out-of-range index throws, is caught and keeps the default label.
        if (mediaList == null || mediaList.getQualityList() == null || mediaList.getQualityList().size() == 0) {
            if (mediaList == null) {
                quality = "高清";
            } else if (activity.playerKernel != 1) {
                ArrayList<VideoListItem> list = activity.mediaHolder.getMediaList().getItems();
                if (list != null) {
                    int index = activity.mediaHolder.getMediaList().getCurrentIndex() - 1;
                    try {
                        VideoListItem item = list.get(index);
                        if (item.quality.length() > 0)
                            quality = item.quality;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            itemCount = 1;
            MenuItemView item = new MenuItemView(activity);
            Logger2.log(quality);
            item.setText(quality);
            // The placeholder is highlighted when there is no media list or when quality index 1
            // is selected, matching its own index of 1.
            if (mediaList == null || mediaList.getQualityIndex() == 1)
                item.setTextColor(0xFF0B85DE);
            item.url = "";
            item.action = -2;
            item.index = 1;
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            item.setBackgroundResource(R.drawable.bg_search_btn_focus);
            item.setOnKeyListener(itemKeyListener);
            item.setOnTouchListener(itemTouchListener);
            item.setClickable(false);
            item.titleView = v;
            item.setGravity(Gravity.CENTER);
            scaleContainer.addView(item);
            item.setBackgroundResource(0);
            // Only one child is kept: the placeholder just added.
            while (scaleContainer.getChildCount() > 1) {
                scaleContainer.getChildAt(0).setTouchDelegate(null);
                scaleContainer.getChildAt(0).setOnKeyListener(null);
                scaleContainer.removeViewAt(0);
            }
            return;
        }

        // Every quality entry uses action -2 and a 1-based index; the entry at getQualityIndex()
        // is highlighted, and a pick sets that index, calls setSourceIndex(1) and plays the
        // entry's url.
        ArrayList<QualityItem> list = mediaList.getQualityList();// 得到列表
        itemCount = list.size();// 得到
        String url = "";
        String text = "";
        QualityItem video = null;
        for (int i = 0; i < itemCount; i++) {// 循环加载并且配置菜单
            MenuItemView item = new MenuItemView(activity);
            try {
                video = list.get(i);
                url = video.url;
                text = video.name;
                Logger2.log(text);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // A null entry makes video.url throw inside the try after video was set to null, so
            // the build stops here.
            if (video == null) {
                return;
            }
            item.setText(text);
            if (mediaList.getQualityIndex() == i + 1) {
                item.setTextColor(0xFF0B85DE);
            }
            item.url = url;
            item.action = -2;
            item.index = i + 1;
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            item.setBackgroundResource(R.drawable.bg_search_btn_focus);
            item.setOnKeyListener(itemKeyListener);
            item.setOnTouchListener(itemTouchListener);
            item.setClickable(true);
            item.titleView = v;
            item.setGravity(Gravity.CENTER);
            if (i == 0)
                item.blockedUpKey = KeyEvent.KEYCODE_DPAD_UP;
            if (itemCount == i + 1)
                item.blockedDownKey = KeyEvent.KEYCODE_DPAD_DOWN;
            scaleContainer.addView(item);
            item.setBackgroundResource(0);

        }
        while (scaleContainer.getChildCount() > itemCount) {
            scaleContainer.getChildAt(0).setTouchDelegate(null);
            scaleContainer.getChildAt(0).setOnKeyListener(null);
            scaleContainer.removeViewAt(0);
        }
    }

    /**
     * 焦点事件监听，在handler中添加监听
     **/
    public View.OnKeyListener keyListener = new View.OnKeyListener() {// 控制遥控器事件

        // Handles keys on the four title tabs, and any key restarts the hide timer. The 播放器 tab
        // swallows DPAD_UP and the 比例 tab swallows DPAD_DOWN, so focus cannot leave the tab row
        // that way.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)// 监听
        {
            TextView item = (TextView) v;
            if (item != null) {
                resetHideTimer();
                if ((item.getText().equals("  播放器  ") && keyCode == KeyEvent.KEYCODE_DPAD_UP)
                        || (item.getText().equals("  比    例  ") && keyCode == KeyEvent.KEYCODE_DPAD_DOWN))// 第一行子项
                    return true;
                // DPAD_RIGHT refocuses the selected tab; the key is not consumed, so normal focus
                // search still runs afterward.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (selectedView != null && selectedView != null) {
                        selectedView.requestFocus();
                        selectedView.requestFocusFromTouch();
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // DPAD_LEFT repaints the selected tab blue as focus moves off it.
                    if (selectedView != null)
                        selectedView.setTextColor(0xFF0B85DE);
                }
                // MENU and BACK close the popup only on release, and return false, so the key
                // still passes on.
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() != KeyEvent.ACTION_UP)
                        return false;

                    if (popupWindow != null && popupWindow.isShowing())// 是否显示
                    {
                        dismissMenu();
                        return false;
                    }
                }
            }
            return false;

        }
    };

    // 焦点监听事件
    public View.OnKeyListener itemKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            MenuItemView item = (MenuItemView) v;
            if (item != null) {
                // Blocked keys are consumed, keeping focus on the first or last item.
                if (item.blockedDownKey == keyCode || (item.blockedUpKey == keyCode))// up ,down
                    return true;
                // Selection acts on key press only; the release of ENTER, and every other key,
                // falls to the else branch and restarts the hide timer.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A url with a scheme whose info contains _cj is passed to AppLauncher.openUrl
                    // instead of being played, and the menu is left open.
                    if (item.url != null && item.url.indexOf("://") != -1) {
                        if (item.info != null && item.info.indexOf("_cj") != -1) {
                            AppLauncher.openUrl(activity, item.url);
                            return false;
                        }
                    }
                    // A non-null empty url stops here, which is how the placeholders do nothing; a
                    // null url goes on to the action dispatch.
                    if (item.url != null && (item.url == null || item.url.length() <= 0))// 非法url
                        return false;
                    // Non-negative actions are scale or player codes; -1 is a source pick and -2 a
                    // quality pick.
                    if (item.action >= 0) {// 非源码菜单
                        handleMenuAction(item.action);
                    } else {// 源码菜单
                        // A source pick stores its 1-based index as current, clears the item list
                        // and sets source index 2; a quality pick stores its quality index and
                        // sets source index 1.
                        if (item.action == -1) {
                            activity.mediaHolder.getMediaList().setCurrentIndex(item.index);
                            activity.mediaHolder.getMediaList().getItems().clear();
                            activity.setSourceIndex(2);
                        } else if (item.action == -2) {
                            activity.mediaHolder.getMediaList().setQualityIndex(item.index);
                            activity.setSourceIndex(1);
                        }
                        // Only items with a url reach playUrl, started with fromStart 1 after the
                        // MediaList has been updated.
                        if (item.url != null) {
                            if (item.action != -2) {
                                activity.mediaHolder.getMediaList().setCurrentIndex(item.index);// 从菜单中设置当前的源
                                activity.mediaHolder.getMediaList().getItems().clear();// 清除源列表
                            }
                            if (activity.mediaHolder != null && activity.mediaHolder.getMediaList() != null) {
                                // The 0-based position (index - 1) and the current url are written
                                // only when the source list still has items and the current index
                                // is not negative.
                                if (!activity.mediaHolder.getMediaList().getItems().isEmpty()
                                        && activity.mediaHolder.getMediaList().getCurrentIndex() >= 0) {
                                    MediaList mediaList = activity.mediaHolder.getMediaList();
                                    mediaList.setIndex(item.index - 1);
                                    mediaList.setIndex(item.index - 1);
                                    mediaList.setCurrentUrl(item.url);
                                }
                            }
                            activity.playUrl(item.url, 1);// 直接播放此链接
                        }
                    }
                    // Any selection closes the popup afterward, including scale and player
                    // actions.
                    if (popupWindow != null && popupWindow.isShowing())
                        dismissMenu();
                } else
                    resetHideTimer();
                // Here MENU and BACK close the popup on both press and release, and are not
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing())
                        dismissMenu();
                }

                // DPAD_RIGHT always returns focus to the selected tab and is consumed, so it never
                // moves within the list.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (selectedView != null) {
                        selectedView.requestFocus();
                        selectedView.requestFocusFromTouch();
                    }
                    return true;
                }

            }

            return false;
        }

    };

    /**
     * Handles touches on the four title tabs for every motion event, not only release. It clears
     * all tab backgrounds, turns the old selected tab's text white and makes the touched tab
     * selected and focused. It then highlights that tab, builds its list and consumes the touch.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final TextView tv = (TextView) v;
            if (tv != null) {
                resetHideTimer();

                TextView tab0 = (TextView) bottomRow.getChildAt(0);
                TextView tab2 = (TextView) bottomRow.getChildAt(2);
                TextView tab3 = (TextView) bottomRow.getChildAt(3);
                TextView tab1 = (TextView) bottomRow.getChildAt(1);
                tab0.setBackgroundResource(0);
                tab2.setBackgroundResource(0);
                tab3.setBackgroundResource(0);
                tab1.setBackgroundResource(0);

                selectedView.setTextColor(0xFFFFFFFF);
                selectedView = tv;
                if (selectedView != null) {
                    selectedView.requestFocus();
                    selectedView.requestFocusFromTouch();
                }
                if (tv.getText().equals("  播放器  ")) {
                    tv.setBackgroundResource(R.drawable.bg_search_btn_focus);
                    showPlayerMenu(tv);
                    return true;
                }
                if (tv.getText().equals("  清晰度  ")) {
                    tv.setBackgroundResource(R.drawable.bg_search_btn_focus);
                    showQualityMenu(tv);
                    return true;
                }
                if (tv.getText().equals("  比    例  ")) {
                    tv.setBackgroundResource(R.drawable.bg_search_btn_focus);
                    showScaleMenu(tv);
                    return true;
                }
                // The source tab builds the scale list first and then the source list; each build
                // trims from the front, so the source items remain once that build completes.
                if (tv.getText().equals("  视频源  ")) {
                    tv.setBackgroundResource(R.drawable.bg_search_btn_focus);
                    showScaleMenu(tv);
                    showSourceMenu(tv);
                    return true;
                }

            }
            return false;
        }
    };

    /**
     * Touch counterpart of the selection path in itemKeyListener, run only on ACTION_UP; it always
     * returns false and does not restart the hide timer.
     */
    View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MenuItemView item = (MenuItemView) v;
            if (event.getAction() == MotionEvent.ACTION_UP && item != null) {
                if (item.url != null && item.url.indexOf("://") != -1) {

                    // As on the key path, a url with a scheme and no info continues to play.
                    if (item.info != null && item.info.length() > 0 && item.info.indexOf("_cj") != -1) {
                        AppLauncher.openUrl(activity, item.url);
                        return false;
                    }
                }
                if (item.url != null && (item.url == null || item.url.length() <= 0))// 非法url
                    return false;
                if (item.action >= 0) {// 非源码菜单
                    handleMenuAction(item.action);
                } else {// 源码菜单
                    if (item.action == -1) {
                        activity.mediaHolder.getMediaList().setCurrentIndex(item.index);
                        activity.mediaHolder.getMediaList().getItems().clear();
                        activity.setSourceIndex(2);
                    } else if (item.action == -2) {
                        activity.mediaHolder.getMediaList().setQualityIndex(item.index);
                        activity.setSourceIndex(1);
                    }
                    if (item.url != null) {
                        if (item.action != -2) {
                            activity.mediaHolder.getMediaList().setCurrentIndex(item.index);// 从菜单中设置当前的源
                            activity.mediaHolder.getMediaList().getItems().clear();// 清除源列表
                        }
                        if (activity.mediaHolder != null && activity.mediaHolder.getMediaList() != null) {
                            if (!activity.mediaHolder.getMediaList().getItems().isEmpty()
                                    && activity.mediaHolder.getMediaList().getCurrentIndex() >= 0) {
                                MediaList mediaList = activity.mediaHolder.getMediaList();
                                mediaList.setIndex(item.index - 1);
                                mediaList.setIndex(item.index - 1);
                                mediaList.setCurrentUrl(item.url);
                            }
                        }
                        activity.playUrl(item.url, 1);// 直接播放此链接
                    }
                }
                // Every completed pick closes the popup, as on the key path.
                if (popupWindow != null && popupWindow.isShowing())
                    dismissMenu();
            }
            return false;
        }
    };

    /**
     * 显示面板后设置焦点监听和标题项
     */
    private Handler focusHandler = new Handler() {
        // Runs once the popup is shown. Its global focus listener gives each newly focused view
        // the focus drawable. When the new focus is a TextView matching a tab's exact padded text,
        // it becomes selectedView, is painted white and gets its list rebuilt. The old focus then
        // loses its drawable, or focusedView does when there was no old focus.
        @Override
        public void handleMessage(Message msg) {
            menuView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {

                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    if (newFocus != null)
                        newFocus.setBackgroundResource(R.drawable.bg_search_btn_focus);
                    if (newFocus instanceof TextView) {
                        final TextView tv = (TextView) newFocus;
                        String id = tv.getText().toString();
                        if (id.equals("  播放器  ")) {// 切换焦点事件
                            selectedView = tv;
                            tv.setTextColor(-1);
                            showPlayerMenu(newFocus);
                        } else if (id.equals("  清晰度  ")) {
                            selectedView = tv;
                            tv.setTextColor(-1);
                            showQualityMenu(newFocus);
                        } else if (id.equals("  视频源  ")) {
                            selectedView = tv;
                            tv.setTextColor(-1);
                            showSourceMenu(newFocus);
                        } else if (id.equals("  比    例  ")) {
                            selectedView = tv;
                            tv.setTextColor(-1);
                            showScaleMenu(newFocus);
                        }
                        if (oldFocus != null) {
                            oldFocus.setBackgroundResource(0);
                        } else {
                            if (focusedView != null) {
                                focusedView.setBackgroundResource(0);
                            }
                        }

                        focusedView = newFocus;
                    }
                }
            });
            // Tabs are found by position in bottomRow, which needs at least four TextView children
            // for these casts and calls.
            TextView tab0 = (TextView) bottomRow.getChildAt(0);
            TextView tab2 = (TextView) bottomRow.getChildAt(2);
            TextView tab3 = (TextView) bottomRow.getChildAt(3);
            TextView tab1 = (TextView) bottomRow.getChildAt(1);

            // Tabs use the smaller title size, menuDimen / 15.
            final float titleSize = titleTextSize;
            try {
                tab0.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                tab2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                tab3.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                tab1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tab0.setOnKeyListener(keyListener);
            tab2.setOnKeyListener(keyListener);
            tab3.setOnKeyListener(keyListener);
            tab1.setOnKeyListener(keyListener);
            tab0.setOnTouchListener(touchListener);
            tab2.setOnTouchListener(touchListener);
            tab3.setOnTouchListener(touchListener);
            tab1.setOnTouchListener(touchListener);
            tab0.setBackgroundResource(0);
            tab2.setBackgroundResource(0);
            tab3.setBackgroundResource(0);
            tab1.setBackgroundResource(0);
            // The tab at index 2 starts focused with the source list shown; requesting focus also
            // fires the global listener, which builds the list matching that tab's text.
            tab2.setFocusable(true);
            tab2.requestFocus();
            tab2.requestFocusFromTouch();
            tab2.setBackgroundResource(R.drawable.bg_search_btn_focus);
            showSourceMenu(tab2);
            selectedView = tab2;
        }
    };

    /**
     * Dispatches non-negative item actions; codes not listed do nothing. Codes 1 and 2 launch that
     * player type through PlayerLauncher and store it in selectedPlayer, so the player list
     * highlights it next time.
     */
    public void handleMenuAction(int action) {
        switch (action) {
            case 274:// 全屏事件
                activity.setScaleMode(0);
                break;
            case 273:
                activity.setScaleMode(1);
                break;
            case 1:
                PlayerLauncher.getInstance().launch(activity, 1);
                activity.selectedPlayer = 1;
                break;
            case 2:
                PlayerLauncher.getInstance().launch(activity, 2);
                activity.selectedPlayer = 2;
                break;
            // 286 is the 退回网页 scale item and only calls showControls.
            case 286:
                activity.showControls();
                break;
        }

    }
}
