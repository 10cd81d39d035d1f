/*
 * Runs a single-page browser screen inside a ViewFlipper and hands detected video URLs to a player
 * activity. onCreate reads the target URL, title, web type and key from the saved state and the
 * launch intent, and calls findViews before addNewTab. addNewTab/addTab set currentWebView, which
 * nearly every later method dereferences. Remote-control keys are turned into messages for
 * controlHandler, and a MouseService is bound and started or stopped around the lifecycle while
 * mouseService is null or non-null. launchVideoPlayer fills a VideoInfo, picks SystemPlayer or
 * CustomVideoPlayer through PlayerSelector, and for the "iphone" web type finishes this activity.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebIconDatabase;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dodola.rocoo.Hack;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tg.zhibodi.browser.AppStats;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.bean.video.VideoInfo;
import tg.zhibodi.browser.bean.video.VideoListInfo;
import tg.zhibodi.browser.mouse.MouseService;
import tg.zhibodi.browser.parser.task.PageLoadTask;
import tg.zhibodi.browser.player.CustomVideoPlayer;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.player.PlayerSelector;
import tg.zhibodi.browser.ui.components.CustomWebChromeClientLow;
import tg.zhibodi.browser.ui.components.CustomWebViewClientLow;
import tg.zhibodi.browser.ui.components.CustomWebViewLow;
import tg.zhibodi.browser.ui.components.JsInterfaceLow;
import tg.zhibodi.browser.ui.components.WebViewExtraInfo;
import tg.zhibodi.browser.utils.AppLogger;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.ActivityUtils;
import tg.zhibodi.browser.utils.NetworkUtils;

/**
 * Also acts as the touch listener of each tab's web view, forwarding touches to the gesture
 * detector.
 */
public class HomeActivityLow extends Activity implements OnTouchListener {
	/**
	 * Log tag
	 */
	private static String logTag = "HomeActivityLow";
	/**
	 * If browser is in starting up
	 */
	public static boolean starting = false;
	/**
	 * instance of the browser
	 */
	public static HomeActivityLow instance = null;
	/**
	 * layout parameters which will display web view full screen
	 */
	protected static final FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * Index of current active tab
	 */
	public static int currentIndex = -1;
	/**
	 * If in landscape
	 */
	public static boolean isLandscape = false;
	/**
	 * top move icon
	 */
	private ImageView topIcon;
	/**
	 * bottom move icon
	 */
	private ImageView bottomIcon;
	/**
	 * gesture detector for touches on the web view
	 */
	private GestureDetector gestureDetector;
	/**
	 * If layout prepared
	 */
	private boolean layoutReady;
	/**
	 * Context LayoutInflater
	 */
	protected LayoutInflater inflater = null;
	/**
	 * If enter key up events are passed on to the views
	 */
	private boolean enterKeyEnabled = false, videoDetected = false,
			pendingLoad = false;
	/**
	 * If menu is opened
	 */
	private boolean menuVisible = false;
	/**
	 * State when app is launched
	 */
	private LoadState loadState = LoadState.INITIAL;

	/** VideoListInfo */
	public VideoListInfo videoInfo = null;
	/**
	 * Used as the player title when webType is "android", and saved with a new VideoListInfo.
	 */
	public String referrer = "";
	/**
	 * Intent "key" extra; when empty it falls back to startUrl, and it becomes the player key for
	 * non-"android" web types.
	 */
	public String extraKey = "";

	/**
	 * Web views of the open tabs
	 */
	private List<CustomWebViewLow> webViews;
	/**
	 * URL restored from saved state; in onCreate a non-empty restored value takes precedence over
	 * the intent's "url" extra.
	 */
	public String currentUrl;
	/**
	 * Current Tab's WebView
	 */
	public CustomWebViewLow currentWebView;
	public ProgressBar progressBar;
	private FrameLayout containerFrame;
	public EditText urlInput;
	/**
	 * Flipper holding the tabs
	 */
	public ViewFlipper viewFlipper;
	private FrameLayout focusLayer;
	public String title;
	private RelativeLayout toolbar;
	private TextView timeView;
	private SimpleDraweeView wifiIconView;
	/**
	 * Defaults to "iphone"; it selects the user agent, whether a download listener is set, whether
	 * onResume resumes the web view, and whether the activity finishes after launching a player.
	 */
	public String webType = "";
	/**
	 * Runs statusTask once per second after a five-second delay, only when the network was
	 * connected in initViews; cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	boolean paused = false;
	/**
	 * Every start path checks that this is null before starting the service, and stopMouseService
	 * resets it to null after stopping.
	 */
	MouseService mouseService = null;
	/**
	 * Receives the key-derived codes from dispatchKeyEvent and the lifecycle codes from onStart
	 * and onStop.
	 */
	private Handler controlHandler;
	private Handler updateHandler;
	private TimerTask statusTask;
	private ServiceConnection serviceConnection;
	private Handler mainHandler;

