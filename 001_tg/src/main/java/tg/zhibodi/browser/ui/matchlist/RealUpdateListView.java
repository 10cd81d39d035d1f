/*
 * Shows a vertical TV list of matches in a layout frame and fetches the data through
 * MatchRequester. start must run first to set the context, source and interval. refreshData sends
 * the request, and onDataUpdated stores the result, posting message 1 to build the list the first
 * time and 2 to refresh the adapter afterwards. While timerEnabled is set, a Timer runs
 * RealUpdateTimerTask every intervalMs; pausing and resuming only toggle timerPaused.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.compoment.TVVeriticalListView;
import com.open.tv_widget3.layout.LayoutConfig;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tg.zhibodi.browser.R;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.RealUpdateObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.utils.http.MatchRequester;

public class RealUpdateListView implements RealUpdateView {

	public static String TAG = "RealUpdateListView";

	public Context context = null;
	public BaseActivity activity = null;
	public LayoutConfig frame = null;

	private int tabIndex = 2;

	MatchAdapter adapter = null;

	/* 控制定时器开关 */
	private boolean timerEnabled = false;

	/**
	 * Holds seconds as passed to start; start converts positive values to milliseconds.
	 */
	private int intervalMs = 0;

	/**
	 * Read by RealUpdateTimerTask on the timer thread; pausing suppresses posts without stopping
	 * the timer.
	 */
	boolean timerPaused = false;

	private Timer timer = null;

	private TimerTask timerTask = null;

	/**
	 * 0 means no data has arrived yet, and refreshData treats that as due for a request.
	 */
	private long lastUpdateMillis = 0;
	private Date lastUpdateDate;

	private String dataId = "";
	private String dataType = "";
	private String sourceId = "0";

	public RealUpdateListView() {

	}

	/**
	 * A positive interval is scaled to milliseconds, so 30 becomes 30000. With newSurfaceFrame
	 * false it builds its own LayoutConfig; with true, the caller must supply one through setFrame
	 * before data arrives, because createListView uses frame.
	 */
	public void start(Context mContext, BaseTVPagerViewFrame mFrameBase,
			String sourceId, int updateInterval, boolean newSurfaceFrame) {
		this.context = mContext;
		this.activity = (BaseActivity) context;
		this.sourceId = sourceId;
		this.intervalMs = updateInterval;

		lastUpdateDate = new Date();

		if (intervalMs > 0) {
			intervalMs *= 1000;
			timerEnabled = true;
		}

		if (!newSurfaceFrame) {
			frame = new LayoutConfig(context, mFrameBase, false, false);
			frame.configure(7, 104, 150, 1323, 103);

		}

		timerEnabled = false;
	}

	/* 设置框架 */
	public void setFrame(LayoutConfig frame) {
		this.frame = frame;
	}

	/**
	 * Created with the object, so it is bound to the constructing thread's looper; list creation
	 * and adapter updates pass through it to run there.
	 */
	Handler handler = new RealUpdateHandler(this);

	/* 总数据对象 */
	RealUpdateObject updateObject = null;

	/**
	 * A null result is ignored and the earlier data stays shown.
	 */
	public void onDataUpdated(int resultCode, Object object, Object userdata) {
		if (object != null) {
			updateObject = (RealUpdateObject) object;
			if (listView == null) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
			lastUpdateMillis = lastUpdateDate.getTime();
		}
	}

	public void refreshData(String type, String dataId, String count) {
		this.dataId = type;
		this.dataType = dataId;
		Long currentUpdateMillis = lastUpdateDate.getTime();
		// With the timer on, a request goes out only when no data has arrived yet or the gap check
		// passes, and each such request also schedules the timer; with the timer off, every call
		// sends a request.
		if (timerEnabled) {
			if (lastUpdateMillis == 0
					|| (currentUpdateMillis - lastUpdateMillis > (lastUpdateMillis * 1000))) {
				MatchRequester.requestMatches(activity, this.dataId, this.dataType,
						this.sourceId);

				startTimer();
			}
		} else {
			MatchRequester
					.requestMatches(activity, this.dataId, this.dataType, this.sourceId);
		}
	}

	/**
	 * Reuses an existing timer and task when present; the first run comes one interval after
	 * scheduling and then repeats at that interval.
	 */
	private void startTimer() {
		if (timerEnabled) {
			if (timer == null) {
				timer = new Timer();
			}
			if (timerTask == null) {
				timerTask = new RealUpdateTimerTask(this);
			}

			if (timer != null && timerTask != null) {
				timer.schedule(timerTask, intervalMs, intervalMs);
			}
		}
	}

	/**
	 * Clearing the timer reference lets a later startTimer create a fresh Timer.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	private void pauseTimer() {
		timerPaused = true;
	}

	private void resetTimer() {
		Log.e("******** ResetTimer", "ResetTimer");
		timerPaused = false;
	}

	/* 请求数据 */
	public void updateData() {
		if (timerEnabled) {
			Log.e(" would UpdateData", "UpdateData");
			refreshData(this.dataId, this.dataType, null);
			resetTimer();
		}
	}

	/* 停止请求数据 */
	public void stopUpdates() {
		if (timerEnabled) {
			cancelTimer();
		}
	}

	/* 暂停请求数据 */
	public void pauseUpdates() {
		if (timerEnabled) {
			Log.e(" =========== PauseTimer", "PauseTimer");
			pauseTimer();
		}
	}

	TVVeriticalListView listView;

	/* 创建列表视图 */
	final void createListView() {
		listView = new TVVeriticalListView(context);
		frame.container.addView(listView);
		frame.container.views[0] = listView;
		listView.arrowsEnabled = false;

		if (timerEnabled) {
			frame.setSelection(2, Integer.parseInt(updateObject.getSelected()), tabIndex);
		} else {
			frame.setSelection(3, Integer.parseInt(updateObject.getSelected()), tabIndex);
		}

		adapter = new MatchAdapter(context, updateObject.getURL(), updateObject
				.getItems(), frame.itemWidth, frame.itemHeight);
		listView.init(R.layout.app_match_item, frame, adapter);

		listView.setTVOnKeyListener(new RealUpdateKeyListener(this));
	}
}
