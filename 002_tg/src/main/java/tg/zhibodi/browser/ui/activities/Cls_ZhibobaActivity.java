/*
 * Shows a TV-style match browser: a header list on the left and, for each header entry, a paged
 * list of matches for the current view type, with all data taken from the shared MatchDataManager.
 * onCreate builds the header and one list page per entry, then starts a background thread that
 * fills the focused page once a second until that page's load flag is set. The data manager
 * reports back through the handler: message 1 rebuilds the header and pages, 2 shows progress, and
 * 5 marks a page ready. openMatch passes the chosen match to the player activity. The volatile
 * launching flag is shared by the UI thread, the loader thread and the handler, and it pauses
 * background loading while a match is being opened.
 */
package tg.zhibodi.browser.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.common.AppConfig;
import com.open.tv_widget.common.EventTracker;
import com.open.tv_widget.common.GlobalState;
import com.open.tv_widget.common.MatchDataManager;
import com.open.tv_widget.pageview.MyMatchKeyFocusListView;
import com.open.tv_widget.pageview.MyTagHeaderKeyFocusListView;
import com.open.tv_widget.pageview.NoScrollViewPager;
import com.open.tv_widget.pageview.PageViewAdapter;
import com.open.tv_widget.pageview.TagHeaderAdapter;
import com.umeng.analytics.MobclickAgent;
import tg.zhibodi.browser.AppLog;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class Cls_ZhibobaActivity extends Activity {


    // Starting count only; initHeaderList replaces it with the size of the header data, and
    // initPager, onResume and ttset all rely on that size.
    private int pageCount = 13;
    // Category whose data is shown. It comes from the "type" intent extra, the saved state or
    // AppConfig, and is passed to every MatchDataManager lookup.
    int viewType = 0;
    int selectedIndex = 0;
    // Index of the header entry and page that has focus. The loader thread reads it as the page to
    // fill, and it is saved across recreation under "currentfocus".
    int keyFocusedIndex = 2;
    // One flag per page: 0 means the page is not yet filled, and 1 means loadPage has put its data
    // into the adapter. It stays null when the header is empty, which the loader thread checks
    // before indexing.
    int[] ttset;
    static GlobalState globalState = null;
    MyTagHeaderKeyFocusListView tagHeaderListView;
    NoScrollViewPager viewPage;
    SimpleDraweeView someimage = null;
    List<MyMatchKeyFocusListView> pageViews;

    static boolean firstIn = false;
    // True when onCreate received a saved state, so initHeaderList keeps the restored focus
    // instead of the manager's stored selection.
    private boolean isResume = false;
    LinearLayout something = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("focus", "first");
        // The manager is refreshed here, before the header and pages read from it further down.
        MatchDataManager.getInstance().refresh();
        Log.e("focus", "second");
        super.onCreate(savedInstanceState);
        this.isResume = false;
        // A saved state means the activity is being recreated, so focus and view type come back
        // from the keys written in onSaveInstanceState.
        if ((savedInstanceState != null)){
            isResume = true;
            keyFocusedIndex=savedInstanceState.getInt("currentfocus");
            viewType=savedInstanceState.getInt("currentviewtype");
            Log.e("focus", "onCreate get the savedInstanceState+IntTest="+keyFocusedIndex);
        }
        setContentView(R.layout.allcontent);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        Intent intent = getIntent();
        resources = this.getResources();
        // An explicit "type" extra wins and is stored in AppConfig for later launches. Otherwise a
        // view type of 0 falls back to the one last stored there. For example, an extra of "3"
        // parses to 3 and is remembered, while no extra and no saved state reads AppConfig.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("type")) {
            viewType = Integer.parseInt(intent.getExtras().get("type")
                    .toString());
            AppConfig.getInstance().setViewType(viewType);
        } else {
            if (viewType == 0) {
                viewType = AppConfig.getInstance().getViewType();
            }
        }
        Log.e("viewtype",String.valueOf(viewType));
        someimage = (SimpleDraweeView) findViewById(R.id.someimage);
        ImageLoader.showImage(R.drawable.defaultimg, someimage);
        globalState = GlobalState.getInstance();

        something = (LinearLayout) findViewById(R.id.some);
        // The full-screen background is skipped once an OutOfMemoryError from the analytics calls
        // has set lowMemory.
        if (!AppConfig.getInstance().lowMemory) {
            ImageLoader.showScaledImage(R.drawable.bg, screenWidth, screenHeight,
                    (SimpleDraweeView) findViewById(R.id.relate));
        }

        AppLog.debug("Cls_ZhibobaActivity Activity----Create, cateid" + viewType);

        // When the header cannot be built, the pages and loader thread are not set up, and the
        // handler is not registered with the manager.
        if (initHeaderList()) {
            initPager();
            loaderThread.start();
            MatchDataManager.getInstance().setHandler(handler);
            MatchDataManager.getInstance().setActive(true, viewType);
        }

        Log.e("error", "mainmain..........");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // These keys are read back in onCreate and onRestoreInstanceState.
        savedInstanceState.putInt("currentfocus", keyFocusedIndex);
        savedInstanceState.putInt("currentviewtype",viewType);
        Log.e("focus", "onSaveInstanceState"+keyFocusedIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        keyFocusedIndex = savedInstanceState.getInt("currentfocus");
        viewType=savedInstanceState.getInt("currentviewtype");
        Log.e("focus", "onRestoreInstanceState"+"+IntTest="+keyFocusedIndex);
    }

    @Override
    protected void onResume() {

        // Coming back from the player clears launching, which lets the loader thread leave its
        // wait loop.
        launching = false;
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

        // When the manager reports a refresh and pages exist, the header and every page get the
        // new data. The loop expects pageViews to hold pageCount entries, as built by initPager.
        if (MatchDataManager.getInstance().refresh() && pageViews != null) {

            tagHeaderListView.updateData(MatchDataManager.getInstance()
                    .getHeaderData(viewType));

            for (int i = 0; i < pageCount; i++) {
                ArrayList<TreeMap<String, Object>> data = MatchDataManager.getInstance()
                        .getPageData(viewType, i);
                pageViews.get(i).updateData(data);
            }
        }
        super.onResume();
        // An OutOfMemoryError from the analytics call is caught and recorded in lowMemory, so the
        // next onCreate skips the large background image.
        try {
            MobclickAgent.onResume(this);
        } catch (OutOfMemoryError e) {
            AppConfig.getInstance().lowMemory = true;
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            MobclickAgent.onPause(this);
        } catch (OutOfMemoryError e) {
            AppConfig.getInstance().lowMemory = true;
            e.printStackTrace();
        }
        super.onPause();

    }

    // Loads the focused page in the background while no match is being opened.
    public Thread loaderThread = new Thread(new Runnable() {
        public void run() {
            // Runs until the thread is interrupted. It checks the focused page once
            // a second and fills it only while its flag is 0 and no match is being opened.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // These fields are written by the UI thread. The index is copied so the bounds
                    // check and the load use the same value.
                    if (!launching && ttset != null && keyFocusedIndex >= 0 && keyFocusedIndex < ttset.length) {
                        int index = keyFocusedIndex;
                        if (ttset[index] == 0) {
                            loadPage(index);
                        }
                    }
                    Thread.sleep(1000);
                    // While a match is opening, the thread only sleeps, so no page loads compete
                    // with the launch.
                    while (launching) {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the thread.
                    launching = true;
                    e.printStackTrace();
                    return;
                }
            }
        }
    });

    // Receives the data manager's messages on the UI thread. Any exception sets launching, which
    // holds the loader thread in its wait loop until onResume or a later message clears it.
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    boolean loadSuccess = false;

                        loadSuccess = initHeaderList();

                    if (loadSuccess) {
                        initPager();
                        // A Thread can be started only once, so the loader is started here only if
                        // onCreate did not already start it.
                        if (loaderThread.getState() == Thread.State.NEW) {
                            loaderThread.start();
                        }
                    }
                } else if (msg.what == 2) {
                    if (!tagHeaderListView.progressing) {
                        tagHeaderListView.showProgress();
                    }
                } else if (msg.what == 5) {
                    int page = msg.arg1;
                    // arg1 is the page that finished loading. Progress is hidden only when that
                    // page is the category's saved focus page. Header focus is restored, and the
                    // placeholder image hidden, only when that focus page is also the page the
                    // user is on.
                    if (MatchDataManager.getInstance().categoryStates.get(viewType).focus.page == page) {
                        tagHeaderListView.hideProgress();
                    }
                    boolean currentPageLoaded = false;
                    if (MatchDataManager.getInstance().categoryStates.get(viewType).focus.page == keyFocusedIndex) {
                        currentPageLoaded = true;
                    }
                    if (currentPageLoaded) {
                        tagHeaderListView.restoreFocus();
                    }
                    if (currentPageLoaded && pageViews.get(page).getVisibility() == View.VISIBLE) {
                        if (someimage.getVisibility() == View.VISIBLE) {
                            someimage.setVisibility(View.INVISIBLE);
                        }
                    }

                    // For any other page the message ends here. Otherwise the page takes focus,
                    // and if a launch was pending and focus was gained, launching is cleared and
                    // the selected match is clicked.
                    if (!currentPageLoaded) {
                        return false;
                    }

                    if (pageViews.get(page) instanceof MyMatchKeyFocusListView) {
                        MyMatchKeyFocusListView item = (MyMatchKeyFocusListView) pageViews.get(page);
                        item.requestFocusFromTouch();

                        if (launching && item.isFocused()) {
                            launching = false;
                            item.clickSelection();
                        }
                    }
                }
            } catch (Exception e) {
                launching = true;
            }
            return false;
        }
    });

    // Fills one page's adapter from the manager when its flag is 0. Lookups run on the calling
    // thread, while the adapter change, flag update and focus handling are posted with
    // runOnUiThread. That call runs them at once when already on the UI thread, as it is when
    // called from showPage. The result is true whenever the method returns normally, so showPage
    // goes on to display the page.
    private boolean loadPage(int toLoadPage) {
        try {
            if (ttset[toLoadPage] == 0) {
                ArrayList<TreeMap<String, Object>> currentData = MatchDataManager.getInstance()
                        .getPageData(viewType, toLoadPage);

                // Pixel sizes for the list's right padding and for the vertical offset used when
                // restoring the selection.
                int resID = getResources().getDimensionPixelSize(R.dimen.match_item_rightpadding);
                int resID2 = getResources().getDimensionPixelSize(R.dimen.infoitemheighta);
                boolean currentPageLoaded = false;
                int loadT = 0;
                int loadI = 0;

                // Only the category's saved focus page restores its scroll position and hides
                // progress; for any other page, loaded stays false.
                if (MatchDataManager.getInstance().categoryStates.get(viewType).focus.page == toLoadPage) {
                    loadI = MatchDataManager.getInstance().categoryStates.get(viewType).focus.itemIndex;
                    loadT = MatchDataManager.getInstance().categoryStates.get(viewType).focus.itemTop;
                    currentPageLoaded = true;
                }

                if (currentData != null) {
                    // Locals are copied into finals so the anonymous Runnable can capture them.
                    final ArrayList<TreeMap<String, Object>> currentData2 = currentData;
                    final int resID3 = resID;
                    final int currentIndex = toLoadPage;
                    final boolean loaded = currentPageLoaded;
                    final int I = loadI;
                    final int T = loadT;
                    final int RESID2 = resID2;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (loaded) {

                                tagHeaderListView.hideProgress();
                            }

                            if (pageViews.get(currentIndex) instanceof MyMatchKeyFocusListView) {
                                MyMatchKeyFocusListView item = pageViews.get(currentIndex);
                                BaseAdapter matchAdapter = (BaseAdapter) item.getAdapter();
                                // The list fetched above is refilled with a fresh lookup before
                                // the adapter is notified.
                                currentData2.clear();
                                currentData2.addAll(MatchDataManager.getInstance().getPageData(viewType, currentIndex));
                                matchAdapter.notifyDataSetChanged();

                                if (loaded) {
                                    item.setSelectionFromTop(T, RESID2);
                                }
                                // Setting the flag here, on the UI thread, stops both the loader
                                // thread and later loadPage calls from filling this page again.
                                ttset[currentIndex] = 1;

                                item.setPadding(0, 0, resID3, 0);
                                // Header focus is restored only for view types 4 and 0. View type
                                // 101 focuses its selection even when the page is not the saved
                                // focus page.
                                if (loaded && (viewType == 4 || viewType == 0)) {
                                    tagHeaderListView.restoreFocus();
                                }
                                if (loaded || viewType == 101) {
                                    item.focusSelection();
                                }
                            }
                        }
                    });
                } else if (currentPageLoaded) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            someimage.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        } catch (Exception e) {
            // Any failure, such as a missing category state, clears the flag of the page at
            // keyFocusedIndex, so the loader thread tries that page again on its next pass.
            Log.e("error", "没有该分类或没有当天的日期数据！！！" + toLoadPage);
            ttset[keyFocusedIndex] = 0;
            e.printStackTrace();
        }
        return true;
    }

    // Builds the header list for viewType and sizes pageCount and ttset from its data. The
    // starting selection is the manager's stored header selection on a fresh start, or the
    // restored focus after recreation, and it becomes keyFocusedIndex. Any exception leaves the
    // result false; otherwise it is true, even with zero entries.
    private boolean initHeaderList() {

        boolean setSuccess = false;
        try {

            int headerWidth = getResources().getDimensionPixelSize(R.dimen.left_menu_width);
            int lastSelectItem = 0;
            if(!isResume) {
                lastSelectItem = MatchDataManager.getInstance().categoryStates.get(viewType).header.selectedIndex;
            }else{
                lastSelectItem=keyFocusedIndex;
            }
            keyFocusedIndex=lastSelectItem;
            int headerMarginTop = getResources().getDimensionPixelSize(R.dimen.header_margin_top);
            int orientation = MatchDataManager.getInstance().categoryStates.get(viewType).header.orientation;
            tagHeaderListView = (MyTagHeaderKeyFocusListView) findViewById(R.id.l_tag);
            List<TreeMap<String, Object>> headerData = MatchDataManager.getInstance()
                    .getHeaderData(viewType);
            pageCount = headerData.size();

            if (headerData != null) {
                tagHeaderListView.setLinkedView(findViewById(R.id.some));
                tagHeaderListView.init(
                        this,
                        new TagHeaderAdapter(this, headerData), headerData,
                        handler, headerWidth, headerMarginTop, orientation,
                        lastSelectItem, true, false);
            }

            // With zero entries no array is made, and ttset keeps its previous value.
            if (pageCount > 0) {
                ttset = new int[pageCount];
            }

            setSuccess = pageCount >= 0;
        } catch (Exception e) {
        }
        return setSuccess;
    }

    // Inflates one list page per header entry, shows the focused page, then gives the pages to the
    // pager and syncs the header's selected position. The inflated views take layout parameters
    // from the root view but are not attached to it; the pager adapter places them.
    private void initPager() {
        viewPage = (NoScrollViewPager) findViewById(R.id.viewpage);
        pageViews = new ArrayList<MyMatchKeyFocusListView>();
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup root = getRootView(this);
        for (int i = 0; i < pageCount; i++) {
            MyMatchKeyFocusListView page = (MyMatchKeyFocusListView) inflater
                    .inflate(R.layout.mylist, root, false);
            pageViews.add(page);
        }
        if (!pageViews.isEmpty()) {

            // showPage runs before the adapter is set, so the focused page's data is loaded here.
            // setCurrentItem is repeated below once the adapter exists.
            showPage(keyFocusedIndex);
        }
        viewPage.setAdapter(new PageViewAdapter(pageViews));
        viewPage.setCurrentItem(keyFocusedIndex);
        Log.e("focus", String.valueOf(keyFocusedIndex));
        tagHeaderListView.selectedPosition = keyFocusedIndex;
    }

    // Returns the first child of the content frame, which is the root of the layout set with
    // setContentView.
    private static ViewGroup getRootView(Activity context) {
        return (ViewGroup) ((ViewGroup) context
                .findViewById(android.R.id.content)).getChildAt(0);
    }

    private Resources resources = null;

    // Loads the page and moves the pager to it. For view type 101 with no data, the placeholder
    // image is shown. In every other case it is hidden, and the page at keyFocusedIndex, which may
    // differ from toShowPage, focuses its selection.
    final void showPage(int toShowPage) {

        if (loadPage(toShowPage)) {
            viewPage.setCurrentItem(toShowPage);

            List<TreeMap<String, Object>> pageData = MatchDataManager.getInstance()
                    .getPageData(viewType, toShowPage);
            if (viewType == 101 && (pageData == null || pageData.isEmpty())) {
                someimage.setVisibility(View.VISIBLE);
            } else {
                someimage.setVisibility(View.INVISIBLE);
                pageViews.get(keyFocusedIndex).focusSelection();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press, the manager is deactivated and the handler unregistered before
        // the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            MatchDataManager.getInstance().setActive(false, -1);
            MatchDataManager.getInstance().setHandler((Handler) null);
        }
        return super.onKeyDown(keyCode, event);
    }

    // Volatile because the loader thread reads it while the UI thread and handler write it. It is
    // true from the start of openMatch until the match is refused or fails, the handler clears it,
    // or onResume runs.
    volatile boolean launching = false;



    // Opens the match at itemIndex on page groupIndex in the player activity. Clicks are disabled
    // in the manager during the launch, and this method re-enables them only when the match is
    // refused or an exception occurs.
    final void openMatch(int groupIndex, int itemIndex) {

        try {

            launching = true;

            MatchDataManager.getInstance().setClickEnabled(false);

            MyMatchKeyFocusListView page = pageViews.get(groupIndex);
            TreeMap<String, Object> matchData = page.getItemData(itemIndex);


            // A stateint of 2 refuses the launch, with a toast saying the match has ended.
            if (Integer.parseInt(matchData.get("stateint").toString()) != 2) {

                MatchDataManager.getInstance().setCurrentMatch(matchData);


                Intent inten = new Intent(Cls_ZhibobaActivity.this,
                        Cls_zbb_PlatActivity.class);
                String uString = "";
                String name = "";
                // A duibname equal to the text "null" means a single-team entry. For id 7,
                // duianame "A" and duibname "B", the name is " A VS B " and the tracking string is
                // "7-A VS B"; with duibname "null" they are " A" and "7-A".
                if (matchData.get("duibname").equals("null")) {
                    name = " " + matchData.get("duianame").toString();
                    uString = matchData.get("id") + "-"
                            + matchData.get("duianame").toString();
                } else {
                    name = " " + matchData.get("duianame").toString()
                            + " VS " + matchData.get("duibname").toString() + " ";
                    uString = matchData.get("id") + "-" + matchData
                            .get("duianame").toString()
                            + " VS "
                            + matchData.get("duibname").toString();
                }
                inten.putExtra("name",
                        name);
                inten.putExtra("stateint",
                        Integer.parseInt(matchData.get("stateint").toString()));
                inten.putExtra("umengstr",
                        uString);
                EventTracker.onEvent(Cls_ZhibobaActivity.this, "macth_info",
                        uString, "1");

                startActivity(inten);
            } else {
                launching = false;

                Toast.makeText(getApplicationContext(), "比赛已结束，请你先选择其他资源观看.",
                        Toast.LENGTH_SHORT).show();
                MatchDataManager.getInstance().setClickEnabled(true);
            }

        } catch (Exception e) {

            // Missing keys or a non-numeric stateint end up here: clicks are re-enabled, a toast
            // reports a bad link, and launching is cleared.
            MatchDataManager.getInstance().setClickEnabled(true);
            Toast.makeText(getApplicationContext(), "链接有问题！", Toast.LENGTH_SHORT)
                    .show();
            launching = false;
        }
    }

    @Override
    public void onDestroy() {
        // Interrupting ends the loader thread, either at the loop check or through the
        // InterruptedException thrown from sleep. The manager is then deactivated and stops
        // holding this activity's handler.
        loaderThread.interrupt();
        MatchDataManager.getInstance().setActive(false, -1);
        MatchDataManager.getInstance().setHandler((Handler) null);
        super.onDestroy();
    }
}
