package tg.zhibodi.browser;

import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.open.tv_widget.crypto.ApiConfig;
import com.open.tv_widget3.util.KeyGate;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import tg.zhibodi.browser.utils.http.ApiClient;
import tg.zhibodi.browser.utils.http.ApiRequester;

/**
 * The host's part under Robolectric: a device gives every app a native library folder, which
 * Robolectric leaves empty, so SoLoader is put in test mode before the app initializes Fresco.
 * A device also starts each app in a new process, while Robolectric keeps static state from test
 * to test: the StrictMode policy an earlier test's splash set is cleared, FileProvider's roots,
 * worked out from the first test's data folder, are dropped, the arrow-key gate forgets the last
 * test's clock, the HTTP clients start without the last test's pooled connections, and the app's
 * settings holder and event bus start empty (no screen of an earlier test still subscribed).
 * The device is a TV box: its storage has room (Robolectric's StatFs reports none) and its CPU is
 * Arm (-Ddevice.abi names another).
 */
public class TestBrowserApp extends BrowserApp {
	@Override
	public void onCreate() {
		for (File folder : new File[] {getDataDir(), Environment.getExternalStorageDirectory()}) {
			// 8 GB, 5 GB of it free
			ShadowStatFs.registerStats(folder, 2000000, 1250000, 1250000);
		}
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", System.getProperty("device.abi", "armeabi-v7a"));
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ApiConfig.getInstance().reset();
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		SoLoader.setInTestMode();
		try {
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((Map<?, ?>) roots.get(null)).clear();
			Field gate = KeyGate.class.getDeclaredField("lastAllowed");
			gate.setAccessible(true);
			gate.setLong(null, -KeyGate.INTERVAL_MS);
			for (Class<?> requester : new Class<?>[] {ApiClient.class, ApiRequester.class}) {
				Field client = requester.getDeclaredField("client");
				client.setAccessible(true);
				client.set(null, new AsyncHttpClient());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
