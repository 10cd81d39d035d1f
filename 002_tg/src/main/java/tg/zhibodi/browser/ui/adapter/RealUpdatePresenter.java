/*
 * Drives one tab page of live match data: it requests the list, builds a vertical TV list and a
 * MatchListAdapter2 on the first response, and swaps in new items on later responses. Data
 * callbacks reach the views through a Handler, so showList and setMatches run on the thread whose
 * looper the handler was created on. An optional Timer posts ticks at the configured interval. A
 * key listener turns OK presses into playback or a notice, and hands left presses to the view on
 * the left. init must run before requestData, since it sets the activity, the list type and the
 * clock.
 */
package tg.zhibodi.browser.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.compoment.TVVeriticalListView2;
import com.open.tv_widget3.config.ListConfig;
import com.open.tv_widget3.config.ScreenScaler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.MatchInfoObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.RealUpdateObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

public class RealUpdatePresenter implements TabPage {

    public static String TAG = "RealUpdateListView";
    public Context context = null;
    public BaseActivity activity = null;
    public ListConfig frame = null;
    private Date date;
    /**
     * Passed to setGridCounts as its third argument when the list is built.
     */
    private int position = 2;
    private TVVeriticalListView2 listView;
    private MatchListAdapter2 adapter = null;
    /**
     * Gates timed requests, the refresh timer and the teardown in resume; init ends by setting it
     * to false.
     */
    private boolean timedRefresh = false;

    /**
     * Holds milliseconds once init converts a positive refresh time from seconds.
     */
    private int refreshInterval = 0;
    private boolean paused = false;
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;

    /**
     * Time of the last request or response, compared against to avoid repeating a timed request
     * within one second.
     */
    private long lastRequest = 0;
    private String matchType = "";
    private String category = "";
    private String listType = "0";

    private boolean liveMode = false;

    /**
     * Last response received; read by the handler and by the key listener.
     */
    private RealUpdateObject updateData = null;

    /**
     * 数据初始化
     *
     * @param context        上下文
     * @param pagerFrame     tabpage 的主Frame
     * @param settingType    列表类型
     * @param refreshTime    刷新时间(秒)
     * @param isTabPageFrame 为 false 时自行创建列表配置
     */
    @Override
    public void init(Context context, BaseTVPagerViewFrame pagerFrame, String settingType, int refreshTime, boolean isTabPageFrame) {
        this.context = context;
        // context must be a BaseActivity, since it is cast here and later used for requests and
        // for launching playback.
        activity = (BaseActivity) this.context;
        this.listType = settingType;
        this.refreshInterval = refreshTime;
        date = new Date();
        // A positive time turns on live mode, which changes the grid counts in showList, and
        // converts seconds to milliseconds. Example: 30 becomes 30000.
        if (refreshTime > 0) {
            liveMode = true;
            refreshInterval = refreshTime * 1000;
            timedRefresh = true;
        }
        // Without a tab page frame, a list config is built here; otherwise setFrame must supply
        // one before showList runs.
        if (isTabPageFrame == false) {
            frame = new ListConfig(this.context, pagerFrame, false, false);
            frame.setCellBounds(7, 104, 150, 1323, 103);
        }
        timedRefresh = false;
    }

    public void setFrame(ListConfig frame) {
        this.frame = frame;
    }

    @Override
    public void onDataLoaded(int requestType, Object response, Object itemIndex) {
        if (response != null) {
            if (listView == null) {
                updateData = (RealUpdateObject) response;
                handler.sendEmptyMessage(1);
            } else if (requestType == 1) {
                updateData = (RealUpdateObject) response;
                handler.sendEmptyMessage(2);
            }
            lastRequest = date.getTime();
        }
    }

    @Override
    public void release() {
        if (adapter != null) {
            adapter.refreshScoreVisibility();
        }

    }

    /**
     * A non-null type stores the type and category and loads with the list type set in init,
     * ignoring the listType argument. A null type repeats the load with the stored type and
     * category.
     */
    @Override
    public void requestData(String type, String category, String listType) {
        if (type != null) {
            this.matchType = type;
            this.category = category;
            Long currentTime = date.getTime();
            if (timedRefresh == true) {
                if (lastRequest == 0 || currentTime - lastRequest > 1000) {
                    DataRequests.loadRealUpdate(activity, matchType, category, this.listType);
                    scheduleTimer();
                    lastRequest = currentTime;
                }
            } else {
                DataRequests.loadRealUpdate(activity, matchType, category, this.listType);
            }
        } else {
            DataRequests.loadRealUpdate(activity, matchType, this.category, this.listType);
        }

    }

    @Override
    public void pause() {
        if (adapter != null) {
            adapter.refreshScoreVisibility();
        }
    }

    /**
     * With timed refresh on, tears the page down: stops the timer, drops the context and frame,
     * releases the list and empties the adapter.
     */
    @Override
    public void resume() {
        if (timedRefresh == true) {
            cancelTimer();
            context = null;
            activity = null;
            frame = null;
            if (listView != null) {
                listView.setTVOnKeyListener(null);
                listView.release();
                listView = null;
            }

            if (adapter != null) {
                adapter.clearItems();
                adapter = null;
            }

            updateData = null;
        }
    }

