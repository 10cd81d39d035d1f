/*
 * Takes a URL or search keyword and checks the shared "zhibododi" bookmark table for a row whose
 * URL matches it exactly. If there is none, it returns a new Bookmark holding the text under
 * "added_bookmark" with RESULT_OK and finishes, leaving the insert to the caller. Blank input or a
 * duplicate keeps the screen open with a toast and refocuses the field. initDatabase runs before
 * initViews so the DAO exists before the click handler can use it.
 */
package tg.zhibodi.browser.ui.newactivity.bookmark;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

import tg.zhibodi.browser.core.db.BookmarkDao;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser2.R;

public class EditBookmarkActivity extends BaseActivity {
    private EditText urlInput;
    private TextView addButton;
    private RelativeLayout rootLayout;
    private BookmarkDao bookmarkDao;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);
        initDatabase();
        initViews();
    }

    private void initViews() {
        urlInput = (EditText) findViewById(R.id.ed_bookmark_url);
        addButton = (TextView) findViewById(R.id.tv_add_bookmark);
        addButton.setFocusable(true);
        addButton.setClickable(true);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_add_bookmark);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = urlInput.getText().toString();
                // Only the emptiness check trims; the text is matched and stored as typed, so " a"
                // and "a" count as different entries.
                if(url.trim().length() > 0){
                    // escape single quotes so the input stays inside the SQL literal
                    WhereCondition.StringCondition cc = new WhereCondition.StringCondition("URL = '"+ url.replace("'", "''") +"'");

                    // With the quote doubling, the input it's becomes the literal 'it''s', so the
                    // match compares against the text as typed.
                    List<Bookmark> list = bookmarkDao.queryBuilder().where(cc).list();
                    if(list.size() > 0){
                        Toast.makeText(EditBookmarkActivity.this, url + "该网址或者关键词已添加过了", Toast.LENGTH_SHORT).show();
                        urlInput.requestFocus();
                    }else{
                        Intent intent = new Intent(EditBookmarkActivity.this, BookmarksActivity.class);
                        // The text goes in as the Bookmark's third constructor argument, with 0 as
                        // the last argument, where BookmarksActivity's placeholders use -1.
                        intent.putExtra("added_bookmark", new Bookmark(null,null,url,0));
                        setResult(RESULT_OK,intent);
                        EditBookmarkActivity.this.finish();
                    }
                }else{
                    Toast.makeText(EditBookmarkActivity.this, "请输入网址或者关键词", Toast.LENGTH_SHORT).show();
                    urlInput.requestFocus();
                }
            }
        });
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
}
