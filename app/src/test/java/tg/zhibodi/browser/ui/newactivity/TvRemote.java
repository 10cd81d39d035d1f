package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.TestHost;

/**
 * The host's part for the remote: a key goes to the activity as the window sends it, and a D-pad key
 * that nothing takes moves the focus to the next view in its direction, as the platform does.
 */
final class TvRemote {
	private TvRemote() {
	}

	static void press(Activity activity, int... keyCodes) throws Exception {
		for (int code : keyCodes) {
			if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
				int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
						: code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
						: code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
						: code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
				View focused = activity.getWindow().getDecorView().findFocus();
				View next = direction == 0 || focused == null ? null : focused.focusSearch(direction);
				if (next != null) {
					next.requestFocus(direction);
				}
			}
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			TestHost.settle(150);
		}
	}

	/** The texts the user sees on the screen. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
