/*
 * Shows the bookmarks kept in the greenDAO database "zhibododi" in an 8-column grid, with each
 * real bookmark followed by an empty placeholder entry. Adding goes through EditBookmarkActivity,
 * started for result with request code 256; the bookmark it returns is inserted here and handed to
 * the adapter. Deleting runs from the adapter's delete callback to a DeleteConfirmDialog tagged
 * "dialog", whose confirm callback removes the entry from both the adapter and the database. The
 * list is rebuilt from the database on onRestart, and the database opened in onCreate is closed in
 * onDestroy.
 */
package tg.zhibodi.browser.ui.newactivity.bookmark;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.List;

import tg.zhibodi.browser.core.db.BookmarkDao;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.ui.newactivity.bookmark.adapter.BookmarkAdapter;
import tg.zhibodi.browser.ui.newactivity.bookmark.dialog.DeleteConfirmDialog;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.stats.BookmarkStats;
import tg.zhibodi.browser2.R;

public class BookmarksActivity extends BaseActivity implements BookmarkAdapter.OnBookmarkActionListener, DeleteConfirmDialog.DeleteConfirmListener{
    private ImageView addButton;
    private RecyclerView bookmarkList;
    private GridLayoutManager layoutManager;
    private BookmarkAdapter adapter;
    /**
     * Holds real bookmarks and placeholders interleaved, so its size is twice the database row
     * count.
     */
    private List<Bookmark> bookmarks;
    private RelativeLayout rootLayout;
    private BookmarkDao bookmarkDao;
    private SQLiteDatabase db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        // Order matters: loadBookmarks uses the views found by initViews and the DAO created by
        // initDatabase.
        initViews();
        initDatabase();
        loadBookmarks();
    }

    private void loadBookmarks() {
        bookmarks = bookmarkDao.queryBuilder().list();
        // The query has no ordering clause, and the rows are shown in the reverse of the order it
        // returns them.
        Collections.reverse(bookmarks);
        // insert an empty placeholder after each bookmark
        int size = bookmarks.size();
        // Inserting at 2i+1 works because each earlier insert shifts the remaining originals right
        // by one: [A,B,C] becomes [A,P,B,C], then [A,P,B,P,C], then [A,P,B,P,C,P]. The loop bound
        // is the original size, read before any insert.
        for (int i = 0; i < size; i++) {
            bookmarks.add(i * 2 + 1, new Bookmark(null,null,null,-1));
        }
        
        layoutManager = new GridLayoutManager(this,8);
        bookmarkList.setLayoutManager(layoutManager);
        adapter = new BookmarkAdapter(bookmarks,this);
        bookmarkList.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditBookmark();
            }
        });
    }

    private void openEditBookmark() {
        // Counts database rows rather than the padded list, so placeholders don't count: with 99
        // stored bookmarks the editor opens, and with 100 or more a toast asks the user to delete
        // some first.
        if(bookmarkDao.queryBuilder().list().size() < 100) {
            Intent intent = new Intent(BookmarksActivity.this, EditBookmarkActivity.class);
            // Request code 256 must match the check in onActivityResult.
            startActivityForResult(intent, 256);
        }
        else {
            Toast.makeText(this, "请删除一些，再添加", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        bookmarkList = (RecyclerView) findViewById(R.id.rv_bookmarks);
        addButton = (ImageView) findViewById(R.id.iv_add_bookmark);
        addButton.setFocusable(true);
        addButton.setClickable(true);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_bookmarks_root);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public void onBookmarkClick(Bookmark bookmark) {
        BookmarkStats.openBookmark(this, "收藏页", bookmark.getUrl());
        openUrl(bookmark.getUrl());
    }

    @Override
    public void onBookmarkDelete(Bookmark bookmark, int position) {
        showEditDialog(bookmark, position);
    }

    private void openUrl(String url) {
        // Empty text does nothing; otherwise the target opens in the low-end or the regular home
        // activity, depending on the device.
        if(url.length() >= 1){
            Intent intent;
            if (BrowserUtils.isLowEndDevice()) {
                intent = new Intent(this, HomeActivityLow.class);
            } else {
                intent = new Intent(this, HomeActivity.class);
            }
            intent.putExtra("webtype", "android");
            if(BrowserUtils.isWebUrl(url)){
                if(BrowserUtils.lacksProtocol(url)){
                    intent.putExtra("url", "http://" + url);
                }else {
                    intent.putExtra("url", url);
                }
                
            }else{
                intent.putExtra("url", "http://www.baidu.com/s?wd=" + Uri.encode(url));
            }

            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is only read for this request code with RESULT_OK, the case in which
        // EditBookmarkActivity attaches the "added_bookmark" extra.
        if(requestCode == 256 && resultCode == RESULT_OK){
            Bookmark bookmark = (Bookmark)data.getSerializableExtra("added_bookmark");

            Logger.d(bookmark);
            if(bookmark != null){
                long id = bookmarkDao.insert(bookmark);
                // Stores the new row id on the bookmark object the adapter keeps, so a later
                // delete(bookmark) in onConfirm can find the row by its key.
                bookmark.setId(id);
                adapter.bind(bookmark);
                Toast.makeText(BookmarksActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                BookmarkStats.addBookmark(this, "收藏页", bookmark.getUrl());
            }


        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshBookmarks();
    }

    private void refreshBookmarks() {
        // Does nothing until loadBookmarks has created the adapter and layout manager. Otherwise
        // it repeats the same reverse-and-interleave steps, which must stay in step with
        // loadBookmarks.
        if(adapter != null && layoutManager != null){
            bookmarks = bookmarkDao.queryBuilder().list();
            Collections.reverse(bookmarks);
            int size = bookmarks.size();
            for (int i = 0; i < size; i++) {
                bookmarks.add(i * 2 + 1, new Bookmark(null,null,null,-1));
            }
            adapter.updateBookmarks(bookmarks);
        }

    }

    private void initDatabase() {
        BookmarkDaoMaster.DevOpenHelper helper = new BookmarkDaoMaster.DevOpenHelper(this, "zhibododi", null);
        db = helper.getWritableDatabase();
        BookmarkDaoMaster master = new BookmarkDaoMaster(db);
        bookmarkDao = master.newSession().getBookmarkDao();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onConfirm(Bookmark bookmark, int position) {
        if(bookmark != null){
            // The adapter entry is removed by its position first, then the database row by the
            // entity's key. A null bookmark skips both steps but still closes the dialog.
            adapter.removeBookmark(position);
            bookmarkDao.delete(bookmark);
        }
        // Finds the dialog by the "dialog" tag given in showEditDialog.
        DeleteConfirmDialog dialog = (DeleteConfirmDialog) getFragmentManager().findFragmentByTag("dialog");
        dialog.dismiss();

    }

    @Override
    public void onCancel() {
        DeleteConfirmDialog dialog = (DeleteConfirmDialog) getFragmentManager().findFragmentByTag("dialog");
        dialog.dismiss();

    }

    /**
     * The dialog carries the bookmark and its list position back to onConfirm, with this activity
     * set as its listener.
     */
    void showEditDialog(Bookmark bookmark, int position) {
        DeleteConfirmDialog editNameDialog = DeleteConfirmDialog.newInstance(bookmark,position);
        editNameDialog.setListener(this);
        editNameDialog.show(getFragmentManager(), "dialog");
    }
}
