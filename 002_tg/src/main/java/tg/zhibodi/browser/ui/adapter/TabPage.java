/*
 * Contract for a tab page: set up once with init, fetch with requestData and receive results in
 * onDataLoaded, then pause, resume and release.
 */
package tg.zhibodi.browser.ui.adapter;

import android.content.Context;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;

public interface TabPage {
    void init(Context context, BaseTVPagerViewFrame frame, String id, int interval, boolean spanned);

    void onDataLoaded(int type, Object data, Object extra);

    void release();

    void pause();

    void resume();

    void requestData(String id_1, String id_2, String time);
}
