/*
 * Contract for the panel controller that MatchPageView creates for each category. That caller runs
 * setInitialVisible, attach, init and setTargetId before requestData, and results return through
 * onDataLoaded. getPage exposes the controller's inner tab pages.
 */
package tg.zhibodi.browser.ui.adapter;

import android.content.Context;
import android.view.View;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame_HorzScroller;

import java.util.ArrayList;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

public interface TabPageProvider {

	TabPage getPage(int index);

	void init(Context context, BaseTVPagerViewFrame litPag, String id, int visibility);

	void onDataLoaded(int type, BaseJavaBean data, Object extra);

	void release();

	void pause();

	void setInitialVisible(boolean visible);

	void setTargetId(String id);

	void requestData(String id_1, String id_2, String time);

	void attach(BaseTVPagerViewFrame_HorzScroller holder, ArrayList<View> views);
}