	public Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Builds the handlers, the status task and the service connection around this activity, so
	 * they exist before any lifecycle callback. The Boolean.FALSE block never runs because the
	 * value unboxes to false; it only references the Hack class.
	 */
	public HomeActivityLow() {
		super();
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
		statusTask = new WifiStatusTask(this);
		controlHandler = new ControlHandler(this);
		updateHandler = new UpdateHandler(this);
		mainHandler = new MainHandler(this);
		serviceConnection = new HomeLowActivityDelegate(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before AppStats.addActivity, which receives this static field rather than this.
		HomeActivityLow.instance = this;
		currentUrl = "";
		if (savedInstanceState != null) {
			currentUrl = savedInstanceState.getString("currenturl");
			Log.e("url", "onCreate get the savedInstanceState+IntTest="
					+ currentUrl);
		}
		AppStats.getInstance().addActivity(instance);
		// Must run before the ActivityUtils.getBoolean calls below and in the other methods.
		ActivityUtils.init(this);
		webType = "iphone";

		// Window.setFlags changes only the bits in the mask. In the else branch the mask is
		// FLAG_FULLSCREEN, so the call clears full screen and leaves FLAG_FORCE_NOT_FULLSCREEN
		// unset.
		if (ActivityUtils.getBoolean("fullScreen", false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		starting = false;
		// The layout must be inflated before findViews looks up its views.
		setContentView(R.layout.main);
		webPageHelper = new SearchReceiver(this);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findViews();

		// Emptying the flipper makes each child a tab added by addTab, so indexOfChild and the
		// webViews list stay aligned.
		viewFlipper.removeAllViews();
		setupToolbar();
		setupTabs();
		setupNavigation();

		// Each extra is read only when present, so absent keys leave the current values in place
		// (startUrl "", webType "iphone").
		Intent mainIntent = this.getIntent();
		if (mainIntent != null && mainIntent.getExtras() != null
				&& mainIntent.getExtras().containsKey("url"))
			startUrl = (String) mainIntent.getExtras().get("url");
		if (mainIntent != null && mainIntent.getExtras() != null
				&& mainIntent.getExtras().containsKey("title"))
			title = (String) mainIntent.getExtras().get("title");
		if (mainIntent != null && mainIntent.getExtras() != null
				&& mainIntent.getExtras().containsKey("webtype"))
			webType = (String) mainIntent.getExtras().get("webtype");
		if (currentUrl != null && currentUrl.length() > 0)
			startUrl = currentUrl;
		else
			currentUrl = startUrl;
		if (mainIntent != null && mainIntent.getExtras() != null
				&& mainIntent.getExtras().containsKey("key"))
			extraKey = (String) mainIntent.getExtras().get("key");
		if (extraKey.length() <= 0)
			extraKey = startUrl;
		initialUrl = startUrl;
		urlInput.setText(startUrl);
		urlInput.setSingleLine();

		// An intent can supply a null or empty "webtype", so the "iphone" default is applied again
		// here.
		if (webType == null || webType.compareToIgnoreCase("") == 0)
			webType = "iphone";
		videoInfo = null;
		if (mainIntent != null && mainIntent.getExtras() != null)
			videoInfo = (VideoListInfo) mainIntent
					.getSerializableExtra("VideoListInfo");
		// The call below runs only when WebViewExtraInfo does not treat startUrl as a video URL.
		if (!WebViewExtraInfo.CheckIsVideoUrl(startUrl)) {
			com.open.tv_widget.a.a.a().b();
		}
		// An intent data URI takes precedence over startUrl. Without either, a blank tab is added
		// and nothing is loaded. The tab must exist first because loadUrl uses currentWebView.
		if (mainIntent.getData() != null) {
			addNewTab(false);
			loadUrl(mainIntent.getDataString());
		} else if (startUrl != null && startUrl.length() > 0) {
			addNewTab(false);
			loadUrl(startUrl);
		} else {
			addNewTab(true);
		}
		initIconDatabase();
		Toast.makeText(getBaseContext(), "正在打开网页中……",
				Toast.LENGTH_LONG).show();
		// The mouse service is started only for non-video start URLs; onResume applies the same
		// check.
		if (mouseService == null
				&& !WebViewExtraInfo.CheckIsVideoUrl(startUrl))
			startMouseService();
		// Runs last, so the URL field listeners are attached after its text has been set above.
		initViews();
	}

	/**
	 * Attaches the URL field and go-button listeners, shows the clock once, and picks the status
	 * icon. Disconnected uses holowifi; connected with Wi-Fi enabled uses wifisignal_medium;
	 * otherwise wifisignal_nowifi.
	 */
	public void initViews() {
		urlInput.setOnKeyListener(new UrlKeyListener(this));
		urlInput.setOnFocusChangeListener(new UrlFocusListener(this));

		ImageView icon = (ImageView) findViewById(R.id.goButton);
		icon.setOnClickListener(new IconClickListener(this));
		icon.setOnKeyListener(new IconKeyListener(this));

		timeView = (TextView) this.findViewById(R.id.timeview);
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		timeView.setText(formatter.format(new Date()));
		wifiIconView = (SimpleDraweeView) this.findViewById(R.id.statusico);

		WifiManager wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);

		if (!NetworkUtils.isNetworkConnected(this)) {
			ImageLoader.loadResourceImageDirect(R.drawable.holowifi,
					wifiIconView);
		} else {
			if (wifiManager != null) {
				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
					ImageLoader.loadResourceImageDirect(
							R.drawable.wifisignal_medium, wifiIconView);
				else
					ImageLoader.loadResourceImageDirect(
							R.drawable.wifisignal_nowifi, wifiIconView);
			}
			// A TimerTask can be scheduled only once, so a second call of initViews on the same
			// statusTask would make Timer throw IllegalStateException.
			timer.schedule(statusTask, 5000, 1000);
			// Sends what=1 to updateHandler right away, so the first update does not wait for the
			// timer's five-second delay.
			Message message = new Message();
			message.what = 1;
			updateHandler.sendMessage(message);
		}

	}

	/**
	 * Both binds and starts the service. The "low" extra tells MouseService which home activity
	 * started it. If binding throws IllegalArgumentException it is logged and startService still
	 * runs.
	 */
	private void startMouseService() {
		Log.v("service", "start service");
		Intent mouseIntent = new Intent(HomeActivityLow.this,
				MouseService.class);
		mouseIntent.putExtra("homeactivitytype", "low");
		
		try {
			bindService(mouseIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		this.startService(mouseIntent);
	}

	/**
	 * 资源开启
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (mouseService != null) {
			Message message = new Message();
			message.what = 101;
			controlHandler.sendMessage(message);
		}
		Log.v("HomeActivityLow", "onStart()");
	}

	/**
	 * 资源暂停
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mouseService != null) {
			Message message = new Message();
			message.what = 100;
			controlHandler.sendMessage(message);
		}
		Log.v("HomeActivityLow", "onStop()");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		System.out.println("touchevent=" + Integer.toString(event.getAction()));
		return super.dispatchTouchEvent(event);

	}

	/**
	 * Because && binds tighter than ||, the last condition is the range DPAD_UP..DPAD_RIGHT
	 * (19..22), so menu, enter, center and the four arrows are consumed here and return true. An
	 * ENTER key-up sends 66-18=48. DPAD_CENTER up also sends 48. Other key-downs send keyCode-18,
	 * e.g. DPAD_UP 19 gives 1 and MENU 82 gives 64. MENU key-up toggles the mouse service. An
	 * ENTER key-down sends nothing. BACK and every other key go through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean retValue = true;
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& enterKeyEnabled) {
			retValue = super.dispatchKeyEvent(event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
				|| event.getKeyCode() <= KeyEvent.KEYCODE_DPAD_RIGHT
				&& event.getKeyCode() >= KeyEvent.KEYCODE_DPAD_UP) {
			if (event.getAction() == KeyEvent.ACTION_UP
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				Message message = new Message();
				message.what = event.getKeyCode() - 18;
				controlHandler.sendMessage(message);
			} else if (event.getAction() == KeyEvent.ACTION_UP
					&& event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				if (mouseService == null) {
					startMouseService();
				} else {
					stopMouseService();
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP
					&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				Message message = new Message();
				message.what = 48;
				controlHandler.sendMessage(message);
			} else if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
				Message message = new Message();
				message.what = event.getKeyCode() - 18;
				controlHandler.sendMessage(message);
			}
		} else {
			retValue = super.dispatchKeyEvent(event);
		}
		return retValue;
	}

	/**
	 * 打开图标数据库
	 */
	private void initIconDatabase() {
		WebIconDatabase.getInstance().open(
				this.getDir("icons", MODE_PRIVATE).getPath());
	}

	/**
	 * Requires mouseService to be non-null. The order is release, unbind (an
	 * IllegalArgumentException from an unbound connection is logged), stop, then clear the field
	 * so the start paths can run again.
	 */
	private void stopMouseService() {
		mouseService.release();
		try {
			HomeActivityLow.this.unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		HomeActivityLow.this.stopService(new Intent(HomeActivityLow.this,
				MouseService.class));
		mouseService = null;
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mouseService != null)
			stopMouseService();
		Log.v("HomeActivityLow", "onDestroy()");
		WebIconDatabase.getInstance().close();
		currentWebView.setVisibility(View.GONE);
		currentWebView.destroy();
		timer.cancel();
		if (HomeActivityLow.instance == this)
			HomeActivityLow.instance = null;
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		// Forces landscape on every resume, so orientation changes only report isLandscape.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (this.webType.equalsIgnoreCase("iphone"))
			this.currentWebView.doOnResume();
		MobclickAgent.onResume(this);
		// Each pause stops the service, so each resume restarts it for non-video start URLs.
		if (mouseService == null
				&& !WebViewExtraInfo.CheckIsVideoUrl(startUrl))
			this.startMouseService();
		super.onResume();
		Log.v("HomeActivityLow", "onResume()");
	}

	/**
	 * Returns the gesture detector's result, so only gestures it handles consume the touch.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (ActivityUtils.getBoolean("fullScreen", false))
			setChromeVisible(false);
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Keeps the favicon of the finished page in the icon database, after refreshing progress and
	 * title.
	 */
	public void onPageFinished(String url) {
		refreshState();
		if (ActivityUtils.getBoolean("fullScreen", false))
			setChromeVisible(false);
		else
			setChromeVisible(true);
		WebIconDatabase.getInstance().retainIconForPageUrl(
				this.currentWebView.getUrl());
	}

	/**
	 * Show the url in the address bar and refresh the page state.
	 * 
	 * @param url
	 */
	public void showPage(String url) {
		if (pendingLoad) {

		}
		logLoadingState();
		refreshState();

		urlInput.setText(url);
		updateProgressVisibility();
		if (ActivityUtils.getBoolean("fullScreen", false))
			setChromeVisible(false);
		else
			setChromeVisible(true);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return super.onContextItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Adds one more "menu" item every time the menu is prepared.
		menu.add("menu");
		return super.onPrepareOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	protected void onNewIntent(Intent intent) {
		if (this.currentWebView != null) {
			if (intent != null && intent.getExtras() != null
					&& intent.getExtras().containsKey("url"))
				startUrl = (String) intent.getExtras().get("url");
			if (intent != null && intent.getExtras() != null
					&& intent.getExtras().containsKey("title"))
				title = (String) intent.getExtras().get("title");
			if (intent != null && intent.getExtras() != null
					&& intent.getExtras().containsKey("webtype"))
				webType = (String) intent.getExtras().get("webtype");
			currentUrl = startUrl;
			if (intent != null && intent.getExtras() != null
					&& intent.getExtras().containsKey("key"))
				extraKey = (String) intent.getExtras().get("key");
			if (extraKey.length() <= 0)
				extraKey = startUrl;
			initialUrl = startUrl;
			urlInput.setText(startUrl);
			urlInput.setSingleLine();

			if (webType == null || webType.compareToIgnoreCase("") == 0)
				webType = "iphone";
			videoInfo = null;
			if (intent != null && intent.getExtras() != null)
				videoInfo = (VideoListInfo) intent
						.getSerializableExtra("VideoListInfo");
			if (!WebViewExtraInfo.CheckIsVideoUrl(startUrl)) {
				com.open.tv_widget.a.a.a().b();
			}
			// The data URI again wins over startUrl. With neither, the current page stays.
			if (intent.getData() != null)
				loadUrl(intent.getDataString());
			else if (startUrl != null && startUrl.length() > 0)
				loadUrl(startUrl);
			if (mouseService == null
					&& !WebViewExtraInfo.CheckIsVideoUrl(startUrl))
				this.startMouseService();
		}
	}

	/**
	 * Find the view flipper, progress bar and url input from the layout
	 */
	private void findViews() {
		// Must run after setContentView and before addTab, which writes into webViews and
		// viewFlipper.
		gestureDetector = new GestureDetector(this, new LowGestureListener(this));
		layoutReady = true;
		webViews = new ArrayList<CustomWebViewLow>();
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		urlInput = (EditText) findViewById(R.id.urlInput);
		// Cleared here; onCreate sets the start URL into it after the tabs are set up.
		urlInput.setText("");
		checkEmptyTabs();
	}

	/**
	 * Show the progress bar while the network is available, hide it otherwise
	 */
	public void updateProgressVisibility() {
		if (progressBar != null && NetworkUtils.isNetworkAvailable((Context) HomeActivityLow.this))
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}

	/**
	 * Hide the progress bar
	 */
	public void hideLoading() {
		this.progressBar.setVisibility(View.GONE);
		if (ActivityUtils.getBoolean("fullScreen", false))
			setChromeVisible(false);
		else
			setChromeVisible(true);
	}

	/**
	 * Check if the tab list is empty
	 */
	public void checkEmptyTabs() {
		if (webViews != null && webViews.size() == 0)
			return;
		return;

	}

	private void setupNavigation() {
		
	}

	private void setupToolbar() {
		
	}

	private void setupTabs() {
		
	}

	/**
	 * Configure the current web view
	 *
	 */
	public void configureWebView() {
		currentWebView.setWebViewClient(new CustomWebViewClientLow(this));
		currentWebView
				.setWebChromeClient(new CustomWebChromeClientLow(HomeActivityLow.this));
		currentWebView.setOnTouchListener(this);
		currentWebView.addJavascriptInterface(new JsInterfaceLow(this),
				"feedbrack");
		currentWebView.getSettings().setUserAgentString(
				NetworkUtils
						.getUserAgent(this.startUrl, this.webType));
		if (webType.equalsIgnoreCase("android")
				&& !WebViewExtraInfo.CheckIsVideoUrl(startUrl))
			currentWebView.setDownloadListener(new DownloadListener(this));
	}

	/** Video Player */
	VideoInfo videoPlayInfo = null;

	/**
	 * Hand the video url to the player chosen for it.
	 *
	 * @param url
	 * @param task
	 */
	public void launchVideoPlayer(String url, PageLoadTask task) {

		if (videoPlayInfo != null) {
			videoPlayInfo.setUrl(url);
		} else {
			videoPlayInfo = new VideoInfo();
			videoPlayInfo.setUrl(url);
		}
		if (url.contains("m3u8") == true) {
			videoPlayInfo.setM3u8(true);
		} else {
			videoPlayInfo.setM3u8(false);
		}
		if (mouseService != null)
			stopMouseService();

		if (!task.isDirectLink()) {
			try {
				if (videoInfo != null) {
					videoInfo
							.update(this.currentWebView.wvc.getCv()
									.GetVideoInfo().GetVideoInfo(), url,
									extraKey, null);
					title = videoInfo.getTitle();
				} else {
					VideoListInfo info = new VideoListInfo();
					info.save(url, this.extraKey, referrer, this.currentWebView.wvc.getCv()
							.GetVideoInfo().GetVideoInfo());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (videoInfo == null) {
				VideoListInfo info = new VideoListInfo();
				info.save(url, extraKey, referrer, this.currentWebView.wvc.getCv()
						.GetVideoInfo().GetVideoInfo());
			}
		}
		videoPlayInfo.setVideoListInfo(videoInfo);
		if (webType.equalsIgnoreCase("android"))
			videoPlayInfo.setTitle(referrer);
		else
			videoPlayInfo.setTitle(title + (task.isTitleComplete() ? "" : "视频"));
		if (webType.equalsIgnoreCase("android"))
			videoPlayInfo.setKey(urlInput.getText().toString());
		else
			videoPlayInfo.setKey(extraKey);

		// getDefaultPlayer returns 1 for SystemPlayer and 2 for CustomVideoPlayer; for any other
		// value no activity starts, but commit and the reset below still run.
		int preferredPlayer = PlayerSelector.getInstance().getPreferredPlayer(this);

		int getDefault = PlayerSelector.getInstance().getDefaultPlayer(url, preferredPlayer);
		Log.i(logTag, "--------GetDefault--------" + getDefault);

		Intent intent = null;

		if (getDefault == 1) {
			intent = new Intent(HomeActivityLow.this, SystemPlayer.class);
			Bundle bundle = new Bundle();
			if (webType.equalsIgnoreCase("android"))
				videoPlayInfo.setPlayMode(1);
			bundle.putSerializable("VideoInfo", videoPlayInfo);
			intent.putExtras(bundle);
			AppLogger.debug(logTag, "startActivity");
			AppStats.record("启动SystemPlayer");
		} else if (getDefault == 2) {
			intent = new Intent(HomeActivityLow.this, CustomVideoPlayer.class);
			Bundle bundle = new Bundle();
			if (webType.equalsIgnoreCase("android"))
				videoPlayInfo.setPlayMode(1);
			bundle.putSerializable("VideoInfo", videoPlayInfo);
			intent.putExtras(bundle);
			AppLogger.debug(logTag, "startActivity");
			AppStats.record("启动CustomPlayer");
		}
		videoPlayInfo.commit();

		com.open.tv_widget.a.a.a().b();
		// Resets the page's video info after the play info is committed, so the next detection
		// starts fresh.
		this.currentWebView.wvc.getCv().GetVideoInfo().Init();
		if (intent != null) {
			if (mouseService != null) {
				stopMouseService();
			}
			// Sleeps 500 ms on the calling thread after stopping the service and before starting
			// the player.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			HomeActivityLow.this.startActivity(intent);
		}
		// "iphone" pages close this activity even when no player intent was built.
		if (webType.equalsIgnoreCase("iphone"))
			this.finish();
	}

	private SearchReceiver webPageHelper;

	/**
	 * Copy of startUrl made in onCreate and onNewIntent.
	 */
	private String initialUrl;

	/**
	 * Decides the user agent, the video-URL checks and whether the mouse service is started.
	 */
	private String startUrl = "";

	/**
	 * Add a new tab at the end
	 * 
	 */

	public void addNewTab(boolean blank) {
		addTab(blank, -1);
	}

	/**
	 * Add a new tab
	 * 
	 * @param blank
	 *            If add a blank tab
	 */
	public void addTab(boolean blank, int position) {
		if (pendingLoad) {

		}
		final RelativeLayout webContainer = (RelativeLayout) inflater.inflate(
				R.layout.webframe, viewFlipper, false);

		focusLayer = (FrameLayout)webContainer.findViewById(R.id.focuslayer);
		containerFrame = (FrameLayout) webContainer
				.findViewById(R.id.webViewLayout);

		currentWebView = (CustomWebViewLow) webContainer
				.findViewById(R.id.customwebview);
		focusLayer.setFocusable(true);
		currentWebView.setmMainActivity(this);
		configureWebView();

		synchronized (viewFlipper) {
			if (position != -1) {
				webViews.add(position + 1, currentWebView);
				viewFlipper.addView(webContainer, position + 1);
			} else {
				webViews.add(currentWebView);
				viewFlipper.addView(webContainer);
			}
			currentIndex = viewFlipper.indexOfChild(webContainer);
			viewFlipper.setDisplayedChild(currentIndex);
		}
		refreshState();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		this.currentWebView.doOnPause();
		if (mouseService != null)
			stopMouseService();
		super.onPause();
		Log.v("HomeActivity", "onPause()");
	}

	/** {@inheritDoc} */
	@Override
	public void finish() {
		this.currentWebView.wvc.getCv().GetVideoInfo().SetWebClosed(true);
		super.finish();
	}

	/**
	 * Calls with false change nothing. A call with true shows the toolbar and hides the move icons
	 * only while layoutReady is false, then sets layoutReady.
	 */
	private void setChromeVisible(boolean visible) {
		if (visible) {
			if (!layoutReady) {
				toolbar.setVisibility(View.VISIBLE);
				topIcon.setVisibility(View.GONE);
				bottomIcon.setVisibility(View.GONE);
			}
			layoutReady = true;
		}
	}

	/**
	 * Resumes the web view first; null or empty URLs are ignored after that.
	 */
	final void loadUrl(String url) {
		this.currentWebView.doOnResume();
		if (url != null && url.length() > 0)
			currentWebView.loadUrl(url);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean retValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.moveTaskToBack(true);
			break;
		default:
			retValue = super.onKeyLongPress(keyCode, event);
			break;
		}
		return retValue;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (currentWebView != null && currentWebView.canGoBack()) {
				if (currentWebView.getUrl().contains("le.com")
						|| currentWebView.getUrl().contains("letv.com")
						|| currentWebView.getUrl().contains("lesports.com")) {
					this.finish();
				} else
					currentWebView.goBack();
			} else {
				if (currentWebView != null && currentWebView.getUrl() != null)
					currentWebView.stopLoading();
				this.finish();
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retValue = true;
		int keyCodeValue = keyCode;
		switch (keyCodeValue) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			retValue = super.onKeyUp(keyCode, event);
			break;
		case KeyEvent.KEYCODE_SEARCH:
			retValue = true;
			break;
		default:
			retValue = super.onKeyUp(keyCode, event);
			break;
		}
		return retValue;
	}

	private void setDefaultTitle() {
		setTitle(getResources().getString(R.string.app_name));
	}

	/**
	 * Uses the page title when it is non-empty and the app name otherwise.
	 */
	private void updateTitle() {
		String current_title = null;
		current_title = currentWebView.getTitle();
		if (current_title != null && current_title.length() > 0) {
			setTitle(current_title);
		} else {
			setDefaultTitle();
		}

	}

	private void logLoadingState() {

		System.out.println("mCurrentWebView.isLoading()----"
				+ currentWebView.isLoading());

	}

	public void onStateRefreshed() {

	}

	/**
	 * Resumes the web view, copies its 0-100 progress to the bar and updates the window title;
	 * onStateRefreshed is the hook at the end.
	 */
	public void refreshState() {

		currentWebView.doOnResume();
		progressBar.setProgress(currentWebView.getProgress());
		logLoadingState();
		updateTitle();
		onStateRefreshed();
	}

	/** {@inheritDoc} */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityResult---------");
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState == null)
			outState = new Bundle();

		outState.putString("currenturl", currentWebView.getUrl());
		currentUrl = currentWebView.getUrl();
		Log.e("url", "onSaveInstanceState" + currentWebView.getUrl());

	}

	/** {@inheritDoc} */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentUrl = savedInstanceState.getString("currenturl");
		Log.e("focus", "onRestoreInstanceState+IntTest="
				+ currentWebView.getUrl());
	}

	boolean pendingFlag = false;

	/**
	 * Replaces the title with the key and loads the page URL on a new UrlLoadThread, off the UI
	 * thread.
	 */
	public void startParsing(String pageUrl, String key) {
		this.title = key;
		UrlLoadThread thread = new UrlLoadThread(this, pageUrl);
		thread.start();
	}

	/**
	 * LowMessageHandler instance built around this activity when the field is initialised.
	 */
	public Handler sourceHandler = new LowMessageHandler(this);

}
