/*
 * The same kind of Robolectric tests on HomeActivity, which BrowserUtils launches when
 * "webviewmnode11" holds 2. They reuse HomeActivityLowTest's host setup, openers, key and click
 * helpers and its opened list, so tearDown closes the same databases. Here found videos are
 * reported through the client's onLoadStarted, and the bridge's parsed URLs decide what gets
 * played. A DPAD key at the cursor's edge moves page focus instead of scrolling, and the star
 * respects a bookmark limit.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.open.tv_widget.crypto.SourceInfoSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.core.db.BookmarkDao;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser.mouse.MouseService;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;
import tg.zhibodi.browser.ui.components.JsInterface;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

/** The Crosswalk page (on the engine's stand-in). Robolectric's WebView loads nothing: the tests play the engine. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private static final String PAGE = HomeActivityLowTest.PAGE;
	private Application app;
	private MouseService mouse;

	@Before
	public void setUp() {
		HomeActivityLowTest.hostForThePages();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("webviewmnode", Context.MODE_PRIVATE).edit().putInt("webviewmnode11", 2).commit();
		// The mouse service is started with type "high" for this page, where HomeActivityLowTest
		// uses "low".
		mouse = HomeActivityLowTest.bindableMouse(app, "high");
	}

	@After
	public void tearDown() {
		HomeActivityLowTest.closeOpened();
	}

	private HomeActivity open() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		BrowserUtils.openHomePage(caller, "m.live.example/match", "直播", "iphone", "key1");
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		HomeActivity page = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// Added to the shared list so that tearDown closes this page's bookmark database.
		HomeActivityLowTest.opened.add(page);
		return page;
	}

	@Test
	public void openingAPageLoadsItWithTheUserAgentOfItsWebType() {
		HomeActivity page = open();
		assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());
		// This page's user agent is computed from an empty address with type "iphone", unlike the
		// low page, which passes the page address.
		assertEquals(BrowserUtils.getUserAgent("", "iphone"), page.webView.getSettings().getUserAgentString());
		assertEquals(PAGE, page.urlEditText.getText().toString());
	}

	@Test
	public void withTheNoticeOffAFoundVideoPlaysTheBestParsedUrl() throws Exception {
		SourceInfoSettings.getInstance().setNoticeInfo(false);
		HomeActivity page = open();
		JsInterface bridge = (JsInterface) shadowOf(page.webView).getJavascriptInterface("feedbrack");
		// Ids 1 and 2 bring 1 and 2 parsed URLs. After the mp4 resource is found, the player gets
		// the first URL under id 2, a quality list of all 3 URLs, and quality index 1.
		bridge.noticeUrl("{\"id\":1,\"urls\":\"http://v.example/low.m3u8\",\"isviptry\":0}");
		bridge.noticeUrl("{\"id\":2,\"urls\":\"http://v.example/high.m3u8||http://v.example/high2.m3u8\",\"isviptry\":0}");
		page.webView.wvc.onLoadStarted(page.webView, "http://cdn.example/live/a.mp4?k=1");
		final Intent[] player = new Intent[1];
		assertTrue(TestHost.waitFor(() -> (player[0] = shadowOf(page).getNextStartedActivity()) != null, 5000));
		assertEquals(SystemPlayer.class.getName(), player[0].getComponent().getClassName());
		VideoInfo info = (VideoInfo) player[0].getSerializableExtra("VideoInfo");
		assertEquals("http://v.example/high.m3u8", info.getUrl());
		assertEquals(3, info.getMediaList().getQualityList().size());
		assertEquals(1, info.getMediaList().getQualityIndex());
	}

	@Test
	public void afterADeclinedVideoAnotherSourceFromTheMenuFindsItsOwn() throws Exception {
		SourceInfoSettings.getInstance().setNoticeInfo(true);
		HomeActivity page = HomeActivityLowTest.open(HomeActivity.class, HomeActivityLowTest.sources());
		// The first find asks, and cancelling declines it; after switching to the backup source, a
		// new find asks again, and OK plays b.m3u8.
		page.webView.wvc.onLoadStarted(page.webView, "http://cdn.example/live/a.m3u8");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		HomeActivityLowTest.click(HomeActivityLowTest.text(HomeActivityLowTest.menu(page), "备源"));
		page.webView.wvc.onLoadStarted(page.webView, "http://cdn.example/live/b.m3u8");
		shadowOf(Looper.getMainLooper()).idle();
		HomeActivityLowTest.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("http://cdn.example/live/b.m3u8", HomeActivityLowTest.played(page));
	}

	@Test
	public void theDpadMovesOnlyTheCursorAndAtItsEdgeTheNextKeyGoesToThePage() {
		HomeActivity page = open();
		int y = mouse.cursorY;
		// The DOWN is consumed by the page and moves the cursor 15 pixels.
		assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(y + 15, mouse.cursorY);
		// With the cursor past the bottom edge, DOWN moves page focus to index 1 instead of moving
		// the cursor.
		mouse.cursorY = mouse.screenHeight + 10;
		HomeActivityLowTest.key(page, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, page.getFocusedIndex());
		// With focus at index 1 and the cursor back at 500, DOWN leaves the cursor at 500, while
		// UP moves it to 485 and returns focus to index 0.
		mouse.cursorY = 500;
		HomeActivityLowTest.key(page, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(500, mouse.cursorY);
		HomeActivityLowTest.key(page, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(485, mouse.cursorY);
		assertEquals(0, page.getFocusedIndex());
	}

	@Test
	public void theStarAddsNoBookmarkBeyondTheLimit() {
		BookmarkDao dao = HomeActivityLowTest.bookmarks(app);
		// One hundred stored bookmarks fill the limit, so the star only shows a toast and the
		// count stays 100.
		for (int i = 0; i < 100; i++) {
			dao.insert(new Bookmark(null, null, "http://b" + i + ".example/", 0));
		}
		HomeActivity page = open();
		HomeActivityLowTest.click(page.findViewById(R.id.iv_browser_url_add));
		assertEquals("请删除一些，再添加", ShadowToast.getTextOfLatestToast());
		assertEquals(100, dao.queryBuilder().list().size());
	}

	@Test
	public void aSourceWithoutAnAddressOpensAnEmptyPageThatLoadsATypedAddressAndCloses() {
		MediaList list = new MediaList();
		// A source with an empty address opens a page with nothing loaded.
		list.add("", "site", "主源", null);
		HomeActivity page = HomeActivityLowTest.open(HomeActivity.class, list);
		page.urlEditText.requestFocus();
		page.urlEditText.setText("news.site.example.cn/a");
		HomeActivityLowTest.key(page, KeyEvent.KEYCODE_ENTER);
		assertEquals("http://news.site.example.cn/a", shadowOf(page.webView).getLastLoadedUrl());
		// BACK with the WebView focused and no history finishes the page.
		page.webView.requestFocus();
		HomeActivityLowTest.key(page, KeyEvent.KEYCODE_BACK);
		assertTrue(page.isFinishing());
	}
}
