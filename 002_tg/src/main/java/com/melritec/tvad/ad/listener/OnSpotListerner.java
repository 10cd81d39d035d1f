/*
 * Callbacks for when the splash view closes and when ad display fails.
 */
package com.melritec.tvad.ad.listener;

public interface OnSpotListerner {

    /**
     * 开屏视图关闭时的回调
     */
    void onSplashViewDismiss(boolean b);

    /**
     * 广告展示失败的回调
     */
    void onShowFailed(int i);

}
