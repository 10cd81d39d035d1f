/*
 * Robolectric tests of HomeActivityLow, the page that BrowserUtils launches when "webviewmnode11"
 * holds 1. A page is opened the way the app opens it: BrowserUtils sends its intent from a bare
 * caller activity, and that intent is replayed into the page. Because the WebView loads nothing,
 * the tests call the page's WebView client and JS bridge directly. They read the results from the
 * WebView shadow, started intents, dialogs, toasts and the bound MouseService. The static helpers
 * and the opened list are reused by HomeActivityTest, and pages plus DAOs added to opened have
 * their bookmark databases closed after each test.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.core.db.BookmarkDao;
import tg.zhibodi.browser.core.db.BookmarkDaoMaster;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser.mouse.MouseService;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.ui.components.JsInterfaceLow;
import tg.zhibodi.browser.ui.components.WebViewExtraInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

/** The system-WebView page. Robolectric's WebView loads nothing: the tests play the engine's part. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityLowTest {
	static final String PAGE = "http://m.live.example/match";
	private Application app;
	/**
	 * The service instance the page binds to, so tests can read and set its cursor fields
	 * directly.
	 */
	private MouseService mouse;
	/** Pages and bookmark DAOs whose database a test opened; closed after it (see hostForThePages). */
	static final List<Object> opened = new ArrayList<Object>();

	@Before
	public void setUp() {
		hostForThePages();
		app = RuntimeEnvironment.getApplication();
		// A value of 1 makes BrowserUtils launch HomeActivityLow, which open() asserts;
		// HomeActivityTest writes 2 to get HomeActivity.
		app.getSharedPreferences("webviewmnode", Context.MODE_PRIVATE).edit().putInt("webviewmnode11", 1).commit();
		mouse = bindableMouse(app, "low");
	}

	/**
	 * The host's part: the pages run in their own process (":web"), which a device starts without the
	 * splash's StrictMode policy; Robolectric keeps one for the whole JVM, where a database that a page
	 * leaves open (its process ends instead) would end the JVM when it is collected.
	 */
	static void hostForThePages() {
		TestHost.startServer();
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	@After
	public void tearDown() {
		// This runs after each test, including failed ones, so no database opened during a test
		// stays open into the next.
		closeOpened();
	}

	static void closeOpened() {
		for (Object o : opened) {
			// A page holds its DAO in a private bookmarkDao field, which is read by reflection; a
			// DAO added directly is used as it is.
			Object dao = o instanceof BookmarkDao ? o : ReflectionHelpers.getField(o, "bookmarkDao");
			((BookmarkDao) dao).getDatabase().close();
		}
		// The list is static and shared by both test classes, so it must be emptied or later tests
		// would close the same databases again.
		opened.clear();
	}

	/** The host's part: the service that bindService reaches, as the device would create it. */
	static MouseService bindableMouse(Application app, String type) {
		// The service is created and started with the homeactivitytype extra before its binder is
		// taken, so it is set up for the given page type.
		MouseService mouse = Robolectric.buildService(MouseService.class, new Intent().putExtra("homeactivitytype", type))
				.create().startCommand(0, 1).get();
		// Registering this instance's binder makes the page's bindService reach the very service
		// the tests inspect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MouseService.class), mouse.onBind(null));
		return mouse;
	}

	private HomeActivityLow open(String url, MediaList list) {
		// A bare activity stands in as the caller, so the intent BrowserUtils sends is recorded on
		// its shadow.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		if (list == null) {
			// The web type "iphone" and key "key1" are the values that later tests expect in the
			// user agent and in VideoInfo.
			BrowserUtils.openHomePage(caller, url, "直播", "iphone", "key1");
		} else {
			BrowserUtils.openVideoItem(caller, "iphone", "key1", list, 0);
		}
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(HomeActivityLow.class.getName(), intent.getComponent().getClassName());
		HomeActivityLow page = Robolectric.buildActivity(HomeActivityLow.class, intent).setup().get();
		// Recording the page lets tearDown close the bookmark database it opened.
		opened.add(page);
		return page;
	}

	/** The page started directly with the intent that a source list's caller (BrowserUtils.openVideoItem) sends. */
	static <T extends Activity> T open(Class<T> pageClass, MediaList list) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		BrowserUtils.openVideoItem(caller, "iphone", "key1", list, 0);
		// setClass overrides the class BrowserUtils chose, so the same source-list intent can open
		// either page class regardless of the mode preference.
		T page = Robolectric.buildActivity(pageClass, shadowOf(caller).getNextStartedActivity().setClass(caller, pageClass)).setup().get();
		opened.add(page);
		return page;
	}

	/** A match's sources: its page, another page and an app address. */
	static MediaList sources() {
		MediaList list = new MediaList();
		list.add(PAGE, "site", "主源", null);
		list.add("http://other.example/live", "site", "备源", null);
		// The third entry, an app address of type app_cj, is the one the menu test expects to be
		// refused with a toast.
		list.add("tvapp://live/1", "app_cj", "应用源", null);
		return list;
	}

	static BookmarkDao bookmarks(Context ctx) {
		// The "zhibododi" database is where the tests look for the pages' bookmarks, which they
		// query here. Each call opens a new connection, recorded so that it can be closed.
		BookmarkDao dao = new BookmarkDaoMaster(new BookmarkDaoMaster.DevOpenHelper(ctx, "zhibododi", null).getWritableDatabase())
				.newSession().getBookmarkDao();
		opened.add(dao);
		return dao;
	}

	static void key(Activity page, int code) {
		// A full press is a down and an up; idling the main looper then runs the posted work, so
		// its effects can be checked when key returns.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects views depth-first, a parent before its children, and subclasses such as EditText
	 * and Button count as TextViews.
	 */
	static List<TextView> texts(View view) {
		List<TextView> out = new ArrayList<TextView>();
		if (view instanceof TextView) {
			out.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/**
	 * Returns the first exact match in that order, or null if none matches; click() on that null
	 * throws, which fails the test.
	 */
	static TextView text(View root, String text) {
		for (TextView v : texts(root)) {
			if (v.getText().toString().equals(text)) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void openingAPageLoadsItWithTheUserAgentOfItsWebType() {
		HomeActivityLow page = open("m.live.example/match", null);
		assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());
		assertEquals(BrowserUtils.getUserAgent(PAGE, "iphone"), page.webView.getSettings().getUserAgentString());
		assertEquals(PAGE, page.urlInput.getText().toString());
	}

	@Test
	public void theUrlBoxLoadsATypedAddressOrSearchesTypedWords() {
		HomeActivityLow page = open(PAGE, null);
		page.urlInput.requestFocus();
		page.urlInput.setText("news.site.example.cn/a");
		key(page, KeyEvent.KEYCODE_ENTER);
		assertEquals("http://news.site.example.cn/a", shadowOf(page.webView).getLastLoadedUrl());
		page.urlInput.setText("football");
		key(page, KeyEvent.KEYCODE_ENTER);
		assertEquals("http://v.baidu.com/ipadwebapp/browse/browse.html#search/football", shadowOf(page.webView).getLastLoadedUrl());
	}

	@Test
	public void theStarAddsAndRemovesThePagesBookmark() {
		HomeActivityLow page = open(PAGE, null);
		View star = page.findViewById(R.id.iv_browser_url_add);
		click(star);
		assertEquals(PAGE, bookmarks(page).queryBuilder().where(BookmarkDao.Properties.Url.eq(PAGE)).unique().getUrl());
		click(star);
		// A second press on the star removes the bookmark that the first press added.
		assertEquals(0, bookmarks(page).queryBuilder().where(BookmarkDao.Properties.Url.eq(PAGE)).list().size());
	}

	static View menu(Activity page) {
		key(page, KeyEvent.KEYCODE_MENU);
		// Each call presses MENU again and returns the view of the DialogFragment tagged "dialog",
		// so a fresh menu is read each time.
		return ((DialogFragment) page.getFragmentManager().findFragmentByTag("dialog")).getView();
	}

	@Test
	public void menuOffersTheSourcesTheMouseAndTheBookmark() {
		HomeActivityLow page = open(PAGE, sources());
		click(text(menu(page), "备源"));
		assertEquals("http://other.example/live", shadowOf(page.webView).getLastLoadedUrl());
		// Choosing the app source loads nothing: the last loaded URL stays the backup page, and a
		// toast reports the error.
		click(text(menu(page), "应用源"));
		assertEquals("http://other.example/live", shadowOf(page.webView).getLastLoadedUrl());
		assertEquals("视频地址错误，请稍后重试！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		// After the mouse is hidden, the menu's item reads "显示鼠标", and the bookmark goes to the
		// backup address loaded earlier.
		click(text(menu(page), "隐藏鼠标"));
		assertFalse(mouse.isVisible());
		View dialog = menu(page);
		assertNotNull(text(dialog, "显示鼠标"));
		click(text(dialog, "添加收藏"));
		assertEquals(1, bookmarks(page).queryBuilder().where(BookmarkDao.Properties.Url.eq("http://other.example/live")).list().size());
	}

	@Test
	public void removingTheBookmarkFromTheMenuAfterThePageMovedOnKeepsThePageOpen() {
		HomeActivityLow page = open(PAGE, null);
		click(page.findViewById(R.id.iv_browser_url_add));
		View dialog = menu(page);
		// The menu was built while the page showed PAGE; the page then starts another address
		// before the remove item is clicked.
		page.webView.wvc.onPageStarted(page.webView, "http://other.example/live", null);
		click(text(dialog, "取消收藏"));
		// The page stays open and the bookmark saved for PAGE is still there.
		assertFalse(page.isFinishing());
		assertEquals(1, bookmarks(page).queryBuilder().where(BookmarkDao.Properties.Url.eq(PAGE)).list().size());
	}

	static String played(Activity page) throws Exception {
		final Intent[] player = new Intent[1];
		// The player is started asynchronously, so this polls up to 5000 and returns the URL from
		// the VideoInfo extra.
		assertTrue(TestHost.waitFor(() -> (player[0] = shadowOf(page).getNextStartedActivity()) != null, 5000));
		return ((VideoInfo) player[0].getSerializableExtra("VideoInfo")).getUrl();
	}

	@Test
	public void afterThePlayerAnotherSourceFromTheMenuPlaysItsOwnVideo() throws Exception {
		// With the notice off, a found video starts the player without asking first.
		SourceInfoSettings.getInstance().setNoticeInfo(false);
		HomeActivityLow page = open(HomeActivityLow.class, sources());
		// Loading an m3u8 resource is what counts as a found video here.
		page.webView.wvc.onLoadResource(page.webView, "http://cdn.example/live/a.m3u8");
		assertEquals("http://cdn.example/live/a.m3u8", played(page));
		click(text(menu(page), "备源"));
		page.webView.wvc.onLoadResource(page.webView, "http://cdn.example/live/b.m3u8");
		assertEquals("http://cdn.example/live/b.m3u8", played(page));
	}

	@Test
	public void aFoundVideoAsksToPlayAndDontAskAgainTurnsTheNoticeOff() throws Exception {
		SourceInfoSettings.getInstance().setNoticeInfo(true);
		HomeActivityLow page = open(PAGE, null);
		// With the notice on, a page start followed by the m3u8 resource brings up the question
		// dialog once the looper runs.
		page.webView.wvc.onPageStarted(page.webView, PAGE, null);
		page.webView.wvc.onLoadResource(page.webView, "http://cdn.example/live/a.m3u8");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到网页中含有视频，是否全屏播放？", shadowOf(ask).getTitle().toString());
		// The negative button turns the notice off, and the video is still played afterwards, with
		// its URL, a one-item list and key "key1".
		click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(SourceInfoSettings.getInstance().isNoticeInfo());
		final Intent[] player = new Intent[1];
		assertTrue(TestHost.waitFor(() -> (player[0] = shadowOf(page).getNextStartedActivity()) != null, 5000));
		assertEquals(SystemPlayer.class.getName(), player[0].getComponent().getClassName());
		VideoInfo info = (VideoInfo) player[0].getSerializableExtra("VideoInfo");
		assertEquals("http://cdn.example/live/a.m3u8", info.getUrl());
		assertEquals("http://cdn.example/live/a.m3u8", info.getMediaList().getItems().get(0).url);
		assertEquals("key1", info.getKey());
	}

	@Test
	public void theJsBridgeTakesUrlsAndAnswersThePage() throws Exception {
		HomeActivityLow page = open(PAGE, null);
		// The page registers its bridge under the name "feedbrack".
		JsInterfaceLow bridge = (JsInterfaceLow) shadowOf(page.webView).getJavascriptInterface("feedbrack");
		// The urls value is split on "||", so id 2 ends up with 2 entries.
		bridge.noticeUrl("{\"id\":2,\"urls\":\"http://v.example/a.m3u8||http://v.example/b.m3u8\",\"isviptry\":0}");
		assertEquals(2, page.webView.GetVideoInfo().GetVideoInfo().get(2).size());
		assertEquals("1", bridge.getParam("score"));
		// getVer answers the installed package's versionCode.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, bridge.getVer());
		// getHttp fetches in the background and answers by loading javascript:onDoc(...) with the
		// body as a quoted string, hence the polling.
		bridge.getHttp("{\"url\":\"http://update.app.example/handler/update.ashx?t=2\",\"cb\":\"onDoc\"}");
		assertTrue(TestHost.waitFor(() -> shadowOf(page.webView).getLastLoadedUrl().startsWith("javascript:onDoc(\"{"), 10000));
	}

	@Test
	public void theJsBridgeAnswersAGbkResourceInReadableText() throws Exception {
		HomeActivityLow page = open(PAGE, null);
		JsInterfaceLow bridge = (JsInterfaceLow) shadowOf(page.webView).getJavascriptInterface("feedbrack");
		bridge.getHttp("{\"url\":\"http://update.app.example/handler/update.ashx?t=2\",\"encode\":\"gbk\",\"cb\":\"onDoc\"}");
		assertTrue(TestHost.waitFor(() -> shadowOf(page.webView).getLastLoadedUrl().startsWith("javascript:onDoc("), 10000));
		// The message argument carries the loaded URL, so a failure shows what text came back.
		assertTrue(shadowOf(page.webView).getLastLoadedUrl(), shadowOf(page.webView).getLastLoadedUrl().contains("免责声明"));
	}

	@Test
	public void theBridgesLoginAndCaptchaDialogsFillThePage() throws Exception {
		HomeActivityLow page = open(PAGE, null);
		JsInterfaceLow bridge = (JsInterfaceLow) shadowOf(page.webView).getJavascriptInterface("feedbrack");
		// For the ssports host, the login dialog's OK loads the script built by
		// WebViewExtraInfo.GetSsportsLogin from the typed name and password.
		bridge.showAutoLogin("m.ssports.example");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) login.findViewById(R.id.editTextUserName)).setText("fan");
		((EditText) login.findViewById(R.id.editTextPassword)).setText("pw");
		click(login.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("javascript:" + WebViewExtraInfo.GetSsportsLogin("fan", "pw"), shadowOf(page.webView).getLastLoadedUrl());

		// For the le host, the captcha dialog's OK loads the script built by GetLetvLoginCode from
		// the typed code.
		bridge.showAutoLogin("sports.le.example");
		bridge.showAutoLoginCode("http://img.example/code.png");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) captcha.findViewById(R.id.editTextImageCode)).setText("ab12");
		click(captcha.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("javascript:" + WebViewExtraInfo.GetLetvLoginCode("ab12"), shadowOf(page.webView).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInHistoryThenClosesAndThePlayersBroadcastCloses() throws Exception {
		HomeActivityLow page = open(PAGE, null);
		// With history, BACK calls goBack exactly once; without history, it finishes the page.
		shadowOf(page.webView).setCanGoBack(true);
		key(page, KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
		shadowOf(page.webView).setCanGoBack(false);
		key(page, KeyEvent.KEYCODE_BACK);
		assertTrue(page.isFinishing());

		HomeActivityLow other = open(PAGE, null);
		// This broadcast action finishes a page that is still open.
		app.sendBroadcast(new Intent("org.zhibodi.CloseReceiver"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void theDpadMovesTheCursorAndAtAnEdgeScrollsThePage() {
		HomeActivityLow page = open(PAGE, null);
		int x = mouse.cursorX;
		// One DPAD step moves the cursor 15 pixels and leaves the page unscrolled while the cursor
		// is on screen.
		key(page, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(x + 15, mouse.cursorX);
		assertEquals(0, page.webView.getScrollY());
		// With the cursor placed beyond screenHeight, DOWN scrolls the WebView by 15 instead.
		mouse.cursorY = mouse.screenHeight + 10;
		key(page, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(15, page.webView.getScrollY());
	}
}
