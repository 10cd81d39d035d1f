/*
 * Shows a vertical list of matches for one date and type key, loaded through DataRequests with the
 * source id given to init. onDataLoaded only stores the result and posts a message. The views are
 * built and updated in handleMessage, on the thread that created the handler. The first non-null
 * result builds the list view, adapter, key listener and a hint image; after that, only results of
 * type 1 swap the adapter's items. The OK key turns a selected item's num and state fields into
 * either a toast or a player launch, and may log an analytics event.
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

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.HuiKanObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

public class MatchListController implements TabPage {
    public static String modelName="ThreeNewModel";
    public Context context = null;
    public BaseActivity activity = null;
    public ListConfig pageFrame = null;
    private TVVeriticalListView2 listView;
    private int spanCount = 2;
    private MatchListAdapter3 listAdapter = null;
    private boolean autoRefresh = false;
    private int refreshInterval = 0;

    private boolean stopped = false;
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;

    private Date clock ;

    private long lastRequestTime = 0;
    private String dateKey = "";
    private String typeKey = "";
    private String sourceId="0";
    private boolean hasInterval=false;
    private HuiKanObject matchData = null;
    /**
     * The no-argument Handler is tied to the looper of the thread that constructs the controller.
     * Message 1 builds the list, 2 replaces the adapter's items, and 3, which the refresh timer
     * posts, has no action here.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                buildList();
            }else if(msg.what==2){
                Log.e("******** Update","Update UpdateUpdateUpdateUpdateUpdate");
                // listAdapter exists only after buildList has run; onDataLoaded sends 2 only once
                // listView is set, which happens in that same build.
                listAdapter.setItems(matchData.getItems());
            }else if(msg.what == 3){
            }
        }
    };

    @Override
    public void init(Context context, BaseTVPagerViewFrame baseTVPagerViewFrame, String param1, int param2, boolean isAd) {
        // param1 is kept as the source id for every load. A positive param2 is read as seconds and
        // stored in milliseconds, e.g. 30 becomes 30000.
        this.context = context;
        this.activity = (BaseActivity) this.context;
        this.sourceId=param1;
        this.refreshInterval = param2;

        clock = new Date();
        if (param2 > 0) {
            hasInterval=true;
            refreshInterval *= 1000;
            autoRefresh = true;
        }
        // Ad pages get no ListConfig, so pageFrame stays null, and buildList reads pageFrame
        // throughout.
        if (!isAd) {
            pageFrame = new ListConfig(context, baseTVPagerViewFrame, false,false);
            pageFrame.setCellBounds(7, 104,150, 1323,103);
        }
        autoRefresh=false;
    }

    @Override
    public void requestData(String param2, String param1, String param3) {
        if(param2 != null){
            dateKey = param2;
            typeKey = param1;
            Long cur = clock.getTime();
            if(autoRefresh) {
                if (lastRequestTime == 0 || cur - lastRequestTime > 1000) {
                    DataRequests.loadHuiKanByOpenType(activity, dateKey, typeKey, sourceId);
                    startRefresh();
                    lastRequestTime = cur;
                }
            }else{
                DataRequests.loadHuiKanByOpenType(activity, dateKey, typeKey, sourceId);
            }
        }else{
            DataRequests.loadHuiKanByOpenType(activity, dateKey, typeKey, sourceId);
        }
    }

    @Override
    public void onDataLoaded(int type, Object data, Object extra) {
        if (data != null) {
            if (listView==null) {
                matchData = (HuiKanObject) data;
                handler.sendEmptyMessage(1);
            } else if (type == 1) {
                matchData = (HuiKanObject) data;
                handler.sendEmptyMessage(2);
            }
            lastRequestTime=clock.getTime();
        }
    }

    @Override
    public void release() {
        if(listAdapter != null)
            listAdapter.refreshScores();
    }

    /**
     * The timer and task are created lazily. The task is scheduled with refreshInterval as both
     * the first delay and the period, and each tick posts message 3 unless stopped is set.
     */
    private void startRefresh(){
        if (this.autoRefresh) {
            if (this.refreshTimer == null) {
                this.refreshTimer = new Timer();
            }
            if (this.refreshTask == null) {
                this.refreshTask = new TimerTask() {
                    @Override
                    public void run() {
                        if(!stopped) {
                                handler.sendEmptyMessage(3);
                        }
                    }
                };
            }
            if (this.refreshTimer != null && this.refreshTask != null)
                this.refreshTimer.schedule(this.refreshTask, this.refreshInterval, this.refreshInterval);
        }

    }

    /**
     * The timer is cancelled and dropped, so a later startRefresh creates a new Timer.
     */
    private void stopRefresh(){
        if(this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        if(this.refreshTask != null){
            this.refreshTask.cancel();
        }
    }


    @Override
    public void pause() {
        if(listAdapter != null)
            listAdapter.refreshScores();
    }

    @Override
    public void resume(){
        if (autoRefresh) {
            stopRefresh();
            context = null;
            activity=null;
            if (listView != null) {
                listView.setTVOnKeyListener(null);
                listView.release();
                listView = null;
            }
            if (listAdapter != null) {
                listAdapter.clearItems();
                listAdapter = null;
            }
            pageFrame = null;
            matchData = null;
        }
    }

    /**
     * Needs pageFrame from init and matchData with a numeric selected value, which is parsed for
     * both the grid counts and the adapter; a non-numeric value throws here.
     */
    private void buildList(){
        this.listView = new TVVeriticalListView2(context);
        pageFrame.frame.addView(this.listView);
        pageFrame.frame.contentViews[0] = listView;
        this.listView.showArrows = false;
        // Without a refresh interval from init, the first grid count is 3 instead of 0.
        if(hasInterval){
            pageFrame.setGridCounts(0,Integer.parseInt(matchData.getSelected()), spanCount);
        }else {
            pageFrame.setGridCounts(3,Integer.parseInt(matchData.getSelected()), spanCount);
        }
        this.listAdapter = new MatchListAdapter3(context,Integer.parseInt(matchData.getSelected()), matchData.getURL(), matchData.getItems(), pageFrame.spacingX,pageFrame.spacingY);
        this.listView.bind(pageFrame, listAdapter);
        this.listView.setTVOnKeyListener(new MatchKeyListener());
        // The hint image's right edge lines up with originX + spacingX, and its top sits a scaled
        // 36 below originY + visibility * spacingY. With scale 1, originY 150, visibility 5 and
        // spacingY 103, that gives 150 + 515 + 36 = 701. Any failure here is ignored, so the list
        // stays in place even without the image.
        try {
            ImageView homeImage = new ImageView(context);
            homeImage.setBackgroundColor(Color.TRANSPARENT);
            homeImage.setImageResource(R.drawable.zbxinxi_tishi);
            homeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ScreenScaler scaler = ScreenScaler.getInstance(activity);
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(scaler.scaleToMax(291), scaler.scaleToMax(36));
            int left = pageFrame.originX + pageFrame.spacingX - scaler.scaleToMax(291);
            int top = pageFrame.originY + (pageFrame.visibility * pageFrame.spacingY);
            lp1.setMargins(left, top + scaler.scaleToMax(36), 0, 0);
            pageFrame.frame.addView(homeImage, lp1);
        }catch (Exception e){
        }
    }

    class MatchKeyListener implements TVKeyListener {

        @Override
        public boolean onKeyLeft(Object param) {
            FocusHandler f = pageFrame.frame.leftViews[0];
            if (f != null && f.handleFocus(null)) {
                listView.onExit(3);
            }
            return true;
        }

        @Override
        public boolean onKeyRight(Object param) {
            return true;
        }

        @Override
        public boolean onKeyDown(Object param) {
            return false;
        }

        @Override
        public boolean onKeyUp(Object param) {
            return false;
        }

        @Override
        public boolean onKeyOk(Object param) {
            int index=Integer.parseInt(param.toString());
            if(matchData!=null&&matchData.getItems()!=null&&matchData.getItems().get(index)!=null) {
            HuiKanObject.ItemsBean info = matchData.getItems().get(index);
            int state = Integer.parseInt(info.getState());
            if (state < 0 || state > 3)
                state = 2;
            // A num of "0" only shows the no-live-source toast; no analytics event is sent in that
            // case.
            if (info.getNum().equalsIgnoreCase("0")) {
                Toast.makeText(context, "该比赛暂无直播源!", Toast.LENGTH_SHORT).show();
            } else {
                // State 2 shows the no-replay toast. States 0, 1 and 3 launch the player with the
                // item's name, its live value parsed as an int, and its id.
                if (state == 2) {
                    Toast.makeText(context , "暂无比赛回看视频!", Toast.LENGTH_SHORT).show();
                } else {
                    OpenPlatInfo openPlatInfo=new OpenPlatInfo();
                    openPlatInfo.launch((BaseActivity)context,info.getName(),Integer.parseInt(info.getLive().toString()),info.getId(),null);

                }
                //统计
                String info_ids=info.getId()+"-"+info.getTeam_h()+" VS "+info.getTeam_g();
                // The event label joins the id with the two team fields, e.g. 12-A VS B. It is
                // sent for every item whose num is not "0", including the state-2 toast case.
                Analytics.onEvent(context,"macth_info",info_ids,"1");
            }
        }
            return false;
        }
    }

}
