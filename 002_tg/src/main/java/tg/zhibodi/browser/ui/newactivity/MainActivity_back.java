/*
 * A home page where the user types a URL or search text, opens hot websites and manages bookmarks.
 * The urlInput text is saved under two preference keys and restored in onCreate. The open button
 * and bookmark clicks go through openUrl, which picks HomeActivity or HomeActivityLow and turns
 * plain text into a Baidu search. initViews opens the "zhibododi" bookmark database, requests the
 * hot-website list (the result arrives in onBeanResult), and fills the bookmark grid with a blank
 * spacer after every bookmark. Deletion goes through a DeleteConfirmDialog tagged "dialog", whose
 * confirm and cancel callbacks come back here. onRestart rebuilds the bookmark list from the
 * database.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.open.tv_widget.crypto.Analytics;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.core.db.BookmarkDao;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.HotWebsite;
import tg.zhibodi.browser.ui.newactivity.adapter.HotWebsiteAdapter;
import tg.zhibodi.browser.ui.newactivity.bookmark.dialog.DeleteConfirmDialog;
import tg.zhibodi.browser.ui.newactivity.bookmark.dialog.DeleteConfirmDialog.DeleteConfirmListener;
import tg.zhibodi.browser.ui.newactivity.bookmark.adapter.BookmarkAdapter;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser.utils.stats.BookmarkStats;
import tg.zhibodi.browser2.R;

public class MainActivity_back extends BaseActivity implements BookmarkAdapter.OnBookmarkActionListener, DeleteConfirmListener {

    private EditText urlInput;
    /**
     * Holds the bookmarks interleaved with placeholder entries, so adapter positions count the
     * spacers too.
     */
    private List<Bookmark> bookmarks;
    private RecyclerView hotWebsiteRecycler;
    private RecyclerView bookmarkRecycler;
    private BookmarkAdapter bookmarkAdapter;
    private GridLayoutManager bookmarkLayoutManager;
    private BookmarkDao bookmarkDao;
    private HotWebsite hotWebsite;
    /**
     * Opened writable in initDatabase and closed in onDestroy; bookmarkDao runs on this
     * connection.
     */
    private SQLiteDatabase db;
    /**
     * Kept in a field so that finish can remove the same watcher instance it added.
     */
    private TextWatcher customurlwatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.urlInput = (EditText) findViewById(R.id.editText1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Restore order: first the key the watcher rewrites on every edit, then the key finish
        // saves. In either case the cursor is placed at the end of the text.
        String customedittextcontent = SettingPrefs
                .getString(getApplicationContext(), "customurleditcontent", "");
        if (customedittextcontent != null && customedittextcontent.length() > 0) {
            urlInput.setText(customedittextcontent);
            urlInput.setSelection(urlInput.length());
        } else {
            String customedittext = SettingPrefs.getString(this, "customedittext",
                    "");
            if (customedittext.length() > 0) {
                urlInput.setText(customedittext);
                urlInput.setSelection(urlInput.length());
            }
        }

        customurlwatcher = new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
                android.util.Log.d("TAG", "afterTextChanged--------------->");
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                android.util.Log
                        .d("TAG", "beforeTextChanged--------------->");

            }

            // Only onTextChanged persists anything. Each change rewrites customurleditcontent, so
            // the typed text is stored without waiting for finish.
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                android.util.Log.d("TAG", "onTextChanged--------------->");
                try {
                    if (urlInput.getText() != null) {
                        SettingPrefs.putString(getApplicationContext(),
                                "customurleditcontent", urlInput.getText()
                                        .toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        urlInput.addTextChangedListener(customurlwatcher);
        final Button btnOpen = (Button) findViewById(R.id.button1);

        btnOpen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = urlInput.getText().toString();
                // Empty input is ignored here, and openUrl repeats the same length check.
                if (url.length() >= 1) {
                    openUrl(url);
                    Analytics.onEvent(MainActivity_back.this, "customweb_open", url, "1");
                }
            }
        });
        Button btnweixinfs = (Button) findViewById(R.id.weixinfasong);

        btnweixinfs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When storage is low, only a toast is shown. Otherwise PushBindActivity is
                // started with the fixed extras "baidu" and "11", not with the typed URL.
                if (BrowserApp.getInstance().storageLow) {
                    Toast.makeText(MainActivity_back.this, "空间已满，请清理后使用该功能!",
                            Toast.LENGTH_LONG).show();
                } else {
                    Analytics.onEvent(MainActivity_back.this, "customweb_weixin", "自定义网址微信发送", "1");
                    Intent intent = new Intent(MainActivity_back.this,
                            PushBindActivity.class);
                    intent.putExtra("title", "baidu");
                    intent.putExtra("url", "11");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }

            }
        });
        // D-pad down from the input, the open button or the send button moves focus to the first
        // child of the hot-website grid and consumes the key. If the grid has no child yet (before
        // onBeanResult), false lets default focus handling run.
        urlInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //监听输入EditText的下键事件
                boolean handle = false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && hotWebsiteRecycler.getChildAt(0) != null) {
                    hotWebsiteRecycler.getChildAt(0).requestFocus();
                    handle = true;
                }
                return handle;
            }
        });
        btnOpen.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //监听按钮的下键事件
                boolean handle = false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && hotWebsiteRecycler.getChildAt(0) != null) {
                    hotWebsiteRecycler.getChildAt(0).requestFocus();
                    handle = true;
                }
                return handle;
            }
        });
        btnweixinfs.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //监听按钮的下键事件
                boolean handle = false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && hotWebsiteRecycler.getChildAt(0) != null) {
                    hotWebsiteRecycler.getChildAt(0).requestFocus();
                    handle = true;
                }
                return handle;
            }
        });
        initViews();


    }

    public void initViews() {
        // Must run first, because the bookmark query below uses bookmarkDao.
        initDatabase();

        //加载热门网址
        hotWebsiteRecycler = (RecyclerView) findViewById(R.id.hot_website_recycler);
        // Six vertical columns. The adapter is only attached in onBeanResult, so this grid stays
        // empty until the hot-website request returns.
        RecyclerView.LayoutManager hotWebsiteLayoutManager = new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL);
        hotWebsiteRecycler.setLayoutManager(hotWebsiteLayoutManager);
        DataRequests.loadHotWebsite(this, null);

        //初始化加载收藏夹
        Logger.d("发送了");
        bookmarks = bookmarkDao.queryBuilder().list();
        // Reverses the query's order, so the last rows returned are shown first.
        Collections.reverse(bookmarks);
        int size = bookmarks.size();
        // size is captured before inserting, so the loop runs once per real bookmark. For [A,B,C],
        // inserts go at 1, 3 and 5, giving [A,_,B,_,C,_]; each spacer has null fields and -1.
        for (int i = 0; i < size; i++) {
            //每个书签后添加一个空view
            bookmarks.add(i * 2 + 1, new Bookmark(null, null, null, -1));
        }
        bookmarkRecycler = (RecyclerView) findViewById(R.id.added_website_recycler);
        // Eight spans per row, so bookmarks and spacers share each row.
        bookmarkLayoutManager = new GridLayoutManager(this, 8);
        bookmarkRecycler.setLayoutManager(bookmarkLayoutManager);
        bookmarkAdapter = new BookmarkAdapter(bookmarks, this);
        bookmarkRecycler.setAdapter(bookmarkAdapter);
        bookmarkRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onBeanResult(int taskId, BaseJavaBean bean, Object params) {
        super.onBeanResult(taskId, bean, params);
        // Every result delivered here is cast to HotWebsite, and a new adapter is built for it
        // each time.
        hotWebsite = (HotWebsite) bean;
        hotWebsiteRecycler.setAdapter(new HotWebsiteAdapter(hotWebsite, this));
    }

    @Override
    public void finish() {
        try {
            // Saves the text under customedittext, the fallback key onCreate reads. Any exception
            // during this cleanup is swallowed, so super.finish still runs.
            SettingPrefs.putString(this, "customedittext", urlInput.getText()
                    .toString());
            urlInput.removeTextChangedListener(customurlwatcher);
            // Nulled only after the watcher is removed, since removal needs the view.
            urlInput = null;
            Button btnOpen = (Button) findViewById(R.id.button1);
            btnOpen.setOnClickListener(null);
            Button btnweixinfs = (Button) findViewById(R.id.weixinfasong);
            btnweixinfs.setOnClickListener(null);

        } catch (Exception e) {

        }
        super.finish();

    }

    @Override
    protected void onResume() {
        // Landscape is requested before super.onResume, and only when it differs, to avoid a
        // needless orientation request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        try {
            // An OutOfMemoryError in the analytics call is caught, so resume and pause still
            // complete.
            MobclickAgent.onResume(this);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            MobclickAgent.onPause(this);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onBookmarkClick(Bookmark bookmark) {
        // Records the bookmark open for stats, then reuses the same open path as the typed URL.
        BookmarkStats.openBookmark(this, "自定义网址页", bookmark.getUrl());
        openUrl(bookmark.getUrl());
    }

    @Override
    public void onBookmarkDelete(Bookmark bookmark, int position) {
        showBookmarkDialog(bookmark, position);
    }

    private void initDatabase() {
        // DevOpenHelper opens the "zhibododi" database; the writable handle is kept for onDestroy
        // to close.
        BookmarkDaoMaster.DevOpenHelper helper = new BookmarkDaoMaster.DevOpenHelper(this, "zhibododi", null);
        db = helper.getWritableDatabase();
        bookmarkDao = new BookmarkDaoMaster(db).newSession().getBookmarkDao();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    //打开指定网址
    private void openUrl(String url) {
        if (url.length() >= 1) {
            Intent intent = null;
            // Low-end devices get HomeActivityLow; both activities receive the same extras.
            if (BrowserUtils.isLowEndDevice()) {
                intent = new Intent(MainActivity_back.this, HomeActivityLow.class);
            } else {
                intent = new Intent(MainActivity_back.this, HomeActivity.class);
            }
            intent.putExtra("webtype", "android");
            if (!BrowserUtils.isWebUrl(url))
                url = "http://www.baidu.com/s?wd=" + Uri.encode(url);
            else if (BrowserUtils.lacksProtocol(url)) {
                url = "http://" + url;
            }
            intent.putExtra("url", url);
            startActivity(intent);
        }

    }

    @Override
    public void onConfirm(Bookmark bookmark, int position) {
        if (bookmark != null) {
            // The row is removed from the adapter by its interleaved position, then from the
            // database. With a null bookmark, both steps are skipped but the dialog is still
            // dismissed.
            bookmarkAdapter.removeBookmark(position);
            bookmarkDao.delete(bookmark);
        }

        // The lookup uses the "dialog" tag that showBookmarkDialog used; the two tags must match
        // or fragm is null.
        DeleteConfirmDialog fragm = (DeleteConfirmDialog) getFragmentManager()
                .findFragmentByTag("dialog");
        fragm.dismiss();
    }

    @Override
    public void onCancel() {
        DeleteConfirmDialog fragm = (DeleteConfirmDialog) getFragmentManager()
                .findFragmentByTag("dialog");
        fragm.dismiss();
    }


    void showBookmarkDialog(Bookmark bookmark, int position) {
        FragmentManager fm = getFragmentManager();
        DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(bookmark, position);
        dialog.setListener(this);
        // The tag given here is the one onConfirm and onCancel search for.
        dialog.show(fm, "dialog");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads so the grid reflects database changes made while this activity was stopped.
        reloadBookmarks();
    }

    //重载书签数据
    private void reloadBookmarks() {
        // The guard skips the reload until initViews has built the adapter and DAO.
        if (bookmarkAdapter != null && bookmarkLayoutManager != null && bookmarkDao != null) {
            bookmarks = bookmarkDao.queryBuilder().list();
            Collections.reverse(bookmarks);
            int size = bookmarks.size();
            for (int i = 0; i < size; i++) {
                //每个书签后添加一个空view
                bookmarks.add(i * 2 + 1, new Bookmark(null, null, null, -1));
            }
            // Rebuilds the same reversed, spacer-interleaved list as initViews and hands it to the
            // existing adapter.
            bookmarkAdapter.updateBookmarks(bookmarks);
        }
    }

}
