/*
 * Drives the URL entry screen MainActivity_back end to end: it stores a custom URL preference and
 * one bookmark, builds the activity, then checks what the entry box, hot-site list, bookmark list
 * and WeChat button each start. Each started intent is taken from ClsZbd_Main2ActivityTest.next()
 * or started(), so every read consumes the launch caused by the click just before it. The test
 * host is started first, and the hot-site list is awaited with a timeout because it fills after
 * the activity is set up.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.core.db.BookmarkDao;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_backTest {

	@Test
	public void theUrlPageOpensAddressesWordsHotSitesBookmarksAndTheWeChatLink() throws Exception {
		TestHost.startServer();
		SettingPrefs.putString(RuntimeEnvironment.getApplication(), "customurleditcontent", "m.zhangyu.tv");
		// Uses the database name the screen reads, so the bookmark inserted below shows up in
		// added_website_recycler.
		SQLiteDatabase bookmarks = new BookmarkDaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zhibododi", null).getWritableDatabase();
		final BookmarkDao dao = new BookmarkDaoMaster(bookmarks).newSession().getBookmarkDao();
		// A null id lets the DAO assign the key; the trailing 0 is passed as the screen's data
		// expects.
		dao.insert(new Bookmark(null, "龙珠体育", "http://sports.longzhu.com/", 0));

		final MainActivity_back page = Robolectric.buildActivity(MainActivity_back.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity_back.class)).setup().get();
		EditText input = (EditText) page.findViewById(R.id.editText1);
		assertEquals("m.zhangyu.tv", input.getText().toString());
		page.findViewById(R.id.button1).performClick();
		// The next launch must carry the prefixed URL and a "webtype" of "android".
		Intent open = ClsZbd_Main2ActivityTest.next();
		assertEquals("http://m.zhangyu.tv", open.getStringExtra("url"));
		assertEquals("android", open.getStringExtra("webtype"));
		input.setText("中超");
		page.findViewById(R.id.button1).performClick();
		// Text that is not an address becomes a web search whose query is UTF-8 percent-encoded,
		// so the two characters "中超" become the six escaped bytes %E4%B8%AD%E8%B6%85.
		assertEquals("http://www.baidu.com/s?wd=%E4%B8%AD%E8%B6%85", ClsZbd_Main2ActivityTest.next().getStringExtra("url"));

		final RecyclerView hot = (RecyclerView) page.findViewById(R.id.hot_website_recycler);
		// Polls for up to 15 s until all six hot-site tiles exist; the second one is the tile
		// checked next.
		assertTrue(TestHost.waitFor(() -> hot.getChildCount() == 6, 15000));
		assertEquals("体育台", ((TextView) hot.getChildAt(1)).getText().toString());
		hot.getChildAt(1).performClick();
		// A hot site opens LiveActivity rather than the URL page, so only the started class name
		// is compared.
		assertEquals(LiveActivity.class.getName(), ClsZbd_Main2ActivityTest.started());

		RecyclerView added = (RecyclerView) page.findViewById(R.id.added_website_recycler);
		TextView mark = (TextView) added.getChildAt(0);
		assertEquals("龙珠体育", mark.getText().toString());
		mark.performClick();
		assertEquals("http://sports.longzhu.com/", ClsZbd_Main2ActivityTest.next().getStringExtra("url"));
		// A long click asks to delete the bookmark; the positive button confirms, and the row
		// disappears from the DAO only after the delete runs, hence the wait.
		mark.performLongClick();
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestHost.waitFor(() -> dao.queryBuilder().list().isEmpty(), 5000));
		// The DAO is not used again, so the test's own handle is closed here.
		bookmarks.close();

		BrowserApp.getInstance().storageLow = false; // a device with free storage (Robolectric reports none)
		page.findViewById(R.id.weixinfasong).performClick();
		Intent wechat = ClsZbd_Main2ActivityTest.next();
		assertEquals(PushBindActivity.class.getName(), wechat.getComponent().getClassName());
		// The WeChat button opens PushBindActivity with a "url" extra of "11", the same extra
		// PushBindActivityTest passes.
		assertEquals("11", wechat.getStringExtra("url"));
	}
}
