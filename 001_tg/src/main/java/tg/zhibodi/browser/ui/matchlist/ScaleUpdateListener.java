/*
 * Animator listener that copies each animated float into the target view's horizontal and vertical
 * scale.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.animation.ValueAnimator;
import android.view.View;

class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MatchAdapter adapter;
    final View target;

    ScaleUpdateListener(MatchAdapter matchAdapter, View view) {
        this.adapter = matchAdapter;
        this.target = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The value is parsed from its string form, which works for the floats that
        // ValueAnimator.ofFloat produces.
        float parseFloat = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
        this.target.setScaleX(parseFloat);
        // Vertical scale matches horizontal, so the item keeps its proportions.
        this.target.setScaleY(parseFloat);
    }
}
