/*
 * Shows a ranking table for one match type as a TV vertical list with a separate header row.
 * requestData asks DataRequests.loadRank for data, and the result arrives in onDataLoaded.
 * parseData turns the JSON into column titles, rows and weights, then a message to uiHandler
 * builds the list. A first result builds the list once; a later result with index 1 tears down the
 * current list and header and rebuilds them. Each build shifts the shared pageFrame origin down by
 * the header height, and a rebuild shifts it back first.
 */
package tg.zhibodi.browser.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.compoment.TVVeriticalListView2;
import com.open.tv_widget3.config.ListConfig;
import com.open.tv_widget3.config.ScreenScaler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.utils.http.DataRequests;

public class MatchTab implements TabPage {

    private TVVeriticalListView2 listView;
    private RankTableAdapter scoreTable;
    private View headerView;

    public Context context = null;
	public BaseActivity activity = null;
    public ListConfig pageFrame = null;

    private String url = "";
    private String param = "";
    private String matchType = "0";

    private JSONObject data = null;
    private List<String> columnTitles = null;
    private List<List<String>> rows = null;
    private List<Integer> columnWeights = null;

    /**
     * What 1 means a first build. What 2 removes the old list and header, and takes back the
     * header's offset, before rebuilding.
     */
    private Handler uiHandler = new Handler() {
        @Override
    	public void handleMessage(Message msg)
        {
    		// The no-argument Handler runs these messages on the looper of the thread that created
    		// the tab.
    		if(msg.what == 1)
    		{
    			MatchTab.this.buildList();
    		}
            else if(msg.what == 2)
            {
            	pageFrame.frame.removeView(listView);
            	pageFrame.frame.removeView(headerView);
            	listView.setTVOnKeyListener(null);
            	listView.release();
            	// With a 76 px header and padding 10, buildList added 86 to originY and stored 86
            	// in itemCount, so this subtracts exactly that amount.
            	pageFrame.originY -= pageFrame.itemCount;
            	MatchTab.this.buildList();
            }
        }
    };


    @Override
    public void init(Context context, BaseTVPagerViewFrame pageFrame, String type, int width, boolean refresh)
    {
        this.context = context;
        // The context must be a BaseActivity, or this cast throws.
        this.activity = (BaseActivity)this.context;
        this.matchType = type;
        // On a refresh the existing ListConfig and its cell bounds are kept.
        if(!refresh) {
            this.pageFrame = new ListConfig(this.context, pageFrame, false, false);
            this.pageFrame.setCellBounds(7, 104, 150, 1323, 92);
        }
    }

    @Override
    public void requestData(String url, String param, String extra) {

        // A null url reloads with the url and param from the previous call.
        if(url != null) {
            this.url = url;
            this.param = param;
            DataRequests.loadRank(this.activity, this.url, this.param, matchType);
        }
        else {
            DataRequests.loadRank(this.activity, this.url, this.param, matchType);
        }

    }

    @Override
    public void onDataLoaded(int index, Object data, Object extra) {
        // Without a list, any non-null result builds one. Once a list exists, only results with
        // index 1 rebuild it and others are ignored. Data that fails to parse triggers nothing.
        if(data != null) {
            if(listView == null) {
                this.data = (JSONObject)data;

                if(parseData()) {
                    uiHandler.sendEmptyMessage(1);
                }
            }
            else if(index == 1) {
                this.data = (JSONObject)data;

                if(parseData()) {
                    uiHandler.sendEmptyMessage(2);
                }
            }
        }
    }

    @Override
    public void release() {

    }

