/*
 * Exercises the match schedule screen ClsZbd_BaseMatchActivity through D-pad keys and through
 * replies parsed with Gson and handed straight to onBeanResult. A date list (tagListView) on the
 * left picks a page of the NoScrollViewPager, and each page frame holds a focusable match list.
 * The page, texts and focusIn helpers read only the pager's current page, and key sends a down/up
 * pair then lets queued work settle. Every test that uses open() starts from today's page with
 * focus in its list, so later keys act on a loaded screen. The tag passed to onBeanResult selects
 * the target: "0" for the date header, "0-1" or "0-3" for a page's rows.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.open.tv_widget.crypto.SourceInfoSettings;
import com.open.tv_widget3.viewpagercomponent.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.RealUpdateObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.TagHeaderObject;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser2.R;

/** The match schedule (ClsZbd_BaseMatchActivity) as the home grid opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MatchScheduleTest {

	/** Opens the schedule of all matches ("全部赛事", home grid activitytype 1) and waits for today's matches. */
	private ActivityController<ClsZbd_BaseMatchActivity> open() throws Exception {
		TestHost.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsZbd_BaseMatchActivity.class);
		intent.putExtra("activitytype", "3");
		ActivityController<ClsZbd_BaseMatchActivity> c = Robolectric.buildActivity(ClsZbd_BaseMatchActivity.class, intent).setup();
		final Activity a = c.get();
		// Both conditions are required, since focus can land in the page before today's rows have
		// arrived.
		assertTrue(TestHost.waitFor(() -> focusIn(page(a)) && texts(page(a)).contains("中超第16轮"), 15000));
		return c;
	}

	@Test
	public void theScheduleOpensOnTodayAndOkOnAMatchOpensItsSources() throws Exception {
		final Activity a = open().get();
		NoScrollViewPager pager = (NoScrollViewPager) a.findViewById(R.id.vPager);
		// The pager index is one more than the day offset: item 1 is today, so item 3 is two days
		// ahead, as the DOWN presses below confirm.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(texts(a.findViewById(R.id.mainFramout)).contains(label(0, "今天")));

		// LEFT back to the dates, DOWN twice pages to the day after tomorrow, RIGHT into its matches
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(a.findViewById(R.id.tagListView).hasFocus());
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(TestHost.waitFor(() -> texts(page(a)).contains("热刺"), 10000));
		assertEquals(3, pager.getCurrentItem());
		List<String> shown = texts(page(a));
		// Passing the visible texts as the message prints the whole page on failure.
		assertTrue(shown.toString(), shown.contains("F1摩纳哥大奖赛 正赛") && shown.contains("曼联") && shown.contains("未开始"));
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(TestHost.waitFor(() -> focusIn(page(a)), 5000));

		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		// OK on the first row of that page starts the platform picker with type 0 and an
		// OpenPlatInfo for match 4001.
		Intent plat = shadowOf(a).getNextStartedActivity();
		assertEquals(Cls_zbb_PlatActivity.class.getName(), plat.getComponent().getClassName());
		assertEquals(0, plat.getIntExtra("type", -1));
		OpenPlatInfo info = (OpenPlatInfo) plat.getSerializableExtra("openplatinfo");
		assertEquals(4001, info.index);
		assertEquals("F1摩纳哥大奖赛", info.name);

		// MENU opens the settings screen, and BACK from the schedule finishes it instead of
		// returning to the dates.
		key(a, KeyEvent.KEYCODE_MENU);
		assertEquals(Cls_Settings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	@Test
	public void okOnAMatchWithoutSourcesOrReplayOnlySaysSo() throws Exception {
		final Activity a = open().get();
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(TestHost.waitFor(() -> texts(page(a)).contains("热刺"), 10000));
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(TestHost.waitFor(() -> focusIn(page(a)), 5000));
		// DOWN moves to the second row, a match without live sources; the short settle lets the
		// selection change before OK.
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		TestHost.settle(300);
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("该比赛暂无直播源!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// new rows for page 3, routed by their tag "0-3": over, with sources but no replay
		String row = "{\"id\":9,\"name\":\"英超第31轮\",\"starttime\":\"22:00\",\"state\":\"2\",\"num\":\"1\",\"live\":2,"
				+ "\"team_h\":\"曼联\",\"team_g\":\"热刺\",\"logo_h\":\"ml.png\",\"logo_g\":\"rc.png\",\"score\":\"0:3\"}";
		// Both rows are a finished match (state "2", live 2, score "0:3") without replay links, so
		// OK must only show the no-replay toast.
		RealUpdateObject over = new Gson().fromJson("{\"URL\":\"\",\"selected\":\"0\",\"items\":[" + row + "," + row + "]}", RealUpdateObject.class);
		((ClsZbd_BaseMatchActivity) a).onBeanResult(1, over, "0-3");
		assertTrue(TestHost.waitFor(() -> texts(page(a)).contains("0:3"), 5000));
		// The focused row keeps its position across the data swap, so this OK lands on one of the
		// new finished rows.
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("暂无比赛回看视频!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void newRowsForTheFocusedListAreAllShown() throws Exception {
		final Activity a = open().get();
		// The row count of the currently focused ListView sets how many replacement rows are
		// built, so every slot gets a new row.
		final int count = ((ListView) a.getWindow().getDecorView().findFocus()).getCount();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < count; i++) {
			rows.append(i > 0 ? "," : "").append("{\"id\":" + i + ",\"name\":\"足协杯\",\"starttime\":\"20:00\",\"state\":\"0\",\"num\":\"1\","
					+ "\"live\":0,\"team_h\":\"主队" + i + "\",\"team_g\":\"客队" + i + "\",\"logo_h\":\"\",\"logo_g\":\"\",\"score\":\"\"}");
		}
		RealUpdateObject update = new Gson().fromJson("{\"URL\":\"\",\"selected\":\"0\",\"items\":[" + rows + "]}", RealUpdateObject.class);
		((ClsZbd_BaseMatchActivity) a).onBeanResult(1, update, "0-1");
		assertTrue(TestHost.waitFor(() -> texts(page(a)).contains("客队0"), 5000));
		for (int i = 0; i < count; i++) {
			// Each generated home team name must be visible, proving no row is dropped when the
			// list is replaced.
			assertTrue(texts(page(a)).toString(), texts(page(a)).contains("主队" + i));
		}
	}

	@Test
	public void scoresFollowTheScoreSettingWhenTheScreenComesBack() throws Exception {
		ActivityController<ClsZbd_BaseMatchActivity> c = open();
		final Activity a = c.get();
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		// From the dates, UP goes to the previous day (pager item 0), whose finished match shows a
		// score.
		key(a, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(TestHost.waitFor(() -> texts(page(a)).contains("上海申花"), 10000));
		assertTrue(texts(page(a)).contains("2:1"));

		// Turning the setting off does nothing visible until the activity is paused and resumed,
		// when the score is redrawn as "--:--".
		SourceInfoSettings.getInstance().setShowSourceInfo(false);
		c.pause().resume();
		assertTrue(TestHost.waitFor(() -> !texts(page(a)).contains("2:1"), 5000));
		assertTrue(texts(page(a)).contains("--:--"));
	}

	@Test
	public void withoutADateMarkedTheFirstIsChosenAndTheDatesKeepTheFocus() throws Exception {
		TestHost.startServer();
		// Built without extras, so only the hand-fed date list below drives the screen.
		final Activity a = Robolectric.buildActivity(ClsZbd_BaseMatchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClsZbd_BaseMatchActivity.class)).setup().get();
		TagHeaderObject dates = new Gson().fromJson("{\"URL\":\"\",\"date\":[{\"time\":\"20250301\",\"week\":\"周六\",\"selected\":0},"
				+ "{\"time\":\"20250302\",\"week\":\"周日\",\"selected\":0}]}", TagHeaderObject.class);
		((ClsZbd_BaseMatchActivity) a).onBeanResult(1, dates, "0");
		assertTrue(TestHost.waitFor(() -> a.findViewById(R.id.tagListView).hasFocus(), 5000));
		assertEquals(0, ((NoScrollViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		assertTrue(texts(a.findViewById(R.id.mainFramout)).contains("03.01(周六)"));
	}

	@Test
	public void anEmptyDateListLeavesTheScreenUp() throws Exception {
		TestHost.startServer();
		final Activity a = Robolectric.buildActivity(ClsZbd_BaseMatchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClsZbd_BaseMatchActivity.class)).setup().get();
		((ClsZbd_BaseMatchActivity) a).onBeanResult(1, new Gson().fromJson("{\"URL\":\"\",\"date\":[]}", TagHeaderObject.class), "0");
		// An empty date list has no page to show; the test only requires that a later DOWN key
		// leaves the activity open.
		TestHost.settle(500);
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(!a.isFinishing());
	}

	/** "MM.dd(week)" of the day so many days from today. */
	static String label(int days, String week) {
		// Follows the clock of the machine running the test, so it matches what the screen derives
		// for the same day; 0 means today.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("MM.dd")) + "(" + week + ")";
	}

	/** The page the first pager under root shows. */
	static View page(View root) {
		NoScrollViewPager pager = pager(root);
		// Without a pager, or before it has an adapter, the whole root is returned so texts()
		// still sees everything.
		return pager == null || pager.getAdapter() == null ? root : pager.getCurrentPageFrame();
	}

	static View page(Activity a) {
		// Starting the search at vPager itself makes pager() return it on the first check.
		return page(a.findViewById(R.id.vPager));
	}

	static NoScrollViewPager pager(View v) {
		// Depth-first over children in order; the first pager found wins.
		if (v instanceof NoScrollViewPager) {
			return (NoScrollViewPager) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				NoScrollViewPager p = pager(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	static boolean focusIn(View v) {
		return v.findFocus() != null;
	}

	static void key(Activity a, int code) throws Exception {
		// Goes through the Activity's dispatch, so the screen's own key handling runs first; the
		// settle afterwards lets posted focus changes and loads finish.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		TestHost.settle(200);
	}

	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Only visible, non-empty TextViews count, so hidden pages and blank labels never satisfy
		// a contains() check.
		if (view.isShown() && view instanceof TextView && ((TextView) view).length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
