/*
 * A FrameLayout that wraps one CursorImageView filling it and starts with the cursor hidden;
 * MouseService adds it as its overlay window and makes it visible in onStartCommand.
 */
package tg.zhibodi.browser.mouse;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class MouseCursorLayout extends FrameLayout {

	private Context context;

	private CursorImageView cursorView;

	public MouseCursorLayout(Context context) {
		super(context);

		this.context = context;

		cursorView = new CursorImageView(this.context);
		addView(cursorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		setDeviceMouseVisiablity(false);
	}

	public void setDeviceMouseVisiablity(boolean v) {
		// GONE rather than INVISIBLE, so the hidden image takes no layout space.
		cursorView.setVisibility(v ? View.VISIBLE : View.GONE);
		
		
	}

}
