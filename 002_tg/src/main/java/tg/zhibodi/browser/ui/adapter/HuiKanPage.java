/*
 * Shows a two-column replay list for one tab inside a pager frame and reacts to remote-control
 * keys on it. init stores the host activity and converts the interval argument. requestData asks
 * DataRequests for the replay data, and the result comes back through onDataLoaded. The first
 * result builds the list and its adapter through the handler, while later results of type 1 only
 * swap the adapter's items. The key listener launches playback for the chosen match or shows a
 * toast, and hands focus back to the frame's left view.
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

public class HuiKanPage implements TabPage {

	public static String TAG = "ThreeCommentHuiKan";
	
	public Context context = null;
	
	public BaseActivity activity = null;
	
	public ListConfig matchFrame = null;
	
	private int columnCount = 2;
	
	private TVVeriticalListView2 list;

	private MatchListAdapter adapter = null;
	
	private boolean autoRefresh = false;
	
	/**
	 * Interval in milliseconds once init has run: an argument of 30 becomes 30000. Zero or a
	 * negative argument keeps the raw value and leaves hasInterval false.
	 */
	private int refreshInterval = 0;
	
	private boolean paused = false;
	
	private Timer refreshTimer = null;

	private TimerTask refreshTask = null;

	private Date requestTime;

	private long lastRefreshTime = 0L;

	private String matchId = "";

	private String matchKey = "";

	private String tabId = "0";

	private boolean hasInterval = false;
	
	private HuiKanObject huiKanData = null;

	/**
	 * Posts work to the thread that created this page, so the list is built and the items are
	 * swapped there, whichever thread delivers the data. Message 1 builds the list and message 2
	 * replaces the items.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        if (msg.what == 1) {
				buildList();
			}else if (msg.what == 2) {
				Log.e("******** Update", "Update UpdateUpdateUpdateUpdateUpdate");
				adapter.setItems(huiKanData.getItems());
			}else if (msg.what == 3) {
			}
		}
	};
	
	@Override
	public void init(Context context, BaseTVPagerViewFrame litPag, String id, int visibility, boolean spanned) {
		this.context = context;
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity)this.context;
		tabId = id;
		
		refreshInterval = visibility;
		requestTime = new Date();
    	if(visibility > 0){
    		hasInterval = true;
    		refreshInterval = refreshInterval * 1000;
    		autoRefresh = true;
    	}
		
		// Only an unspanned page creates its own ListConfig. buildList dereferences matchFrame, so
		// a spanned page must have it assigned before data arrives.
		if (!spanned) {
			
			matchFrame = new ListConfig(this.context, litPag, false, false);
			matchFrame.setCellBounds(7, 104, 150, 1323, 103);
		}
		
		// Auto refresh ends off whatever interval was given. hasInterval still records the
		// interval for the grid layout in buildList.
		autoRefresh = false;
	}

	@Override
	public void onDataLoaded(int type, Object data, Object extra) {
    	// Null data is ignored. The first non-null result builds the list whatever its type; once
    	// the list exists, only type 1 refreshes the items.
    	if(data != null){
			if(list == null){
				huiKanData = (HuiKanObject) data;
				messageHandler.sendEmptyMessage(1);
			}else if (type == 1) {
				huiKanData = (HuiKanObject) data;
				messageHandler.sendEmptyMessage(2);
			}
			// Stores the time captured in init as the last refresh time, which requestData
			// compares against.
			lastRefreshTime = requestTime.getTime();
		}
	}

	@Override
	public void release() {
		if (adapter != null) {
			adapter.refreshScores();
		}
	}

	@Override
	public void requestData(String id_1, String id_2, String time) {
		// A null first id reloads using the ids kept from the previous call.
		if (id_1 != null) {
			matchId = id_1;
			matchKey = id_2;

			Long now = requestTime.getTime();

			if (autoRefresh) {

				if (lastRefreshTime == 0 || now - lastRefreshTime > 1000) {

					DataRequests.loadHuiKan(activity, matchId, matchKey, tabId);

					startRefresh();

					lastRefreshTime = now;
				}
			} else {

				DataRequests.loadHuiKan(activity, matchId, matchKey, tabId);
			}

		}else {

			DataRequests.loadHuiKan(activity, matchId, matchKey, tabId);
		}
		
	}
	
	private void startRefresh() {

		if (autoRefresh) {

			if (refreshTimer == null) {

				refreshTimer = new Timer();
			}

			if (refreshTask == null) {

				refreshTask = new TimerTask() {

					@Override
					public void run() {

						if (!paused) {  // 是否暂停？
							
							messageHandler.sendEmptyMessage(3);
						}
					}
				};
			}

			if (refreshTimer != null && refreshTask != null) {

				// Fires first after one interval and then once every interval. The task posts
				// message 3 only while the page is not paused.
				refreshTimer.schedule(refreshTask, refreshInterval, refreshInterval);
			}
		}
	}

	private void stopRefresh() {

		// The Timer is dropped because a cancelled Timer cannot schedule again, so startRefresh
		// builds a new one.
		if (refreshTimer != null) {

			refreshTimer.cancel();
			refreshTimer = null;
		}

		if (refreshTask != null) {

			refreshTask.cancel();
		}
	}

	@Override
	public void pause() {
		
		if (adapter != null) {

			adapter.refreshScores();
		}
	}
	
	@Override
	public void resume() {
		
		if (autoRefresh) {

			stopRefresh();

			context = null;
			activity = null;

			if (list != null) {
				list.setTVOnKeyListener(null);
				list.release();
				list = null;
			}

			if (adapter != null) {

				adapter.clearItems();
				adapter = null;
			}

			matchFrame = null;

			huiKanData = null;
		}
	}
	
	/**
	 * Runs on the handler's thread once the first data arrives, and needs huiKanData and
	 * matchFrame to be set. getSelected must be an integer string, and it picks the row that is
	 * focused first.
	 */
	private void buildList() {

		list = new TVVeriticalListView2(context);

		matchFrame.frame.addView(list);
		// The enclosing pager hands right-key focus to this list through contentViews.
		matchFrame.frame.contentViews[0] = list;
		list.showArrows = false;

		// A tab with an interval uses 0 as the first grid count; other tabs use 3.
		if (hasInterval) {

			matchFrame.setGridCounts(0, Integer.parseInt(huiKanData.getSelected()), columnCount);
		}
		else {

			matchFrame.setGridCounts(3, Integer.parseInt(huiKanData.getSelected()), columnCount);
		}
		adapter = new MatchListAdapter(context, huiKanData.getURL(), huiKanData.getItems(), matchFrame.spacingX, matchFrame.spacingY);
		
		list.bind(matchFrame, adapter);
		list.setTVOnKeyListener(new HuiKanKeyListener());
		
		// 添加直播信息提示图片
		try {
			ImageView liveTitle = new ImageView(context);
			liveTitle.setBackgroundColor(Color.TRANSPARENT);
			liveTitle.setImageResource(R.drawable.zbxinxi_tishi);
			liveTitle.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ScreenScaler scaler = ScreenScaler.getInstance(activity);
			FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(scaler.scaleToMax(291),scaler.scaleToMax(36));
			// Places the caption so its right edge sits at originX + spacingX, one caption height
			// below the bottom of the visible rows. Any failure while adding it is ignored and the
			// list stays usable.
			int left = matchFrame.originX + matchFrame.spacingX - scaler.scaleToMax(291);
			int top = matchFrame.originY + matchFrame.spacingY * matchFrame.visibility + scaler.scaleToMax(36);
			titleLp.setMargins(left, top, 0, 0);
			matchFrame.frame.addView(liveTitle, titleLp);
		} catch (Exception e) {
		}
	}

	class HuiKanKeyListener implements TVKeyListener {

		@Override
		public boolean onKeyUp(Object obj) {
			
			return false;
		}

		@Override
		public boolean onKeyRight(Object obj) {
			
			// Right is consumed, so focus stays in the list.
			return true;
		}

		@Override
		public boolean onKeyOk(Object obj) {
			// The key payload is the item's position, given as a string.
			int position = Integer.parseInt(obj.toString());

			if (huiKanData == null || huiKanData.getItems() == null || huiKanData.getItems().get(position) == null) {
				return false;
			}

			HuiKanObject.ItemsBean itemData = huiKanData.getItems().get(position);
			int matchStatus = Integer.parseInt(itemData.getState());
			
			// Any state outside 0 to 3 is treated as 2. For example, state 7 leads to the
			// no-replay toast.
			if (matchStatus < 0 || matchStatus > 3) {
				matchStatus = 2;
			}
			
			// A count of "0" means there is no source: the user gets a toast and no analytics
			// event is sent. Otherwise, status 2 shows a toast and every other status launches the
			// player with the live field parsed as an int. Both of those paths record an analytics
			// event.
			if (itemData.getNum().equalsIgnoreCase("0")) {
				
				Toast.makeText(context, "该比赛暂无直播源!", Toast.LENGTH_SHORT).show();
			}else {
				
				if (matchStatus == 2) {
					Toast.makeText(context, "暂无比赛回看视频!", Toast.LENGTH_SHORT).show();
				}
				else {
					OpenPlatInfo plat = new OpenPlatInfo();
					plat.launch((BaseActivity)context, itemData.getName(), Integer.parseInt(itemData.getLive().toString()), itemData.getId(), null);
				}
				String eventValue = itemData.getId()+"-" + itemData.getTeam_h()+ " VS " +itemData.getTeam_g();
				Analytics.onEvent(context, "macth_info", eventValue, "1");
			}
			return false;
		}

		@Override
		public boolean onKeyDown(Object obj) {
			return false;
		}

		@Override
		public boolean onKeyLeft(Object obj) {
			// Left passes focus to the frame's left view. The list is told to exit only when that
			// view accepts focus, and the key is consumed either way.
			FocusHandler fh = matchFrame.frame.leftViews[0];
			if (fh != null) {
				if (fh.handleFocus(null)) {
					list.onExit(3);
				}
			}
			return true;
		}

	}
}
