/*
 * Drives ClsZbd_NewMatchActivity under Robolectric against the server that TestHost starts, using
 * the view helpers from MatchScheduleTest. open() passes the four extras the home grid sends, and
 * matches() goes two pages deep from vPager to reach the match list of the visible tab. Key
 * presses move focus from the tab list into the date column and then into the match list, where OK
 * starts Cls_zbb_PlatActivity. The tests cover the date tab, the live tab, a link to a replay day,
 * results routed by their tag, and a MatchPageView released before its tabs are built.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tg.zhibodi.browser.ui.newactivity.MatchScheduleTest.focusIn;
import static tg.zhibodi.browser.ui.newactivity.MatchScheduleTest.key;
import static tg.zhibodi.browser.ui.newactivity.MatchScheduleTest.label;
import static tg.zhibodi.browser.ui.newactivity.MatchScheduleTest.page;
import static tg.zhibodi.browser.ui.newactivity.MatchScheduleTest.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.open.tv_widget3.baseinterface.BaseTVPagerViewFrame;
import com.open.tv_widget3.config.LayoutPositioner;
import com.open.tv_widget3.viewpagercomponent.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.NeiYEOneObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.RealUpdateObject;
import tg.zhibodi.browser.ui.adapter.MatchPageView;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser2.R;

/** The category page (ClsZbd_NewMatchActivity) of 中超 as the home grid opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {

	/** Home grid activitytype 4 (cateid) or 7 ("cateid&fristid&secondid"), with the extras its caller sends. */
	private static Activity open(String cateid, String fristid, String secondid, String focusinedex) {
		TestHost.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsZbd_NewMatchActivity.class);
		intent.putExtra("cateid", cateid);
		intent.putExtra("fristid", fristid);
		intent.putExtra("secondid", secondid);
		intent.putExtra("focusinedex", focusinedex);
		return Robolectric.buildActivity(ClsZbd_NewMatchActivity.class, intent).setup().get();
	}

	/** The match list page that the tab shown now shows. */
	private static View matches(Activity a) {
		// The first page() call gives the current tab's page, and the second gives the list page
		// inside it.
		return page(page(a.findViewById(R.id.vPager)));
	}

	private static void okOpensSources(Activity a, String name) throws Exception {
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		// The intent is taken right after OK, so it is the one started by that press.
		Intent plat = shadowOf(a).getNextStartedActivity();
		assertEquals(Cls_zbb_PlatActivity.class.getName(), plat.getComponent().getClassName());
		// The sources screen receives an OpenPlatInfo whose name is the chosen match's name.
		assertEquals(name, ((OpenPlatInfo) plat.getSerializableExtra("openplatinfo")).name);
	}

	@Test
	public void theCategoryOpensOnItsDateTabAndOkOnAMatchOpensItsSources() throws Exception {
		final Activity a = open("1", "-1", "-1", "1");
		final View tabs = a.findViewById(R.id.tagListView);
		// Waits up to 15 s for the first answers and for focus to settle on the tab list.
		assertTrue(TestHost.waitFor(() -> texts(matches(a)).contains("中超第16轮") && tabs.hasFocus(), 15000));
		assertTrue(texts(tabs).containsAll(Arrays.asList("赛程", "直播", "回放", "数据", "视频", "资讯")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nbalogo).getVisibility());
		NoScrollViewPager tabPages = (NoScrollViewPager) a.findViewById(R.id.vPager);
		assertEquals(0, tabPages.getCurrentItem());
		assertTrue(tabPages.getWidth() > tabPages.getHeight());
		assertTrue(texts(page(tabPages)).contains(label(0, "今天")));

		// RIGHT into the dates, RIGHT into today's matches
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		// The first RIGHT press lands in the date column but not yet in the match list.
		assertTrue(focusIn(page(a.findViewById(R.id.vPager))) && !focusIn(matches(a)));
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(TestHost.waitFor(() -> focusIn(matches(a)), 5000));
		okOpensSources(a, "中超第16轮");
	}

	@Test
	public void theLiveTabListsTheComingDaysAndFocusReturnsToTheCategories() throws Exception {
		final Activity a = open("1", "-1", "-1", "1");
		final View tabs = a.findViewById(R.id.tagListView);
		assertTrue(TestHost.waitFor(() -> tabs.hasFocus() && texts(matches(a)).contains("中超第16轮"), 15000));
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		// DOWN on the tab list moves to tab 1, whose date column must list tomorrow as the "明天"
		// label followed by a two-digit month and day separated by a dot.
		String tomorrow = "明天 " + LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM.dd"));
		assertTrue(TestHost.waitFor(() -> texts(page(a.findViewById(R.id.vPager))).contains(tomorrow)
				&& texts(matches(a)).contains("中超第16轮"), 10000));
		assertEquals(1, ((NoScrollViewPager) a.findViewById(R.id.vPager)).getCurrentItem());

		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(TestHost.waitFor(() -> focusIn(matches(a)), 5000));
		okOpensSources(a, "中超第16轮");
		// Two LEFT presses take focus back out of the match list and the date column to the tab
		// list.
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(TestHost.waitFor(() -> tabs.hasFocus(), 5000));
	}

	@Test
	public void aLinkToAReplayDayOpensItInTheContentWithTheListHidden() throws Exception {
		// A fristid of 13 and a secondid of yesterday in yyyyMMdd form, with focusinedex "2", open
		// tab 2 on that day, with its rows showing a score and a yyyy.MM.dd date.
		String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		final Activity a = open("1", "13", yesterday, "2");
		assertTrue(TestHost.waitFor(() -> texts(matches(a)).contains("北京国安") && focusIn(page(a.findViewById(R.id.vPager))), 15000));
		assertEquals(2, ((NoScrollViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		assertTrue(texts(matches(a)).containsAll(Arrays.asList("2:1", "回看",
				LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")))));
		// While the content holds focus, nbalogo is hidden and fristbackgroundxiagai is shown;
		// both swap back once focus returns to the tabs.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.nbalogo).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fristbackgroundxiagai).getVisibility());

		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(TestHost.waitFor(() -> focusIn(matches(a)), 5000));
		okOpensSources(a, "中超第15轮");
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(TestHost.waitFor(() -> a.findViewById(R.id.tagListView).hasFocus(), 5000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nbalogo).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.fristbackgroundxiagai).getVisibility());
	}

	@Test
	public void resultsGoToThePageTheirTagNames() throws Exception {
		final Activity a = open("1", "-1", "-1", "1");
		assertTrue(TestHost.waitFor(() -> texts(matches(a)).contains("中超第16轮"), 15000));
		String row = "{\"id\":7,\"name\":\"足协杯\",\"starttime\":\"20:00\",\"state\":\"0\",\"num\":\"1\",\"live\":0,"
				+ "\"team_h\":\"河南队\",\"team_g\":\"青岛海牛\",\"logo_h\":\"\",\"logo_g\":\"\",\"score\":\"\"}";
		// Builds a one-row update with a name and teams that the loaded page does not contain, so
		// its arrival is visible in the list.
		RealUpdateObject update = new Gson().fromJson("{\"URL\":\"\",\"selected\":\"0\",\"items\":[" + row + "]}", RealUpdateObject.class);
		ClsZbd_NewMatchActivity page = (ClsZbd_NewMatchActivity) a;
		// a tab and a day that are not built yet get nothing; "0-0-1" is today on the date tab
		page.onBeanResult(1, update, "0-4-0");
		page.onBeanResult(1, update, "0-0-3");
		page.onBeanResult(1, update, "0-0-1");
		// Only the "0-0-1" result reaches the list, and its row replaces the rows that were loaded
		// before.
		assertTrue(TestHost.waitFor(() -> texts(matches(a)).contains("河南队"), 5000));
		assertTrue(!texts(matches(a)).contains("中超第16轮"));
	}

	@Test
	public void tabsThatArriveJustBeforeTheScreenClosesAreNotBuilt() throws Exception {
		// Built without extras; the frame gets a full-screen layout so the MatchPageView has a
		// laid-out parent to build into.
		Activity a = Robolectric.buildActivity(ClsZbd_NewMatchActivity.class).setup().get();
		BaseTVPagerViewFrame frame = (BaseTVPagerViewFrame) a.findViewById(R.id.mainFramout);
		frame.applyLayout(LayoutPositioner.createFullScreen(a));
		MatchPageView tabs = new MatchPageView();
		tabs.setTargetId("-1");
		tabs.init(a, frame, "0", true);
		tabs.onDataLoaded(1, new Gson().fromJson("{\"URL\":\"\",\"logo\":\"\",\"selected\":\"0\",\"items\":"
				+ "[{\"id\":\"11\",\"name\":\"赛程\",\"img\":\"\",\"img_up\":\"\",\"opentype\":\"0\"}]}", NeiYEOneObject.class), "0");
		// Releasing right after the tab data arrives, then settling for 500 ms, lets any posted
		// work run; no tab text may appear in the frame.
		tabs.release();
		TestHost.settle(500);
		assertTrue(!texts(frame).contains("赛程"));
	}
}
