/*
 * Drives the category match screen, ClsZbd_NewMatchActivity, under Robolectric against the
 * TestHost server, and checks that its VOD tabs build standings, video and news pages, that D-pad
 * keys move focus, and that OK starts the expected next screen. The static helpers open the screen
 * from an intent, press keys with a pause after each, read the focused view, pop the next started
 * intent, and gather the visible texts of a view tree; ClsZbd_MoreActivityTest imports them
 * statically. Several tests skip the network and feed answers straight into onJsonLoaded,
 * onBeanResult or a NewsPageController's onDataLoaded, each with a page key such as "0-3-0", then
 * poll until the screen redraws. Every wait goes through TestHost.waitFor with a timeout, so a
 * condition that never holds ends as a failed assertion rather than a hang.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.compoment.TVVeriticalListView2;
import com.open.tv_widget3.compoment.VerticalGridPager;
import com.open.tv_widget3.config.LayoutPositioner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ShipinlanObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ZiXunLoadPageObject;
import tg.zhibodi.browser.ui.adapter.NewsPageController;
import tg.zhibodi.browser.ui.adapter.RankTableAdapter;
import tg.zhibodi.browser2.R;

/** The category page's VOD tabs (中超: 数据 14, 视频 15, 资讯 16) and their pages. */
@RunWith(RobolectricTestRunner.class)
public class CategoryVodTabsTest {

