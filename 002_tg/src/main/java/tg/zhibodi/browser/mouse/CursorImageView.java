/*
 * A LinearLayout holding a single 50×50 pixel ImageView that shows the cursor1 drawable, serving
 * as the on-screen pointer picture.
 */
package tg.zhibodi.browser.mouse;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tg.zhibodi.browser2.R;

public class CursorImageView extends LinearLayout {

    private ImageView cursorImage;

    public CursorImageView(Context context) {
        super(context);
        cursorImage = new ImageView(context);
        // 50×50 matches the width and height MouseService gives its overlay window.
        cursorImage.setLayoutParams(new FrameLayout.LayoutParams(50, 50));
        addView(cursorImage);

        cursorImage.setImageResource(R.drawable.cursor1);
    }
}
