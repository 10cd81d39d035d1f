/*
 * Tests the bookmark grid, BookmarksActivity, and the add form, EditBookmarkActivity, against the
 * BOOKMARK table of database zhibododi, read and written through the app's DAO. Screens are opened
 * through open so closeScreens can tear each one down after the test. cells forces a fixed layout
 * so every adapter position has a bound view, and in the expected lists each bookmark is followed
 * by a spacer cell. The tests cover first-run bookmarks from the home screen, OK on a cell,
 * deleting from the menu, adding with a result return, refusing a duplicate and the limit of 100.
 */
package tg.zhibodi.browser.ui.newactivity.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.core.db.BookmarkDao;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_Main2Activity;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {
	/** The rows of table BOOKMARK, in id order, read through the app's own DAO. */
	private static List<String> rows() {
		// Opens the database file the app uses, by its name zhibododi, and closes it once the URLs
		// are copied out.
		SQLiteDatabase db = new BookmarkDaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zhibododi", null).getWritableDatabase();
		List<String> urls = new ArrayList<String>();
		for (Bookmark b : new BookmarkDaoMaster(db).newSession().getBookmarkDao().queryBuilder().list()) {
			urls.add(b.getUrl());
		}
		db.close();
		return urls;
	}

	private static void insert(String... urls) {
		SQLiteDatabase db = new BookmarkDaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zhibododi", null).getWritableDatabase();
		BookmarkDao dao = new BookmarkDaoMaster(db).newSession().getBookmarkDao();
		for (String url : urls) {
			// Only the URL is set; the other constructor arguments are null, null and 0.
			dao.insert(new Bookmark(null, null, url, 0));
		}
		db.close();
	}

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Closes each screen, and with it its database, as leaving it does. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) throws Exception {
		// setup runs create through resume, and the 100 ms settle lets posted work run before the
		// caller reads the screen.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		TestHost.settle(100);
		return c;
	}

	private ActivityController<BookmarksActivity> open() throws Exception {
		return open(BookmarksActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class));
	}

	private static RecyclerView list(Activity a) {
		return (RecyclerView) a.findViewById(R.id.rv_bookmarks);
	}

	/** The grid's cells: a bookmark's text, or "_" for a spacer cell. */
	private static List<String> cells(Activity a) {
		RecyclerView rv = list(a);
		// Measuring and laying out at 1800 by 900 makes the RecyclerView bind its items, so
		// findViewHolderForAdapterPosition finds a holder. A position that does not fit in that
		// area would have none.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1800, 900);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
			View v = rv.findViewHolderForAdapterPosition(i).itemView;
			out.add(v instanceof TextView ? ((TextView) v).getText().toString() : "_");
		}
		return out;
	}

	private static View cell(Activity a, int position) {
		// Calls cells only for its layout pass, so the requested position has a bound view.
		cells(a);
		return list(a).findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void theHomeScreensFirstRunBookmarksAreListedNewestFirstWithSpacers() throws Exception {
		TestHost.startServer();
		// The updateKey extra is built by BaseJsonHandler.appendCacheParams from the getdata path,
		// with type 0 and zp 1 in gbk encoding. Given it, the home screen is expected to write
		// three first-run bookmarks, which the test waits for in the table.
		RequestParams data = new RequestParams();
		data.setContentEncoding("gbk");
		data.put("type", "0");
		data.put("zp", "1");
		Intent home = new Intent(RuntimeEnvironment.getApplication(), ClsZbd_Main2Activity.class);
		home.putExtra("updateKey", BaseJsonHandler.appendCacheParams(RuntimeEnvironment.getApplication(), "u2/getdata.ashx", data));
		Robolectric.buildActivity(ClsZbd_Main2Activity.class, home).setup();
		assertTrue(TestHost.waitFor(() -> rows().size() == 3, 15000));

		BookmarksActivity bookmarks = open().get();
		assertEquals(Arrays.asList("http://sports.longzhu.com/", "_", "http://m.zhangyu.tv/", "_", "http://m.live.qq.com/list", "_"), cells(bookmarks));
	}

	@Test
	public void okOpensAnAddressInTheBrowserPageAndWordsAsAnEncodedWebSearch() throws Exception {
		// Rows go in in call order, and newest first places the address at cell 0 and the words at
		// cell 2, each followed by a spacer.
		insert("中超 & NBA", "www.163.com");
		BookmarksActivity a = open().get();
		// The browser page class follows BrowserUtils.isLowEndDevice, so the expected component
		// makes the same choice.
		Class<?> page = BrowserUtils.isLowEndDevice() ? HomeActivityLow.class : HomeActivity.class;

		cell(a, 0).performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(page.getName(), opened.getComponent().getClassName());
		assertEquals("android", opened.getStringExtra("webtype"));
		assertEquals("http://www.163.com", opened.getStringExtra("url"));

		cell(a, 2).performClick();
		assertEquals("http://www.baidu.com/s?wd=%E4%B8%AD%E8%B6%85%20%26%20NBA", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void menuOnABookmarkAsksAndDeletesThatRowFromTheListAndTheTable() throws Exception {
		insert("a.com", "b.com", "c.com");
		BookmarksActivity a = open().get();
		// With rows a, b and c shown newest first, the grid is c, spacer, b, spacer, a, spacer, so
		// cell 2 is b.com.
		View b = cell(a, 2);
		b.requestFocus();
		// MENU down and up on the focused cell opens a question whose message is that bookmark's
		// URL. Confirming it removes b.com from both the grid and the table.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		TestHost.settle(100);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("b.com", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.settle(100);

		assertFalse(ask.isShowing());
		assertEquals(Arrays.asList("c.com", "_", "a.com", "_"), cells(a));
		assertEquals(Arrays.asList("a.com", "c.com"), rows());
	}

	@Test
	public void anAddressAddedInTheFormIsInsertedFirstAndTheListReloadsOnReturn() throws Exception {
		insert("a.com");
		ActivityController<BookmarksActivity> c = open();
		BookmarksActivity a = c.get();
		a.findViewById(R.id.iv_add_bookmark).performClick();
		// The add button starts the form for result. Robolectric only records that intent, so the
		// test opens the form with it itself.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EditBookmarkActivity.class.getName(), asked.intent.getComponent().getClassName());

		EditBookmarkActivity form = open(EditBookmarkActivity.class, asked.intent).get();
		((EditText) form.findViewById(R.id.ed_bookmark_url)).setText("new.com");
		form.findViewById(R.id.tv_add_bookmark).performClick();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		// Stopping the screen, inserting star.com, then restart, result delivery and resume
		// replays the return from the form. The table order a, star, new shows new.com is written
		// only when the result reaches the list screen, not when the form closes, and the reload
		// shows both new rows.
		c.pause().stop();
		insert("star.com");
		c.restart();
		shadowOf(a).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		c.resume();
		TestHost.settle(100);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("new.com", "_", "star.com", "_", "a.com", "_"), cells(a));
		assertEquals(Arrays.asList("a.com", "star.com", "new.com"), rows());
	}

	@Test
	public void anAddressAlreadySavedIsRefused() throws Exception {
		insert("it's.com");
		// A duplicate keeps the form open and shows a toast made of the URL followed by the
		// already-added text. The apostrophe checks that the duplicate is still found when the URL
		// holds a quote.
		EditBookmarkActivity form = open(EditBookmarkActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditBookmarkActivity.class)).get();
		((EditText) form.findViewById(R.id.ed_bookmark_url)).setText("it's.com");
		form.findViewById(R.id.tv_add_bookmark).performClick();

		assertFalse(form.isFinishing());
		assertEquals("it's.com该网址或者关键词已添加过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noFormOpensWhenAHundredAreSaved() throws Exception {
		// At 100 saved bookmarks the add button opens no form and only shows a toast.
		String[] many = new String[100];
		for (int i = 0; i < many.length; i++) {
			many[i] = "site" + i + ".com";
		}
		insert(many);
		BookmarksActivity a = open().get();
		a.findViewById(R.id.iv_add_bookmark).performClick();

		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals("请删除一些，再添加", ShadowToast.getTextOfLatestToast());
	}
}