	/** Opens category 1 as the home grid's "cateid&fristid&secondid" items do, once the tab's list has focus. */
	static ActivityController<ClsZbd_NewMatchActivity> open(String tab, String item, String shown) throws Exception {
		// The server is started before the activity is built, so the requests the screen sends
		// during setup already have something to answer them.
		TestHost.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsZbd_NewMatchActivity.class)
				.putExtra("cateid", "1").putExtra("fristid", tab).putExtra("secondid", item).putExtra("focusinedex", "2");
		ActivityController<ClsZbd_NewMatchActivity> c = Robolectric.buildActivity(ClsZbd_NewMatchActivity.class, intent).setup();
		final ClsZbd_NewMatchActivity a = c.get();
		// The page text and the focus arrive asynchronously, so the helper waits for both. Until
		// it returns, key presses could land on no focused view at all.
		assertTrue(TestHost.waitFor(() -> texts(a.getWindow().getDecorView()).contains(shown) && focus(a) != null, 15000));
		return c;
	}

	/**
	 * Each key goes through the activity as a DOWN then an UP event, as a remote control sends
	 * them. A 300 ms settle follows every key so focus moves and redraws finish first, which means
	 * three keys take at least 900 ms.
	 */
	static void press(Activity a, int... keys) throws Exception {
		for (int key : keys) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			TestHost.settle(300);
		}
	}

	static View focus(Activity a) {
		return a.getWindow().getDecorView().findFocus();
	}

	/**
	 * Each call removes and returns the oldest started intent that has not been read yet, or null
	 * when none was started. Two calls therefore never return the same intent.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Walks the tree depth first, adding a view's own text before its children's. isShown also
	 * checks the view's ancestors, so text under a hidden parent is left out.
	 */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		// The instanceof test in the loop condition ends the loop at once for leaf views, so the
		// cast never runs on a non-group.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	@Test
	public void aVodTabBuildsOnePagePerItemByItsOpentype() throws Exception {
		// Item "-1" of tab 14 must open on the standings page. One DOWN then moves to the next
		// item, whose page lists players.
		final ClsZbd_NewMatchActivity a = open("14", "-1", "上海海港").get();
		assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("积分榜", "射手榜", "排名", "球队")));
		press(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(TestHost.waitFor(() -> texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("球员", "武磊")), 15000));
	}

	@Test
	public void theNewsGridShowsTheItemsWithThePageLabelAndOkOpensTheWebPage() throws Exception {
		ClsZbd_NewMatchActivity a = open("16", "61", "国安2:1力克申花，张玉宁梅开二度").get();
		assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("中超第16轮前瞻：泰山主场迎战蓉城", "1", "/1页")));
		// OK on the focused news cell must start HomeActivity, with the cell's address in the
		// "url" extra.
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent web = next();
		assertTrue(web.getComponent().getClassName().contains("HomeActivity"));
		assertEquals("http://cdn1.tvbrowser.example/news/n612.html", web.getStringExtra("url"));
	}

	@Test
	public void theVideoColumnShowsPostersWithTheIssueAndOkOpensTheProgrammeAlsoAfterComingBack() throws Exception {
		// The controller is kept so the activity can be paused and resumed later in the test.
		ActivityController<ClsZbd_NewMatchActivity> c = open("15", "51", "第622期");
		ClsZbd_NewMatchActivity a = c.get();
		assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("天下足球", "足球之夜", "第88期", "/1页")));
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent detail = next();
		assertEquals(Cls_Zbb_MatchInfoActivity.class.getName(), detail.getComponent().getClassName());
		String id = detail.getStringExtra("id");
		assertNotNull(id);
		// The pause and resume act like coming back from the detail screen. The same OK must then
		// start the same "id", so the focus and the page data have to survive the round trip.
		c.pause().resume();
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(id, next().getStringExtra("id"));
	}

	@Test
	public void theRankTableTakesFocusRowByRowAndLeftReturnsToTheList() throws Exception {
		ClsZbd_NewMatchActivity a = open("14", "41", "上海海港").get();
		View list = focus(a);
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		// The cast fails with ClassCastException unless RIGHT has moved focus onto the table's
		// ListView.
		ListView table = (ListView) focus(a);
		assertTrue(table.getAdapter() instanceof RankTableAdapter);
		press(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		// Two DOWN presses from row 0 end on position 2.
		assertEquals(2, table.getSelectedItemPosition());
		press(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(list, focus(a));
	}

	@Test
	public void rankCellsAreRedYellowGreenThenWhiteAndTheFocusedRowIsDrawnOverTheTable() throws Exception {
		ClsZbd_NewMatchActivity a = open("14", "41", "上海海港").get();
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
		TVVeriticalListView2 table = (TVVeriticalListView2) focus(a);
		// The expected colours of ranks 1 to 5, by row index: red, yellow, green, then white.
		int[] colours = {Color.RED, Color.YELLOW, Color.GREEN, Color.WHITE, Color.WHITE};
		for (int i = 0; i < 5; i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i).findViewById(R.id.itemView);
			TextView rank = (TextView) row.getChildAt(0);
			// Row 1 holds focus after the single DOWN. Its own rank cell is empty because the
			// indicator overlay draws that row on top, as the assertions on the overlay below
			// show.
			if (i == 1) {
				assertEquals("", rank.getText().toString());
				continue;
			}
			assertEquals(String.valueOf(i + 1), rank.getText().toString());
			assertEquals(colours[i], rank.getCurrentTextColor());
			// Backgrounds alternate by index: even rows use round_two and odd rows use round_one.
			assertEquals(i % 2 == 0 ? R.drawable.matchdetail_bang_listview_round_two : R.drawable.matchdetail_bang_listview_round_one,
					shadowOf(row.getBackground()).getCreatedFromResId());
		}
		// The overlay repeats the focused row: rank "2" in yellow, with the team name.
		TextView overlay = (TextView) ((ViewGroup) table.indicator.findViewById(R.id.itemView)).getChildAt(0);
		assertEquals("2", overlay.getText().toString());
		assertEquals(Color.YELLOW, overlay.getCurrentTextColor());
		assertTrue(texts(table.indicator).contains("上海申花"));
	}

	/** New standings (answer code 1) rebuild the table under one header, where the first table stood. */
	@Test
	public void newStandingsReplaceTheTableInPlace() throws Exception {
		final ClsZbd_NewMatchActivity a = open("14", "41", "上海海港").get();
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		View table = focus(a);
		BaseTVPagerViewFrame page = (BaseTVPagerViewFrame) table.getParent();
		// The top margin is saved before the reload so the rebuilt table can be checked against
		// the same position.
		int top = ((FrameLayout.LayoutParams) table.getLayoutParams()).topMargin;
		a.onJsonLoaded(1, new JSONObject("{\"items\":{\"1\":\"排名,rank\",\"2\":\"球队,team\"},\"rank\":[{\"rank\":\"1\",\"team\":\"山东泰山\"}]}"), "0-3-0");
		assertTrue(TestHost.waitFor(() -> texts(a.getWindow().getDecorView()).contains("山东泰山"), 5000));
		List<String> shown = texts(a.getWindow().getDecorView());
		// "排名" must be counted exactly once, which shows the old table's header was removed. The
		// message prints all visible texts if the count is wrong.
		assertEquals(shown.toString(), 1, shown.stream().filter("排名"::equals).count());
		View rebuilt = (View) page.contentViews[0];
		// The frame's first content slot must now hold a new view, not the old table.
		assertTrue(rebuilt != table);
		assertEquals(top, ((FrameLayout.LayoutParams) rebuilt.getLayoutParams()).topMargin);
	}

	/** A new video column (answer code 1) shows only its own page count. */
	@Test
	public void aReloadedVideoColumnShowsOnlyTheNewPageCount() throws Exception {
		final ClsZbd_NewMatchActivity a = open("15", "51", "第622期").get();
		// Builds 12 items with empty images. The screen splits them into two pages, so "/2页"
		// replaces "/1页".
		StringBuilder json = new StringBuilder("{\"URL\":\"\",\"items\":[");
		for (int i = 0; i < 12; i++) {
			json.append(i > 0 ? "," : "").append("{\"id\":\"" + i + "\",\"name\":\"节目" + i + "\",\"img\":\"\",\"num\":\"1\"}");
		}
		a.onBeanResult(1, new Gson().fromJson(json.append("]}").toString(), ShipinlanObject.class), "0-4-0");
		assertTrue(TestHost.waitFor(() -> texts(a.getWindow().getDecorView()).contains("/2页"), 5000));
		assertTrue(!texts(a.getWindow().getDecorView()).contains("/1页"));
	}

	/** A news page of the 资讯 tab (tab 5 of category 1) fed the way the page routes answers to it. */
	static NewsPageController newsPage(ClsZbd_NewMatchActivity a, ZiXunLoadPageObject first) {
		BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) a.findViewById(R.id.mainFramout);
		// The frame gets a full-screen layout before the controller is initialised on it.
		frame.applyLayout(LayoutPositioner.createFullScreen(a));
		NewsPageController page = new NewsPageController();
		page.init(a, frame, "0-5-0", -1, false);
		// The first batch goes in with answer code 1 and the same page key the controller was
		// initialised with.
		page.onDataLoaded(1, first, "0-5-0");
		return page;
	}

	/**
	 * Builds a news answer for items from..from+count-1. When urls are given they are indexed by
	 * the absolute item number, so the array must reach from+count. total is written as a string
	 * field.
	 */
	static ZiXunLoadPageObject batch(int from, int count, int total, String... urls) {
		StringBuilder json = new StringBuilder("{\"URL\":\"http://cdn1.tvbrowser.example/img/news/\",\"total\":\"" + total + "\",\"items\":[");
		for (int i = from; i < from + count; i++) {
			String url = urls.length > 0 ? urls[i] : "http://cdn1.tvbrowser.example/news/" + i + ".html";
			json.append(i > from ? "," : "").append("{\"name\":\"资讯" + i + "\",\"title\":\"资讯" + i + "\",\"img\":\"" + i + ".png\",\"url\":\"" + url + "\"}");
		}
		return new Gson().fromJson(json.append("]}").toString(), ZiXunLoadPageObject.class);
	}

	@Test
	public void theNewsGridPagesDownAndLoadsTheNextBatchAtTheLastBuiltPage() throws Exception {
		final ClsZbd_NewMatchActivity a = Robolectric.buildActivity(ClsZbd_NewMatchActivity.class).setup().get();
		TestHost.startServer();
		NewsPageController page = newsPage(a, batch(0, 36, 40));
		final BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) a.findViewById(R.id.mainFramout);
		// 36 built items out of a total of 40 give a label of four pages.
		assertTrue(TestHost.waitFor(() -> texts(frame).contains("/4页"), 5000));
		final VerticalGridPager grid = (VerticalGridPager) frame.contentViews[0];
		// No tab list hands focus to this grid, so it is given focus directly.
		grid.handleFocus(null);
		TestHost.settle(500);
		press(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, grid.getCurrentPage());
		assertTrue(texts(frame).contains("2"));
		// Six more DOWN presses stop on page 2, the last built page. Page 3 exists only once the
		// next batch has loaded.
		press(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(2, grid.getCurrentPage());
		assertTrue(texts(frame).contains("4"));
		page.onDataLoaded(1, batch(36, 4, 40), "0-5-0");
		// Feeding items 36..39 moves the grid on to page 3 by itself, and the first cell focused
		// there holds item 36.
		assertTrue(TestHost.waitFor(() -> grid.getCurrentPage() == 3 && focus(a) != null, 5000));
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("http://cdn1.tvbrowser.example/news/36.html", next().getStringExtra("url"));
	}

	@Test
	public void aReloadedNewsGridShowsOnlyTheNewPageCount() throws Exception {
		ClsZbd_NewMatchActivity a = Robolectric.buildActivity(ClsZbd_NewMatchActivity.class).setup().get();
		NewsPageController page = newsPage(a, batch(0, 36, 40));
		final BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) a.findViewById(R.id.mainFramout);
		assertTrue(TestHost.waitFor(() -> texts(frame).contains("/4页"), 5000));
		// The answer for a different key, "0-5-0-9", carries 6 of 6 items and replaces the
		// four-page count with a single page.
		page.onDataLoaded(1, batch(0, 6, 6), "0-5-0-9");
		assertTrue(TestHost.waitFor(() -> texts(frame).contains("/1页"), 5000));
		assertTrue(texts(frame).toString(), !texts(frame).contains("/4页"));
	}

	@Test
	public void okOnANewsCellOpensByTheFormOfItsUrl() throws Exception {
		ClsZbd_NewMatchActivity a = Robolectric.buildActivity(ClsZbd_NewMatchActivity.class).setup().get();
		// Six cells in rows of four. LEFT three times then DOWN goes from cell 3 to cell 4. The
		// address forms are: a plain web address, "5&address" (opens the part after &), "6&7"
		// (opens Cls_zbb_PlatActivity), "8&501" (detail with id 501), "9&1" (upgrade toast), and a
		// "tvapp" scheme (no activity, an error toast).
		newsPage(a, batch(0, 6, 6, "http://cdn1.tvbrowser.example/news/1.html", "5&http://www.tvbrowser.example/t/a.html", "6&7",
				"8&501", "9&1", "tvapp://play/1"));
		BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) a.findViewById(R.id.mainFramout);
		TestHost.settle(1000);
		frame.contentViews[0].handleFocus(null);
		TestHost.settle(500);
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("http://cdn1.tvbrowser.example/news/1.html", next().getStringExtra("url"));
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("http://www.tvbrowser.example/t/a.html", next().getStringExtra("url"));
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Cls_zbb_PlatActivity.class.getName(), next().getComponent().getClassName());
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("501", next().getStringExtra("id"));
		press(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("请升级后，使用该功能！！！", ShadowToast.getTextOfLatestToast());
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		// The "tvapp" cell starts nothing; it only shows a toast that begins "视频地址错误".
		assertEquals(null, next());
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("视频地址错误"));
	}
}
