/*
 * Starts the home screen, ClsZbd_Main2Activity, the way the splash does, with an "updateKey"
 * extra. It covers the first-run dialogs and default bookmarks, the top-bar buttons, category
 * clicks chosen by activitytype, the double-BACK exit, and how cached answers are shown. Tests
 * that store a page in DataCache under updateKey() and call saveCacheInfo make the screen show
 * that page first. guardExit makes an exit throw TestHost.ExitCalled instead of ending the
 * process, and release() undoes it after every test.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.open.tv_widget3.cache.DataCache;
import com.open.tv_widget3.compoment.TVGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.sendData.MyAct;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreItemObject;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.ui.newactivity.bookmark.BookmarksActivity;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class ClsZbd_Main2ActivityTest {
	private final BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();

	@After
	public void release() {
		TestHost.releaseExit();
	}

	/** The cache key the splash hands on as "updateKey". */
	static String updateKey() {
		RequestParams rp = new RequestParams();
		// The key comes from appendCacheParams with this path and these GBK-encoded params, so a
		// change here gives a key that no longer matches the stored page.
		rp.setContentEncoding("gbk");
		rp.put("type", "0");
		rp.put("zp", "1");
		return BaseJsonHandler.appendCacheParams(RuntimeEnvironment.getApplication(), "u2/getdata.ashx", rp);
	}

	/** The home screen as the splash starts it, once its grid shows the given category. */
	static ActivityController<ClsZbd_Main2Activity> home(Intent extras, String category) throws Exception {
		TestHost.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsZbd_Main2Activity.class).putExtra("updateKey", updateKey());
		if (extras != null) {
			intent.putExtras(extras);
		}
		final ActivityController<ClsZbd_Main2Activity> c = Robolectric.buildActivity(ClsZbd_Main2Activity.class, intent).setup();
		// Waits up to 15 s for the category name, which appears only after the grid has been
		// filled.
		assertTrue(TestHost.waitFor(() -> texts(c.get().getWindow().getDecorView()).contains(category), 15000));
		// Window focus is given only after the content has loaded, so anything that runs on focus
		// sees the filled grid.
		c.windowFocusChanged(true);
		return c;
	}

	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Returns the class name of the next started activity, or null when nothing was started.
	 */
	static String started() {
		Intent i = next();
		return i == null ? null : i.getComponent().getClassName();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theHomeScreenOpensItsTopBarAndSettingsAndWelcomesAFirstRun() throws Exception {
		ClsZbd_Main2Activity home = home(null, "更多").get();
		// The top-bar clock must read as HH:mm.
		assertTrue(((TextView) home.findViewById(R.id.ui2_wifitime)).getText().toString().matches("\\d\\d:\\d\\d"));

		// first run: the notice (not on a tablet), then the server's disclaimer; the three default bookmarks
		if ("声明".equals(shadowOf(dialog()).getTitle().toString())) {
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestHost.settle(200);
		}
		assertEquals("免责声明", shadowOf(dialog()).getTitle().toString());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("本软件仅提供网络视频的浏览与导航服务"));
		// Opens the "zhibododi" bookmark database directly. A first run must have written exactly
		// three rows.
		SQLiteDatabase db = new BookmarkDaoMaster.DevOpenHelper(app, "zhibododi", null).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT URL FROM BOOKMARK", null);
		assertEquals(3, cursor.getCount());
		cursor.close();
		db.close();

		home.findViewById(R.id.ui2_ss).performClick();
		assertEquals(MainActivity_back.class.getName(), started());
		home.findViewById(R.id.ui2_bookmarks).performClick();
		assertEquals(BookmarksActivity.class.getName(), started());
		home.findViewById(R.id.ui2_sousuo).performClick();
		Intent search = next();
		assertEquals(MyAct.class.getName(), search.getComponent().getClassName());
		assertEquals("back", search.getStringExtra("content"));
		// the first-run guide takes the first key; then MENU opens the settings
		assertTrue(home.guideShown);
		// The same DOWN event is sent twice. The first only detaches the guide and starts nothing;
		// the second opens the settings.
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		home.dispatchKeyEvent(menu);
		assertNull(home.guideView.getParent());
		assertNull(next());
		home.dispatchKeyEvent(menu);
		assertEquals(Cls_Settings.class.getName(), started());
	}

	@Test
	public void aBoxOnAWireKeepsTheWiredIconWhenTheClockRefreshes() throws Exception {
		ClsZbd_Main2Activity home = home(null, "更多").get();
		TestHost.settle(200);
		assertTrue(String.valueOf(((SimpleDraweeView) home.findViewById(R.id.ui2_wifi_image)).getController()).contains("/" + R.drawable.inter));
	}

	@Test
	public void okOnACategoryOpensWhatItsActivityTypeNames() throws Exception {
		ClsZbd_Main2Activity home = home(null, "更多").get();
		TVGridView grid = (TVGridView) home.findViewById(R.id.mainTVPageGridView);
		// Each row gives a grid position, the expected activity class, and an extra with its
		// value. A null extra name means only the class is checked.
		String[][] expected = {
				{"0", ClsZbd_NewMatchActivity.class.getName(), "cateid", "1"},
				{"3", ClsZbd_BaseMatchActivity.class.getName(), "activitytype", "3"},
				{"4", ClsZbd_BaseMatchActivity.class.getName(), "activitytype", "4"},
				{"5", Cls_Zbb_MatchInfoActivity.class.getName(), "id", "502"},
				{"6", SearchExtentActivity.class.getName(), null, null},
				{"7", ClsZbd_MoreActivity.class.getName(), "activitytype", "2"}};
		for (String[] e : expected) {
			int pos = Integer.parseInt(e[0]);
			grid.performItemClick(grid.getChildAt(pos), pos, pos);
			Intent i = next();
			assertEquals(e[1], i.getComponent().getClassName());
			if (e[2] != null) {
				assertEquals(e[3], i.getStringExtra(e[2]));
			}
		}
		((MoreItemObject) grid.getAdapter().getItem(1)).activitytype = 77;
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertNull(next());
		assertEquals("请升级后，使用该功能！！！", ShadowToast.getTextOfLatestToast());

		// the first tile (activitytype 0) opens the sports-TV wall through openByType
		for (View v : tiles(home.getScrollerFrame(), new ArrayList<View>())) {
			v.performClick();
			assertEquals(LiveActivity.class.getName(), started());
			break;
		}
	}

	/**
	 * Collects, depth first, each SimpleDraweeView that has no id, is focusable and has a click
	 * listener.
	 */
	private static List<View> tiles(View view, List<View> out) {
		if (view instanceof SimpleDraweeView && view.getId() == View.NO_ID && view.isFocusable() && view.hasOnClickListeners()) {
			out.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			tiles(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	@Test
	public void backTwiceWithinTwoSecondsExitsAndTheLaunchExtrasCanAskForTheExitScreen() throws Exception {
		ClsZbd_Main2Activity home = home(null, "更多").get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出电视宝", ShadowToast.getTextOfLatestToast());
		// Waiting past two seconds lets the first BACK expire, so the next BACK again only shows
		// the toast.
		Thread.sleep(2100);
		ShadowToast.reset();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出电视宝", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// From here on, an exit throws ExitCalled. A BACK that returns normally reaches the
		// AssertionError below.
		TestHost.guardExit();
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("a second BACK within 2 s did not exit");
		} catch (TestHost.ExitCalled expected) {
			assertTrue(home.isFinishing());
		}
		// Exit is released before the second screen is built, so its setup is not blocked by the
		// guard.
		TestHost.releaseExit();

		Intent extras = new Intent().putExtra("exitUrl", "http://cdn1.tvbrowser.example/img/exit.png")
				.putExtra("appUrl", "http://cdn1.tvbrowser.example/app/partner.apk").putExtra("openExitDlg", 1);
		ClsZbd_Main2Activity asked = home(extras, "更多").get();
		// Discards any intent started during launch, so the next intent read is the one started by
		// BACK.
		next();
		asked.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Intent exit = next();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		assertEquals("http://cdn1.tvbrowser.example/app/partner.apk", exit.getStringExtra("appUrl"));
		// With openExitDlg set, BACK opens ExitActivity and passes on "appUrl" instead of
		// finishing the screen.
		assertFalse(asked.isFinishing());
	}

	@Test
	public void theCachedPageIsShownAndAChangeOnTheServerShowsOnResume() throws Exception {
		String key = updateKey();
		// an answer that names the partner apps and the patch before the page
		String old = "{\"update\":1,\"md5\":\"old\",\"apk\":{\"pptv_cj\":\"0\"},\"patch\":{\"patchMd5\":\"\",\"patchUrl\":\"\",\"doc\":\"\"},\"URL\":\"http://cdn1.tvbrowser.example/img/home/\","
				+ "\"up\":[{\"layouttype\":1,\"items\":[{\"img\":\"old.png\",\"activitytype\":0,\"data1\":\"\",\"data2\":\"k#v&name#旧\"}]}],"
				+ "\"down\":[{\"name\":\"旧分类\",\"img\":\"old.png\",\"img_up\":\"old.png\",\"activitytype\":1,\"data1\":\"\",\"data2\":\"\",\"cateid\":\"\"}]}";
		// The page is stored as GBK bytes for 86400 seconds, with md5 "old" recorded next to it.
		DataCache.get(app).put(key, old.getBytes("GBK"), 86400);
		BaseJsonHandler.saveCacheInfo(app, key, "old", "1");

		final ActivityController<ClsZbd_Main2Activity> c = home(null, "旧分类");
		app.getCacheTimeMap().clear(); // five minutes later the cache is stale
		// On resume the stale cache makes the screen ask the server again. The server's page, with
		// "更多", then replaces the cached "旧分类".
		c.pause().resume();
		assertTrue(TestHost.waitFor(() -> texts(c.get().getWindow().getDecorView()).contains("更多"), 15000));
		assertFalse(texts(c.get().getWindow().getDecorView()).contains("旧分类"));
	}

	@Test
	public void anAnswerWithAFieldThisVersionDoesNotReadStillShowsItsPage() throws Exception {
		String key = updateKey();
		// Each item carries an extra "id" field; the page must still load and show "新分类".
		String answer = "{\"update\":1,\"md5\":\"new\",\"URL\":\"http://cdn1.tvbrowser.example/img/home/\","
				+ "\"up\":[{\"layouttype\":1,\"items\":[{\"id\":7,\"img\":\"new.png\",\"activitytype\":0,\"data1\":\"\",\"data2\":\"k#v&name#新\"}]}],"
				+ "\"down\":[{\"name\":\"新分类\",\"img\":\"new.png\",\"img_up\":\"new.png\",\"activitytype\":1,\"data1\":\"\",\"data2\":\"\",\"cateid\":\"\"}]}";
		DataCache.get(app).put(key, answer.getBytes("GBK"), 86400);
		BaseJsonHandler.saveCacheInfo(app, key, "new", "1");
		home(null, "新分类");
	}
}