    /**
     * Schedules the first tick after one interval and then one every interval. The task runs on
     * the Timer thread, so it only posts message 3, and it posts nothing while paused.
     */
    private void scheduleTimer() {
        if (timedRefresh == true) {
            if (refreshTimer == null) {
                refreshTimer = new Timer();
            }
            if (refreshTask == null) {
                refreshTask = new TimerTask() {

                    @Override
                    public void run() {
                        if (paused == false) {
                            handler.sendEmptyMessage(3);
                        }

                    }
                };
            }
            if (refreshTimer != null && refreshTask != null) {
                refreshTimer.schedule(refreshTask, refreshInterval, refreshInterval);
            }
        }
    }

    /**
     * The Timer reference is dropped, so the next schedule creates a new one.
     */
    private void cancelTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showList();
            } else if (msg.what == 2) {
                Log.e("******** Update", "Update UpdateUpdateUpdateUpdateUpdate");
                adapter.setMatches(updateData.getItems());
            } else if (msg.what == 3) {
                // timer tick: nothing is done here
            }
        }
    };

    /**
     * Needs updateData set. The list becomes the frame's first content view. Live mode passes 0 as
     * the first grid count and other modes pass 3, with the selected index parsed from the
     * response; items are sized to the frame's cell spacing.
     */
    private void showList() {
        listView = new TVVeriticalListView2(context);
        frame.frame.addView(listView);
        frame.frame.contentViews[0] = listView;
        listView.showArrows = false;
        if (liveMode) {
            frame.setGridCounts(0,
                    Integer.parseInt(updateData.getSelected()), position);
        } else {
            frame.setGridCounts(3,
                    Integer.parseInt(updateData.getSelected()), position);
        }
        adapter = new MatchListAdapter2(context, updateData.getURL(),
                updateData.getItems(), frame.spacingX, frame.spacingY);
        listView.bind(frame, adapter);
        listView.setTVOnKeyListener(new KeyHandler());

        // 顶部 列表说明 图片
        try {
            ImageView view = new ImageView(context);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setImageResource(R.drawable.zbxinxi_tishi);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ScreenScaler scaler = ScreenScaler.getInstance(activity);
            FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(
                    scaler.scaleToMax(291), scaler.scaleToMax(36));
            // The hint image's right edge lines up with originX + spacingX, and its top sits
            // spacingY * frame.visibility below originY plus one image height. Example: originX
            // 100, spacingX 1323 and a scaled width of 291 give left 1132.
            int left = frame.originX + frame.spacingX - scaler.scaleToMax(291);
            int top = frame.originY
                    + frame.spacingY
                    * frame.visibility;
            ps.setMargins(left, top + scaler.scaleToMax(36), 0, 0);
            frame.frame.addView(view, ps);
        } catch (Exception e) {
            // the hint image is optional
        }
    }

    class KeyHandler implements TVKeyListener {

        @Override
        public boolean onKeyUp(Object position) {
            return false;
        }

        @Override
        public boolean onKeyRight(Object position) {
            // Right presses are consumed so focus stays in the list.
            return true;
        }

        @Override
        public boolean onKeyOk(Object position) {
            // The position is parsed from its text form as an index into the current items. An
            // out-of-range state counts as 2 here, unlike the adapter's 0, so such a match is
            // treated as having no replay.
            int index = Integer.parseInt(position.toString());
            if (updateData != null && updateData.getItems() != null
                    && updateData.getItems().get(index) != null) {
                MatchInfoObject object = updateData.getItems().get(index);
                int state = Integer.parseInt(object.getState());
                if (state < 0 || state > 3) {
                    state = 2;
                }
                // getNum "0" shows a no-source notice, state 2 shows a no-replay notice, and any
                // other state launches playback with the name, the parsed live value and the id.
                // The analytics event is sent whenever getNum is not "0", including for state 2.
                if (object.getNum().equalsIgnoreCase("0")) {
                    Toast.makeText(context, "该比赛暂无直播源!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (state == 2) {
                        Toast.makeText(context, "暂无比赛回看视频!", Toast.LENGTH_SHORT).show();
                    } else {
                        new OpenPlatInfo().launch((BaseActivity) context, object.getName(), Integer.parseInt(object.getLive().toString()), object.getId(), null);

                    }
                    String sourceName = object.getId() + "-"
                            + object.getTeam_h() + " VS " + object.getTeam_g();
                    Analytics.onEvent(context, "macth_info", sourceName, "1");
                }
            }
            return false;
        }

        @Override
        public boolean onKeyLeft(Object position) {
            // Offers focus to the first left view; if it accepts, the list runs onExit(3). The key
            // is consumed either way.
            FocusHandler fh = frame.frame.leftViews[0];
            if (fh != null && fh.handleFocus(null)) {
                listView.onExit(3);
            }
            return true;
        }

        @Override
        public boolean onKeyDown(Object position) {
            return false;
        }
    }
}
