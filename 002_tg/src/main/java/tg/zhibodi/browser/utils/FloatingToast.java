package tg.zhibodi.browser.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast that stays for the given time, however long (a download's progress stays up to an
 * hour), until hide() is called. The system toast lasts a few seconds, so it is shown again until
 * the time is over.
 */
public class FloatingToast {
	private static final long REPEAT_MS = 3000;

	private final Toast toast;
	private final TextView textView;
	private final int durationMs;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long endTime;
	private boolean showing = false;

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			if (showing && endTime - System.currentTimeMillis() > 1000) {
				toast.show();
				handler.postDelayed(this, REPEAT_MS);
			} else {
				showing = false;
			}
		}
	};

	private FloatingToast(Context context, String text, int durationMs, int gravity, int xOffset, int yOffset) {
		this.durationMs = durationMs;
		textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		textView.setBackgroundColor(0xCC222222);
		textView.setPadding(30, 15, 30, 15);
		toast = new Toast(context);
		toast.setView(textView);
		toast.setDuration(durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public static FloatingToast makeText(Context context, String text, int durationMs) {
		return new FloatingToast(context, text, durationMs, Gravity.CENTER, 0, 0);
	}

	/** A picture (drawableRes) with the text over it, at the bottom of the screen. */
	public static FloatingToast makeBottomText(Context context, String text, int durationMs, int drawableRes) {
		FloatingToast floatingToast = new FloatingToast(context, text, durationMs, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		floatingToast.textView.setBackgroundResource(drawableRes);
		return floatingToast;
	}

	public static FloatingToast makeTopText(Context context, String text, int durationMs, int xOffset, int yOffset) {
		return new FloatingToast(context, text, durationMs, Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
	}

	public void show() {
		showing = true;
		endTime = System.currentTimeMillis() + durationMs;
		handler.removeCallbacks(repeat);
		toast.show();
		handler.postDelayed(repeat, REPEAT_MS);
	}

	public void hide() {
		showing = false;
		handler.removeCallbacks(repeat);
		toast.cancel();
	}

	public void setMessage(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				textView.setText(text);
			}
		});
	}
}
