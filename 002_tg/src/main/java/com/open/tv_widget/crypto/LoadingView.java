/*
 * A frame layout that shows a circular progress view over a background image and can swap to an
 * error icon in the same image view. The constructor inflates R.layout.loading and enters the
 * loading state only on API 14 or later and when BrowserApp reports mainProcess false. Both show
 * methods look up their children from that layout. The shown flag is only stored for callers.
 */
package com.open.tv_widget.crypto;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import org.quanqi.circularprogress.CircularProgressView;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class LoadingView extends FrameLayout {

    /**
     * Held only through its getter and setter.
     */
    Animation operatingAnim;
    private CircularProgressView circular;
    private SimpleDraweeView imgBack;

    private boolean shown = false;

    public boolean isShow() {
        return shown;
    }

    public void setIsShow(boolean showed) {
        shown = showed;
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (!BrowserApp.getInstance().mainProcess) {
                LayoutInflater.from(context).inflate(R.layout.loading, this, true);
                showLoading(context);
            }
        }
    }

    public LoadingView(Context context) {
        this(context, null, 0);
    }

    public CircularProgressView getCircular() {
        return circular;
    }

    public void setCircular(CircularProgressView circular) {
        this.circular = circular;
    }

    public SimpleDraweeView getImgBack() {
        return imgBack;
    }

    public void setImgBack(SimpleDraweeView imgBack) {
        this.imgBack = imgBack;
    }

    public Animation getOperatingAnim() {
        return operatingAnim;
    }

    public void setOperatingAnim(Animation operatingAnim) {
        this.operatingAnim = operatingAnim;
    }

    public View asView() {
        return this;
    }

    public void showLoading(Context context) {
        // Children are looked up again on every call, so any views passed through the setters are
        // replaced.
        circular = (CircularProgressView) findViewById(R.id.circular);
        circular.setVisibility(VISIBLE);

        imgBack = (SimpleDraweeView) findViewById(R.id.circularback);
        int sz = getResources().getDimensionPixelSize(R.dimen.loadingBackGroundWidth);
        // The background is decoded to a square of the loadingBackGroundWidth dimension.
        ImageLoader.loadResourceResized(R.drawable.loading_back, sz, sz, imgBack);
    }

    public void showError() {
        circular = (CircularProgressView) findViewById(R.id.circular);
        // GONE removes the spinner from layout entirely, so only the icon remains.
        circular.setVisibility(GONE);

        imgBack = (SimpleDraweeView) findViewById(R.id.circularback);
        int sz = getResources().getDimensionPixelSize(R.dimen.loadingErrorBackGroundWidth);
        // The error icon reuses the background view, sized to the square
        // loadingErrorBackGroundWidth.
        ImageLoader.loadResourceResized(R.drawable.error_icon, sz, sz, imgBack);
    }
}
