package AndroidTVWidget.Views.FocusViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import AndroidTVWidget.Bridges.EffectNoDrawBridge;

/**
 * Stand-in for AndroidTVWidget's MainUpView (a TV widget library, not served by any registry): a
 * focus frame. It sits in the same parent as the views it frames (a FrameLayout), draws the
 * up-rect drawable over its whole area and, on setFocusView, slides and resizes itself over the
 * new view, grown by the padding, in the bridge's animation time.
 */
public class MainUpView extends View {

    private EffectNoDrawBridge effectBridge = new EffectNoDrawBridge();
    private Drawable upRect;
    private final Rect padding = new Rect();
    private ValueAnimator animator;

    public MainUpView(Context context) {
        this(context, null);
    }

    public MainUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffectBridge(EffectNoDrawBridge bridge) {
        effectBridge = bridge;
    }

    public EffectNoDrawBridge getEffectBridge() {
        return effectBridge;
    }

    public void setUpRectResource(int resId) {
        upRect = getResources().getDrawable(resId, null);
        invalidate();
    }

    public void setDrawUpRectPadding(Rect rect) {
        padding.set(rect);
    }

    /** Frames newView, scaled by scale; oldView goes back to its own size. */
    public void setFocusView(View newView, View oldView, float scale) {
        if (oldView != null && oldView != newView) {
            oldView.setScaleX(1f);
            oldView.setScaleY(1f);
        }
        if (newView == null || !(getParent() instanceof View)
                || !(getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        newView.setScaleX(scale);
        newView.setScaleY(scale);

        int[] parentPos = new int[2];
        int[] viewPos = new int[2];
        ((View) getParent()).getLocationInWindow(parentPos);
        newView.getLocationInWindow(viewPos);
        float growX = newView.getWidth() * (scale - 1f) / 2f;
        float growY = newView.getHeight() * (scale - 1f) / 2f;
        final int[] to = {
                Math.round(viewPos[0] - parentPos[0] - growX) - padding.left,
                Math.round(viewPos[1] - parentPos[1] - growY) - padding.top,
                Math.round(newView.getWidth() + 2 * growX) + padding.left + padding.right,
                Math.round(newView.getHeight() + 2 * growY) + padding.top + padding.bottom};
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        final int[] from = {lp.leftMargin, lp.topMargin, lp.width, lp.height};

        if (animator != null) {
            animator.cancel();
        }
        int duration = effectBridge == null ? 0 : effectBridge.getTranDurAnimTime();
        if (duration <= 0 || from[2] < 0 || from[3] < 0) {
            place(lp, to, to, 1f);
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                place(lp, from, to, (Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void place(ViewGroup.MarginLayoutParams lp, int[] from, int[] to, float f) {
        lp.leftMargin = Math.round(from[0] + (to[0] - from[0]) * f);
        lp.topMargin = Math.round(from[1] + (to[1] - from[1]) * f);
        lp.width = Math.round(from[2] + (to[2] - from[2]) * f);
        lp.height = Math.round(from[3] + (to[3] - from[3]) * f);
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (upRect != null) {
            upRect.setBounds(0, 0, getWidth(), getHeight());
            upRect.draw(canvas);
        }
    }
}
