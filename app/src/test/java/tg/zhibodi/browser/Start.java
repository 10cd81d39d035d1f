package tg.zhibodi.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The start (README): plays the host's part. It starts the stand-in server, launches the activity that the
 * manifest marks MAIN/LAUNCHER, lets time pass, follows each activity and service the app starts, presses the
 * keys of -Dkeys (e.g. DPAD_DOWN,DPAD_CENTER,BACK), and for each screen prints its name and visible texts and
 * saves a PNG under app/target/screens/. Not named *Test: the suite skips it; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final List<Activity> screens = new ArrayList<Activity>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int shot;

	@Test
	public void run() throws Exception {
		TestHost.startServer();
		TestHost.guardExit();
		try {
			Application app = RuntimeEnvironment.getApplication();
			hostBoundServices(app);
			// A TV is driven by keys: its windows are never in touch mode.
			InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
			Intent intent = new Intent(main).setClassName(app, launchers.get(0).activityInfo.name);
			open(intent);
			settle();
			String keys = System.getProperty("keys", "");
			for (String key : keys.split(",")) {
				if (key.trim().isEmpty() || top() == null) {
					continue;
				}
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
				System.out.println("== key " + key.trim());
				// The key goes to the window in front: a dialog the app shows, else the top screen.
				Dialog dialog = ShadowDialog.getLatestDialog();
				Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow();
				if (window.getDecorView().findFocus() == null) {
					// As a device's window does when it first shows: the first focusable view takes focus.
					window.getDecorView().requestFocus(View.FOCUS_FORWARD);
				}
				window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				settle();
			}
		} catch (TestHost.ExitCalled exit) {
			System.out.println("== the app ended its process (" + exit.getMessage() + "): the start ends here");
		} finally {
			TestHost.releaseExit();
		}
	}

	/**
	 * A page binds its service with BIND_AUTO_CREATE: the host creates it and hands its binder in. Robolectric
	 * hands in only binders registered beforehand, so each manifest service that gives one is created here.
	 */
	private void hostBoundServices(Application app) throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
		for (ServiceInfo serviceInfo : info.services) {
			ServiceController<? extends Service> service = Robolectric.buildService(Class.forName(serviceInfo.name).asSubclass(Service.class));
			IBinder binder = service.get().onBind(null);
			if (binder != null) {
				services.put(serviceInfo.name, service.create());
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceInfo.name), binder);
			}
		}
	}

	private Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).isFinishing() && !screens.get(i).isDestroyed()) {
				return screens.get(i);
			}
		}
		return null;
	}

	private void open(Intent intent) throws Exception {
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		if (Service.class.isAssignableFrom(cls)) {
			System.out.println("== service " + cls.getName());
			ServiceController<? extends Service> service = services.get(cls.getName());
			if (service == null) {
				service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
				services.put(cls.getName(), service);
			}
			service.withIntent(intent).startCommand(0, 1);
			return;
		}
		Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get();
		screens.add(activity);
		show(activity);
	}

	/** Lets up to 8 s pass (main looper and the app's own threads), following each started activity and service. */
	private void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int step = 0; step < 80; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				open(next);
			}
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null) {
					System.out.println("== started " + next.getComponent().getClassName() + " " + next.getExtras());
					open(next);
				} else {
					System.out.println("== intent for the host: " + next);
				}
			}
		}
		Activity activity = top();
		if (activity != null) {
			show(activity);
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen " + activity.getClass().getName());
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		for (String text : texts) {
			System.out.println("   " + text);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			List<String> dialogTexts = new ArrayList<String>();
			collect(dialog.getWindow().getDecorView(), dialogTexts);
			System.out.println("   dialog: " + dialogTexts);
		}
		int w = Math.max(root.getWidth(), 1);
		int h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Images fade in from their first draw: draw once, let the fade pass, draw the picture.
		root.draw(new android.graphics.Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   (picture: " + png.getAbsolutePath() + ")");
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
