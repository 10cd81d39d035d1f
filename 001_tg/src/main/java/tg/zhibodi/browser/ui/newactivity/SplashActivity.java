/*
 * Splash screen that decides when to open the main activity. onCreate checks the network and posts
 * a NetworkEvent to itself. InitData then shows the logo, schedules two timer messages on
 * SplashMessageHandler and requests configuration data. jumpToHome navigates only when both
 * timerDone and dataReady are set, and jumpDone limits it to one navigation. timerDone comes from
 * the 5-second message; dataReady comes from the config and patch checks or from the 20-second
 * timeout. The parsed config is saved to preferences, may start a patch download, and triggers
 * update requests for installed partner apps.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.open.tv_widget.crypto.AppLauncher;
import com.open.tv_widget.crypto.CryptoUtils;
import com.open.tv_widget.crypto.DateSync;
import com.open.tv_widget.crypto.PatchUpdater;
import com.open.tv_widget.crypto.RequestSigner;
import com.open.tv_widget.pageview.LogoLoader;
import com.tencent.bugly.crashreport.CrashReport;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.event.NetworkEvent;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ApkObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ChangeMainData;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.CustomObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.PatchObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ThirdAppInfo;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.ui.jsonhandler.ByteArrayJsonHandler;
import tg.zhibodi.browser.utils.http.ApiRequester;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.CjJsonHandler;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.SettingPrefs;

public class SplashActivity extends BaseActivity {

	/**
	 * Delay before message 2, which sets timerDone, so the splash stays up at least this long.
	 */
	private final int adDelayMs = 5000;

	/**
	 * Delay before message 3, which forces both flags and starts a network check if navigation has
	 * not happened yet.
	 */
	private final int timeoutMs = 20000;

	public Handler messageHandler = new SplashMessageHandler(this);

	private boolean finishRequested = false;

	/**
	 * Guards jumpToHome so the main activity starts only once, even when several messages or
	 * buttons call it.
	 */
	Boolean jumpDone = false;

	private AlertDialog.Builder dialogBuilder = null;
	/**
	 * Shared by both dialog methods: a dialog is created only while this is null, so once one is
	 * shown no later dialog replaces it.
	 */
	private AlertDialog dialog = null;
	private boolean logoShown = false;

	private RelativeLayout contentLayout;

	private String patchMd5 = "";
	private String patchUrl = "";
	String patchDoc = "";
	/**
	 * Set by message 8 before the restart dialog appears; from then on messages 3 and 9 return
	 * early and cannot navigate past the dialog.
	 */
	boolean mainStarted = false;

	/**
	 * Cache URL built by requestData for the config request; jumpToHome passes it on as the
	 * updateKey extra.
	 */
	String updateData = "";

	public String timeRecord;
	public String dateRecord;

	/**
	 * Gates read by jumpToHome: timerDone stands for the minimum display time, and dataReady for
	 * config and patch handling.
	 */
	boolean timerDone;
	boolean dataReady;
	boolean infoReady;

	private void resetFlags() {
		this.timerDone = false;
		this.dataReady = false;
		this.infoReady = false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// StrictMode logs disk and network use on the main thread. The VM policy ends the process
		// on any leaked SQLite object or closeable.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog()
					.penaltyDeath().build());
		BrowserApp.getInstance().setOffline(false);
		// Registered before posting, so InitData receives the NetworkEvent below; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		this.resetFlags();
		// A null message means the network is up and starts normal loading; "neterror" leads to
		// the exit dialog.
		if (BrowserUtils.isNetworkAvailable(this.getApplicationContext())) {
			EventBus.getDefault().post(
					new NetworkEvent(null));
		} else
			EventBus.getDefault().post(new NetworkEvent("neterror"));

	}

	/**
	 * Runs on the main thread for each NetworkEvent. A null message starts the splash flow, and
	 * "neterror" shows a dialog with a single positive button. "offlineenter" switches the app to
	 * offline mode and tries jumpToHome, which navigates only if both flags are already set. Any
	 * other message is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void InitData(NetworkEvent message) {
		if (message.getMessage() == null) {
			try {
				CrashReport.initCrashReport(getApplicationContext(),
						"YOUR_BUGLY_APP_ID", false);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			contentLayout = (RelativeLayout) View.inflate(this,
					R.layout.splash_layout, null);
			SettingPrefs.putString(SplashActivity.this, "customedittext", "");

			// One-time cleanup: the delimg9 flag defaults to true and is cleared before the
			// zhibodi folder under storage is deleted, so later launches skip this step.
			if (SettingPrefs.getBoolean(SplashActivity.this, "delimg9", true)) {
				SettingPrefs.putBoolean(SplashActivity.this, "delimg9", false);
				File deleteDirectory = new File(BrowserUtils.getStoragePath()
						+ "/zhibodi");
				BrowserUtils.deleteFile(deleteDirectory, true);
			}

			setContentView(contentLayout);

			initLogo();

			// Both timers start together: message 2 after 5 s ends the minimum display time, and
			// message 3 after 20 s acts as a timeout if data never arrives.
			messageHandler.sendEmptyMessageDelayed(2,
					adDelayMs);
			messageHandler.sendEmptyMessageDelayed(3,
					timeoutMs);

			requestData();
		} else {

			if (message.getMessage().equalsIgnoreCase("neterror")) {

				showMessageDialog("网络状态异常，请检查网络或稍后重试!", "退出", null);
			} else if (message.getMessage().equalsIgnoreCase("offlineenter")) {

				Toast.makeText(this, "请求离线进入！", Toast.LENGTH_LONG).show();

				BrowserApp.getInstance().setOffline(true);
				jumpToHome();
			}

		}
	}

	/**
	 * Reads the stored int for plat and passes it to fetchUpdate only when the partner package for
	 * that plat is installed. pptv_cj and qq_cj must match exactly, while hdp_ and xwzb_ match as
	 * substrings, so hdp_cj and xwzb_ both qualify. An unknown name does nothing.
	 */
	public void checkPlatform(Context context, String plat) {
		int t = 0;

		 t = SettingPrefs.getInt2(context, plat, 0);
		
		if (plat.compareToIgnoreCase("pptv_cj") == 0) {
			boolean result = AppLauncher.isPackageInstalled(context,
					"com.pplive.androidxl");
			if (result) {

				fetchUpdate(t, context, plat);

			}
		} else if (plat.compareToIgnoreCase("qq_cj") == 0) {
			boolean result = AppLauncher.isPackageInstalled(context,
					"com.ktcp.video");
			if (result) {

				fetchUpdate(t, context, plat);

			}

		} else if (plat.contains("hdp_")) {
			boolean result = AppLauncher.isPackageInstalled(context,
					"hdpfans.com");
			if (result) {

				fetchUpdate(t, context, plat);
			}
		} else if (plat.contains("xwzb_")) {
			boolean result = AppLauncher.isPackageInstalled(context,
					"com.vst.live");
			if (result) {

				fetchUpdate(t, context, plat);

			}
		}

	}

	/**
	 * Only a stored value of 1 sends the request. The request carries the device MAC, freshly
	 * refreshed RequestSigner token and request-id headers, and the version code. Its result goes
	 * to a CjJsonHandler for this platform.
	 */
	private void fetchUpdate(final int t, Context context, final String plat) {
		if (t != 1) {
			return;
		}
		RequestParams rp = new RequestParams();
		rp.setContentEncoding("gbk");
		
		rp.put("t", "1");
		rp.put("max", CryptoUtils.getMacAddress(context));

		AsyncHttpClient client = new AsyncHttpClient();
		RequestSigner.refreshHeaders();
		client.addHeader("x-code", RequestSigner.token);
		client.addHeader("x-header", RequestSigner.requestId);
		client.addHeader("x-model", "2");
		client.addHeader("x-ver", BrowserUtils.getPackageInfo2().versionCode
				+ "");

		client.setTimeout(10000);
		// The cache URL is built before plat is added, so it leaves out plat even though the
		// request that is sent includes it.
		final String url = BaseJsonHandler.appendCacheParams(SplashActivity.this,
				"v2/update.ashx", rp);
		rp.put("plat", plat);
		ApiRequester.sendRequestWith(client,"v2/update.ashx", rp, new CjJsonHandler(
				SplashActivity.this, url, plat));
	}

	/**
	 * Callback for a device submission: the first Date response header goes to
	 * DateSync.syncFromDate, then the GBK-decoded body is logged.
	 */
	public void onDeviceSubmitted(int statusCode, Header[] headers, byte[] responseBody, Object tag) {

		String dateString = String.valueOf(tag);
		for (Header header : headers) {
			String name = header.getName();
			if (name.equals("Date")) {
				DateSync.syncFromDate(header.getValue());

				break;
			}
		}

		Log.e("提交安装设备结果", BaseJsonHandler.decodeGbk(responseBody));
	}

	/**
	 * The dialog title is the patch text. The positive button restarts the app and the negative
	 * one proceeds toward the home screen. Nothing is shown if a dialog was already created, and a
	 * BadTokenException is only logged.
	 */
	void showRestartDialog(String doc) {
		try {
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(doc);

			dialogBuilder.setPositiveButton("重启应用",
					new RestartClickListener(this));
			dialogBuilder.setNegativeButton("暂不重启", new ExitClickListener(this));

			if (dialog == null) {
				dialog = dialogBuilder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns silently while the activity is finishing. The negative button is added only when
	 * noStr is non-null, and a BadTokenException finishes the activity.
	 */
	private void showMessageDialog(String msg, String yesStr, String noStr) {
		try {
			if (this.isFinishing()) {
				return;
			}

			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(msg);

			dialogBuilder.setPositiveButton(yesStr, new FinishAppClickListener(this));
			if (noStr != null)
				dialogBuilder.setNegativeButton(noStr, new DismissClickListener(this));

			if (dialog == null) {
				dialog = dialogBuilder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			finish();
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unregisters the EventBus subscriber added in onCreate, so no event reaches a destroyed
	 * activity.
	 */
	protected void onDestroy() {
		finishRequested = false;
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Fills the layout's first child with a splash image scaled to the screen. The bundled
	 * splash_logo is used when the app version has changed or the stored logo name is missing or
	 * malformed. Otherwise the base of the name is hashed to find a cached file; for example,
	 * logo.png becomes md5Hex("logo") + ".png". The early returns skip logoLoader.refresh, so a
	 * new logo is fetched only on the null-name and cached-file paths.
	 */
	public void initLogo() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;
		Bitmap bitmap = null;
		LogoLoader logoLoader = new LogoLoader();
		String logo = logoLoader.getLogoName();

		SimpleDraweeView startImageView = (SimpleDraweeView) contentLayout
				.getChildAt(0);

		try {
			if (isLogoVersionChanged(this.getApplicationContext())) {
				ImageLoader.loadResourceResized(R.drawable.splash_logo,
						displayWidth, displayHeight, startImageView);
				logoShown = true;
				return;
			}
			if (logo != null) {
				String[] sArray = logo.split("\\.");
				if (sArray == null) {
					ImageLoader.loadResourceResized(R.drawable.splash_logo,
							displayWidth, displayHeight, startImageView);
					logoShown = true;
					return;
				}
				// The name must split on dots into exactly two parts; a.b.png gives three parts
				// and falls back to the bundled image.
				if (sArray.length != 2) {
					ImageLoader.loadResourceResized(R.drawable.splash_logo,
							displayWidth, displayHeight, startImageView);
					logoShown = true;
					return;
				}

				try {

					String fileMd5 = RequestSigner
							.md5Hex(sArray[0]);

					bitmap = LogoLoader.loadBitmap(fileMd5 + "."
							+ sArray[1]);
					// A missing cached bitmap falls back to the bundled image. A bitmap that is
					// present is shown by loading its file path, not the decoded bitmap.
					if (bitmap == null) {
						ImageLoader.loadResourceResized(R.drawable.splash_logo,
								displayWidth, displayHeight, startImageView);
						logoShown = true;
					} else {
						Drawable drawable = new BitmapDrawable(getResources(),
								bitmap);
						if (drawable != null) {
							String imgPath = LogoLoader
									.getImagePath(fileMd5 + "." + sArray[1]);
							ImageLoader.loadResizedImage(imgPath, displayWidth,
									displayHeight, startImageView);

							logoShown = true;
						}
					}

				} catch (Exception exc) {
					exc.printStackTrace();
				}
			} else {
				ImageLoader.loadResourceResized(R.drawable.splash_logo,
						displayWidth, displayHeight, startImageView);
				logoShown = true;
			}
		} catch (OutOfMemoryError exc) {
			exc.printStackTrace();
		}
		logoLoader.refresh(this, displayWidth, displayHeight);

	}

	// True on first run or when the app version differs from the stored one
	private boolean isLogoVersionChanged(Context context) {
		boolean result = true;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			String version = info.versionName;
			String lastVersion = SettingPrefs.getString(context, "logopicversion", "");
			if (lastVersion.isEmpty()) {

				SettingPrefs.putString(context, "logopicversion", version);

			} else {
				if (lastVersion.compareToIgnoreCase(version) != 0) {

					SettingPrefs.putString(context, "logopicversion", version);
				} else

					result = false;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed package lookup counts as unchanged, so the cached logo path is tried.
			result = false;
		}
		return result;

	}

	/**
	 * Navigates only when it has not already done so and both dataReady and timerDone are set.
	 * Each caller sets its own flag and then calls this, so whichever finishes last triggers the
	 * jump. The original intent's extras are forwarded, with updateKey added.
	 */
	final void jumpToHome() {
		if ((!jumpDone) && (dataReady) && (timerDone)) {

			jumpDone = true;

			Intent intent = new Intent(SplashActivity.this,
					ClsZbd_Main2Activity.class);
			intent.putExtras(getIntent());
			intent.putExtra("updateKey", updateData);

			startActivity(intent);
			finish();
		}
	}

	public void finish() {
		super.finish();

		finishRequested = true;
	}

	/**
	 * A null or empty md5 or url means there is no patch, so data is ready at once. When
	 * PatchUpdater.isPatchUpToDate returns true, a PatchUpdater is constructed and dataReady stays
	 * false, leaving navigation to a later message or the 20-second timeout. Always returns true.
	 */
	public boolean handleUpdate(String md5, String url, String doc) {

		if (md5 == null || url == null || md5.isEmpty() || url.isEmpty()) {
			this.dataReady = true;
			jumpToHome();
		} else {
			if (PatchUpdater.isPatchUpToDate(md5)) {
				new PatchUpdater(this, url, md5, doc);
			} else {
				this.dataReady = true;
				jumpToHome();
			}
		}

		return true;
	}

	/**
	 * Sends the config request tagged with Integer 1, which onBytesLoaded checks before acting;
	 * the cache URL is kept in updateData for jumpToHome.
	 */
	public void requestData() {
		RequestParams rp = new RequestParams();
		rp.setContentEncoding("gbk");

		rp.put("type", "0");
		rp.put("zp", "1");
		updateData = BaseJsonHandler.appendCacheParams(
				SplashActivity.this.getApplicationContext(), "u2/getdata.ashx", rp);
		ApiRequester.sendRequest("u2/getdata.ashx", rp, new ByteArrayJsonHandler(
				SplashActivity.this, updateData, 86400,
				Integer.valueOf(1)));
		// the plug-in app table, which AppLauncher reads wherever a plug-in source is opened
		DataRequests.loadThirdAppInfo(this, ThirdAppInfo.class);
	}

	@Override
	public void onBeanResult(int requestType, BaseJavaBean resultObj, Object tag) {
		// Persists the plug-in app table that loadThirdAppInfo returns.
		BrowserUtils.saveThirdAppInfo(this, (ThirdAppInfo) resultObj);
	}

	@Override
	public void onFileLoaded(int requestType, File file, Object tag) {
		// Reads the whole file into an array sized to its length using one read call. If opening
		// the file fails, data stays null and is still passed to onBytesLoaded.
		byte[] data = null;
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				data = new byte[(int) file.length()];
				in.read(data);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		onBytesLoaded(requestType, data, tag);
	}

	@Override
	public void onBytesLoaded(int arg0, byte[] data, Object t) {

		JsonReader dr = BaseJsonHandler.createJsonReader(data);
		if (dr != null) {

			CustomObject sc = new CustomObject();

			ApkObject apk = new ApkObject();

			PatchObject patch = new PatchObject();

			// ChangeMainData fills sc, apk and patch from the JSON reader.
			ChangeMainData.change(dr, null, sc, null, null, apk, patch, this);

			int type = Integer.parseInt(t == null ? "" : t.toString());

			// Only tag 1, the config request from requestData, is processed.
			if (type == 1) {

				// 第三方交叉渠道

				SharedPreferences sharedPreferences = this.getSharedPreferences(
						"disanfang_cj",
						tg.zhibodi.browser.ui.newactivity.SplashActivity.this.MODE_PRIVATE);

				// Stores the three partner channel values in the disanfang_cj preferences; commit
				// writes them synchronously.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (apk != null) {
					editor.putString("hdp_cj", apk.getHdp_cj());
					editor.putString("pptv_cj", apk.getPptv_cj());
					editor.putString("qq_cj", apk.getQq_cj());
				}

				editor.commit();

				if (sc != null) {
					// 播放器
					SettingPrefs.putString(getApplicationContext(), "playconfig",
							sc.getPlayconfig());
					// urlstype
					SettingPrefs.putString(getApplicationContext(), "urltype", sc.getUrltype());

					
				}
				if (patch != null) {

					this.patchMd5 = patch.getPatchMd5();
					patchUrl = patch.getPatchUrl();
					patchDoc = patch.getDoc();

				}
				// The patch check runs first and may set dataReady; the platform update checks
				// follow either way.
				this.handleUpdate(patchMd5, patchUrl, patchDoc);

				this.checkPlatform(getApplicationContext(), "pptv_cj");
				this.checkPlatform(getApplicationContext(), "qq_cj");
				this.checkPlatform(getApplicationContext(), "hdp_cj");
				this.checkPlatform(getApplicationContext(), "xwzb_");

			}
		}

	}

}