    /**
     * The items object maps keys "1" to "n" to "title,field" strings. Keys are only counted, then
     * read back by number, so a gap in the numbering throws. For items
     * {"1":"Team,name","2":"Pts,pts"}, the titles become [Team, Pts] and each rank object yields
     * the row [its name value, its pts value]. Any exception, including a value without a comma,
     * returns false.
     */
    private boolean parseData() {
        boolean success = false;
        try {
            rows = new ArrayList<>();
            columnTitles = new ArrayList<>();
            columnWeights = new ArrayList<>();
            List<String> dataFields = new ArrayList<>();

            JSONObject items = data.getJSONObject("items");
            Iterator<String> keys = items.keys();
            int columnCount = 0;
            while(keys.hasNext()) {
                keys.next();
                columnCount++;
            }

            for (int i = 1; i <= columnCount; i++) {
                String[] parts = items.getString(String.valueOf(i)).split(",");
                columnTitles.add(parts[0]);
                dataFields.add(parts[1]);
            }

            JSONArray rankArray = data.getJSONArray("rank");
            for (int i = 0; i < rankArray.length(); i++) {
                List<String> row = new ArrayList<>();
                JSONObject rankItem = rankArray.getJSONObject(i);
                for (int j = 0; j < dataFields.size(); j++) {
                    row.add(rankItem.getString(dataFields.get(j)));
                }
                rows.add(row);
            }

            // One weight of 1 per data column.
            for (int i = 0; i < dataFields.size(); i++) {
                columnWeights.add(1);
            }

            // An empty items object parses without error but still counts as failure.
            success = columnCount > 0;
        }
        catch (Exception e) {
        }
        return success;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Tears everything down. Pending build messages are dropped first so none runs against the
        // nulled fields, then the list, adapter and parsed lists are released.
        uiHandler.removeCallbacksAndMessages(null);
    	context = null;
        activity = null;
        pageFrame = null;
        if(listView != null) {
        	listView.setTVOnKeyListener(null);
            listView.release();
            listView = null;
        }

        if(scoreTable != null) {
        	scoreTable.clearItems();
        	scoreTable = null;
        }

        data = null;
        if(columnTitles != null) {
            columnTitles.clear();
        }
        columnTitles = null;
        if(rows != null) {
            rows.clear();
        }
        rows = null;
        if(columnWeights != null) {
            columnWeights.clear();
        }
        columnWeights = null;
    }

    private void buildList() {
        ScreenScaler scaler = ScreenScaler.getInstance((Activity)context);

        listView = new TVVeriticalListView2(context);

        pageFrame.frame.addView(listView);
        // Registers the list as the frame's first content view.
        pageFrame.frame.contentViews[0] = listView;

        listView.showArrows = false;
        pageFrame.setGridCounts(3, 0, 0);
        scoreTable = new RankTableAdapter(context, columnTitles, rows, columnWeights, pageFrame.spacingX, pageFrame.spacingY);

        int headerRowHeight = scaler.scaleHeight(76);

        FrameLayout.LayoutParams lpHeader = new FrameLayout.LayoutParams(pageFrame.spacingX, headerRowHeight);
        lpHeader.setMargins(pageFrame.originX, pageFrame.originY, 0, 0);
        headerView = scoreTable.createRowView(pageFrame.spacingX, headerRowHeight);
        pageFrame.frame.addView(headerView, lpHeader);

        // The list starts below the header: originY moves down by header height plus padding, and
        // the same amount is kept in itemCount for the rebuild path to subtract.
        pageFrame.originY += pageFrame.padding + headerRowHeight;
        pageFrame.itemCount = headerRowHeight + pageFrame.padding;
		listView.bind(pageFrame, scoreTable);
        listView.setTVOnKeyListener(new KeyListener());
    }

    class KeyListener implements TVKeyListener
    {
        @Override
        public boolean onKeyUp(Object keyCode)
        {
            return false;
        }

        @Override
        public boolean onKeyDown(Object keyCode)
        {
            return false;
        }

        @Override
        public boolean onKeyOk(Object keyCode)
        {
            return false;
        }

        @Override
        public boolean onKeyLeft(Object keyCode)
        {
            // Left hands focus to the frame's first left-side view, and the list exits only if
            // that view accepts. Left and right are always consumed, while up, down and OK return
            // false.
            FocusHandler leftItem = pageFrame.frame.leftViews[0];
            if(leftItem != null && leftItem.handleFocus(null))
            {
               listView.onExit(Integer.valueOf(3));
            }
            return true;
        }

        @Override
        public boolean onKeyRight(Object keyCode)
        {
            return true;
        }
    }
}
