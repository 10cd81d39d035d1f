package tg.zhibodi.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The start (README): plays the host's part. It starts the stand-in server, launches the activity that the
 * manifest marks MAIN/LAUNCHER, lets time pass, follows each activity and service the app starts, presses the
 * keys of -Dkeys (e.g. DPAD_DOWN,DPAD_CENTER,BACK*2), and for each screen prints its name, the texts on screen
 * (with those of a dialog or popup in front) and the latest toast, and saves a PNG under app/target/screens/.
 * As a TV's window does, a key goes to the window in front and an arrow key that no view consumes moves the focus; screens are paused, stopped, restarted and destroyed as they are covered,
 * uncovered and finished; results reach their callers; singleTask and CLEAR_TOP bring back the screen that is
 * there; a process other than the main one that the app ends goes with its screens, services and windows.
 * Not named *Test: the suite skips it; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/** A screen on the back stack: its controller, the intent that opened it and, when started for a result, its caller. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		final Activity caller;
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
			this.caller = caller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** The screen being closed, whose process is the one in front until it is gone. */
	private Screen closing;
	private Toast lastToast;
	private int shot;
	private int startId;

	@Test
	public void run() throws Exception {
		// A service the app binds with BIND_AUTO_CREATE is created then, and its binder handed in, as on a device.
		System.setProperty("robolectric.bindRealServices", "true");
		TestHost.startServer();
		TestHost.guardExit();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// A TV is driven by keys: its windows are never in touch mode.
			InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
			Intent intent = new Intent(main).setClassName(app, launchers.get(0).activityInfo.name);
			open(intent, -1);
			settle(80);
			String keys = System.getProperty("keys", "");
			for (String key : keys.split(",")) {
				if (key.trim().isEmpty() || top() == null) {
					continue;
				}
				// NAME*N presses the key N times in quick succession (0.3 s apart), as a double press needs.
				String[] press = key.trim().split("\\*");
				int times = press.length > 1 ? Integer.parseInt(press[1]) : 1;
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + press[0]);
				System.out.println("== key " + key.trim());
				for (int i = 0; i < times && top() != null; i++) {
					try {
						press(code);
					} catch (TestHost.ExitCalled exit) {
						ended(exit);
					}
					settle(i < times - 1 ? 3 : 80);
				}
			}
		} catch (TestHost.ExitCalled exit) {
			System.out.println("== the app ended its process (" + exit.getMessage() + "): the start ends here");
		} finally {
			TestHost.releaseExit();
		}
	}

	private Screen top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The window in front: the front screen's focusable popup or dialog that shows, else the screen's own. */
	private ViewGroup front() {
		Activity activity = top().activity();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && popup.isFocusable() && owner(popup.getContentView().getContext()) == activity) {
			return (ViewGroup) popup.getContentView().getRootView();
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == activity) {
				return (ViewGroup) shown.get(i).getWindow().getDecorView();
			}
		}
		return (ViewGroup) activity.getWindow().getDecorView();
	}

	private static Context owner(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	/** The key goes to the window in front; an arrow key that nothing consumes moves the focus, as a device's window does. */
	private void press(int code) {
		ViewGroup root = front();
		if (root.findFocus() == null) {
			// As a device's window does when it first shows: the first focusable view takes focus.
			root.requestFocus(View.FOCUS_FORWARD);
		}
		if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
			int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
					: code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
					: code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
					: code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
			View focused = root.findFocus();
			if (direction != 0 && focused != null) {
				View next = focused.focusSearch(direction);
				Rect rect = new Rect();
				boolean moved = false;
				if (next != null && next != focused) {
					focused.getFocusedRect(rect);
					root.offsetDescendantRectToMyCoords(focused, rect);
					root.offsetRectIntoDescendantCoords(next, rect);
					moved = next.requestFocus(direction, rect);
				}
				if (!moved) {
					root.dispatchUnhandledMove(focused, direction);
				}
			}
		}
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void open(Intent intent, int requestCode) throws Exception {
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		if (Service.class.isAssignableFrom(cls)) {
			System.out.println("== service " + cls.getName());
			Service service = services.containsKey(cls.getName()) ? services.get(cls.getName()).get() : bound(cls.getName());
			if (service == null) {
				ServiceController<? extends Service> controller = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
				services.put(cls.getName(), controller);
				service = controller.get();
			}
			service.onStartCommand(intent, 0, ++startId);
			return;
		}
		Screen there = there(intent);
		if (there != null) {
			// singleTask or CLEAR_TOP: the screens above it close, and it takes the intent.
			for (int i = stack.size() - 1; stack.get(i) != there; i--) {
				stack.get(i).activity().finish();
			}
			close(false);
			if (!there.stopped) {
				there.controller.pause();
			}
			there.controller.newIntent(intent);
			if (!there.activity().isFinishing()) {
				bringBack(there);
			}
			return;
		}
		Screen front = top();
		if (front != null) {
			front.controller.pause().windowFocusChanged(false);
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().windowFocusChanged(true);
		stack.add(new Screen(controller, intent, requestCode, front == null ? null : front.activity()));
		if (front != null) {
			front.controller.stop();
			front.stopped = true;
		}
		show(controller.get());
	}

	/** The screen that an intent brings back rather than making anew (singleTask, or CLEAR_TOP), if it is there. */
	private Screen there(Intent intent) throws Exception {
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
		if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
			return null;
		}
		for (Screen screen : stack) {
			if (screen.activity().getClass().getName().equals(info.name) && !screen.activity().isFinishing()) {
				return screen;
			}
		}
		return null;
	}

	private void bringBack(Screen screen) {
		if (screen.stopped) {
			screen.controller.restart();
			screen.stopped = false;
		}
		screen.controller.resume().windowFocusChanged(true);
	}

	/**
	 * Each finished screen is paused, stopped and destroyed; its result reaches the screen that started it for one;
	 * when it was in front, the screen below is restarted and resumed (unless another takes its place).
	 */
	private void close(boolean resumeBelow) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (!screen.activity().isFinishing()) {
				continue;
			}
			boolean wasFront = screen == top();
			stack.remove(i);
			closing = screen;
			if (!screen.stopped) {
				screen.controller.pause().windowFocusChanged(false);
			}
			Screen below = wasFront && resumeBelow ? top() : null;
			if (below != null && below.stopped) {
				below.controller.restart();
				below.stopped = false;
			}
			if (screen.requestCode >= 0 && screen.caller != null && !screen.caller.isDestroyed()) {
				ShadowActivity result = shadowOf(screen.activity());
				shadowOf(screen.caller).receiveResult(screen.intent, result.getResultCode(), result.getResultIntent());
			}
			if (below != null) {
				bringBack(below);
			}
			if (!screen.stopped) {
				screen.controller.stop();
			}
			screen.controller.destroy();
			closing = null;
			System.out.println("== closed " + screen.activity().getClass().getName());
		}
	}

	/** The process that runs an activity or service: its manifest android:process, else the main one (the package). */
	private static String process(Context component) {
		PackageManager pm = component.getPackageManager();
		ComponentName name = new ComponentName(component, component.getClass());
		try {
			return component instanceof Service ? pm.getServiceInfo(name, 0).processName : pm.getActivityInfo(name, 0).processName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The app ended the process of the screen in front (or of the one closing). The main process's end ends the
	 * start; another process goes with its screens, services and windows, as on a device, and the main process's
	 * top screen is resumed unless the app has just started another.
	 */
	private void ended(TestHost.ExitCalled exit) {
		Application app = RuntimeEnvironment.getApplication();
		Screen front = closing != null ? closing : top();
		closing = null;
		String process = front == null ? app.getPackageName() : process(front.activity());
		if (process.equals(app.getPackageName())) {
			throw exit;
		}
		System.out.println("== the app ended its process " + process + " (" + exit.getMessage() + "): its screens, services and windows are gone");
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (process(stack.get(i).activity()).equals(process)) {
				stack.remove(i);
			}
		}
		services.values().removeIf(service -> process(service.get()).equals(process));
		boundRecords().values().removeIf(record -> process(ReflectionHelpers.<Service>getField(record, "service")).equals(process));
		for (View window : new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews())) {
			Context owner = owner(window.getContext());
			if ((owner instanceof Activity || owner instanceof Service) && process(owner).equals(process)) {
				WindowManagerGlobal.getInstance().removeView(window, true);
			}
		}
		if (top() != null && !top().activity().isResumed() && shadowOf(app).peekNextStartedActivity() == null) {
			bringBack(top());
		}
	}

	/** The host's records of the services that the app has bound (robolectric.bindRealServices), by component. */
	private static Map<ComponentName, Object> boundRecords() {
		Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		return ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
	}

	/** The instance that the host created when the app bound the service, if it is bound. */
	private static Service bound(String name) {
		for (Map.Entry<ComponentName, Object> record : boundRecords().entrySet()) {
			if (record.getKey().getClassName().equals(name)) {
				return ReflectionHelpers.getField(record.getValue(), "service");
			}
		}
		return null;
	}

	/** Lets time pass, 0.1 s a step (main looper and the app's own threads), following each started activity and service. */
	private void settle(int steps) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int step = 0; step < steps; step++) {
			try {
				step(app);
			} catch (TestHost.ExitCalled exit) {
				ended(exit);
			}
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			String text = ShadowToast.getTextOfLatestToast();
			System.out.println("== toast " + (text == null && toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText() : text));
			lastToast = toast;
		}
		if (top() != null) {
			show(top().activity());
		} else {
			System.out.println("== no screen is open");
		}
	}

	/** 0.1 s of the host's time: the main looper and the app's own threads run, and each started activity and service opens. */
	private void step(Application app) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(100);
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			open(next, -1);
		}
		// The host hands out the latest first: the screens open in the order the app started them.
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		while (shadowOf(app).getNextStartedActivity() != null) {
			started.add(shadowOf(app).getNextStartedActivityForResult());
		}
		Collections.reverse(started);
		for (ShadowActivity.IntentForResult start : started) {
			if (start.intent.getComponent() != null) {
				System.out.println("== started " + start.intent.getComponent().getClassName() + " " + start.intent.getExtras());
				open(start.intent, start.requestCode);
			} else {
				System.out.println("== intent for the host: " + start.intent);
			}
		}
		close(true);
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen " + activity.getClass().getName());
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		for (String text : texts) {
			System.out.println("   " + text);
		}
		View window = front();
		if (activity == top().activity() && window != root) {
			List<String> frontTexts = new ArrayList<String>();
			collect(window, frontTexts);
			System.out.println("   in front: " + frontTexts);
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

	/** The texts on the screen: shown, and not wholly outside its parents (a pager's other pages are not). */
	private static void collect(View view, List<String> texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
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
