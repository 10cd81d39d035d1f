/*
 * Tests the programme detail screen Cls_Zbb_MatchInfoActivity, with its header, month tabs on the
 * left and episode list on the right, and what OK on an episode starts: Cls_Zbb_Plat2Activity for
 * programme episodes, Cls_zbb_PlatActivity for an album of matches. It also covers
 * Cls_Zbb_Plat2Activity itself, built from the intent OpenPlatInfo.launchVideoList creates. The
 * public texts and key helpers are shared with PlatformPickerTest. open() accepts the id as
 * Integer or String and puts it in the intent as that type.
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
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;

/** The programme detail (Cls_Zbb_MatchInfoActivity) as the video column opens it, and what OK on an episode opens. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeDetailTest {
	@Before
	public void server() {
		TestHost.startServer();
	}

	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Unlike MatchScheduleTest.texts, empty TextViews are included; order is depth-first, so
		// list rows appear in view order.
		if (view.isShown() && view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** A key as the device sends it: to the focused view, then, when no one takes an arrow, a move of the focus. */
	public static void key(Activity activity, int keyCode) throws Exception {
		// Focus is taken before the key goes down, so any fallback move starts from the view that
		// had the key.
		View focus = activity.getWindow().getDecorView().findFocus();
		// Arrow keys map to focus directions; any other key maps to 0, which skips the fallback
		// move.
		int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				? View.FOCUS_RIGHT : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
		// The fallback applies only when no handler consumed the key, so screens that move focus
		// themselves are not moved twice.
		if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) && direction != 0 && focus.focusSearch(direction) != null) {
			focus.focusSearch(direction).requestFocus(direction);
		}
		// Settling between down and up lets work posted on key down finish before the up event, as
		// with a held-then-released remote key.
		TestHost.settle(100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		TestHost.settle(200);
	}

	private Activity open(Object id, final String group) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Cls_Zbb_MatchInfoActivity.class);
		// The instanceof check selects the putExtra overload, so the screen receives an int or a
		// String extra as the test chooses.
		if (id instanceof Integer) {
			intent.putExtra("id", (Integer) id);
		} else {
			intent.putExtra("id", (String) id);
		}
		final Activity detail = Robolectric.buildActivity(Cls_Zbb_MatchInfoActivity.class, intent).setup().get();
		// The group label only appears once the programme has loaded, so it marks a ready screen.
		assertTrue(TestHost.waitFor(() -> texts(detail.getWindow().getDecorView()).contains(group), 10000));
		return detail;
	}

	@Test
	public void theDetailShowsTheProgrammeAndOkOnAnEpisodeOpensTheItemPage() throws Exception {
		Activity detail = open(501, "本月");
		List<String> shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("天下足球", "第622期", "主持人：张路、刘建宏",
				"平台：CCTV5", "介绍：一档以欧洲足球为主的周播专题节目，回顾一周赛事，讲述球星故事。", "本月", "上月",
				"第622期        欧洲杯前瞻", "第621期        绿茵传奇")));

		// Focus starts on the months, so DOWN turns to the previous month, whose episodes begin
		// with 620.
		key(detail, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(texts(detail.getWindow().getDecorView()).toString(),
				texts(detail.getWindow().getDecorView()).contains("第620期        赛季回顾（下）"));
		// RIGHT enters that month's list on 620, DOWN moves to 619, and OK opens it.
		key(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(detail, KeyEvent.KEYCODE_DPAD_DOWN);
		key(detail, KeyEvent.KEYCODE_DPAD_CENTER);

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Cls_Zbb_Plat2Activity.class.getName(), next.getComponent().getClassName());
		// The "openplatinfo" extra is a list whose first entry is the chosen episode; its site
		// field holds the episode number, "619".
		assertEquals(1, next.getIntExtra("type", 0));
		OpenPlatInfo.VideoInfo item = ((ArrayList<OpenPlatInfo.VideoInfo>) next.getSerializableExtra("openplatinfo")).get(0);
		assertEquals("赛季回顾（上）", item.title);
		assertEquals("619", item.site);
		assertEquals("cctv5", item.imageUrl);
		assertEquals("http://cdn1.tvbrowser.example/img/plat/cctv5.png", item.duration);
		assertEquals("http://cdn1.tvbrowser.example/vod/50104.m3u8", item.url);
	}

	@Test
	public void backOnTheMonthsUpAndDownStillTurnTheMonthPage() throws Exception {
		Activity detail = open(501, "本月");
		// Leaving the list with LEFT must hand the months their up/down paging again: DOWN then UP
		// returns to this month, and RIGHT enters its first episode, 622.
		key(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(detail, KeyEvent.KEYCODE_DPAD_LEFT);
		key(detail, KeyEvent.KEYCODE_DPAD_DOWN);
		key(detail, KeyEvent.KEYCODE_DPAD_UP);
		key(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(detail, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		OpenPlatInfo.VideoInfo item = ((ArrayList<OpenPlatInfo.VideoInfo>) next.getSerializableExtra("openplatinfo")).get(0);
		assertEquals("欧洲杯前瞻", item.title);
	}

	@Test
	public void theDetailRecreatedWhileLoadingShowsTheProgrammeOnceItArrives() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Cls_Zbb_MatchInfoActivity.class).putExtra("id", 501);
		// Recreating before start means the programme must reach the second instance, or the wait
		// below times out.
		final Activity detail = Robolectric.buildActivity(Cls_Zbb_MatchInfoActivity.class, intent).create().recreate()
				.start().resume().visible().get();
		assertTrue(TestHost.waitFor(() -> texts(detail.getWindow().getDecorView()).contains("第622期        欧洲杯前瞻"), 10000));
	}

	@Test
	public void anAlbumOfMatchesOpensThePickerForTheEpisodesMatch() throws Exception {
		// A String id marks an album of matches; its episodes open the picker for their match
		// (1002) instead of the item page.
		Activity detail = open("503", "第16轮");
		key(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(detail, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Cls_zbb_PlatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1002, ((OpenPlatInfo) next.getSerializableExtra("openplatinfo")).getIndex());
	}

	@Test
	public void oneOkOnAnEpisodeStartsOneScreen() throws Exception {
		Activity detail = open(501, "本月");
		key(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(detail, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Cls_Zbb_Plat2Activity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// A second null read shows that the key's down and up together start only one screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void theItemPageShowsTheEpisodeAndOkPlaysIt() throws Exception {
		OpenPlatInfo.VideoInfo item = new OpenPlatInfo.VideoInfo();
		item.title = "欧洲杯前瞻";
		item.url = "http://cdn1.tvbrowser.example/vod/50101.m3u8";
		item.imageUrl = "cctv5";
		item.site = "622";
		item.duration = "http://cdn1.tvbrowser.example/img/plat/cctv5.png";
		Activity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Builds the item page from the intent launchVideoList creates, with a single hand-made
		// episode.
		new OpenPlatInfo().launchVideoList((BaseActivity) caller, new ArrayList<OpenPlatInfo.VideoInfo>(java.util.Arrays.asList(item)));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(Cls_Zbb_Plat2Activity.class, intent).setup().get();
		// The page shows the title and the site value formatted as "第622期".
		assertTrue(texts(page.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("欧洲杯前瞻", "第622期")));

		page.findViewById(tg.zhibodi.browser2.R.id.itemone).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(item.url, ((tg.zhibodi.browser.data.video.VideoInfo) next.getSerializableExtra("VideoInfo")).getUrl());
		// Playing the episode also finishes the item page.
		assertTrue(page.isFinishing());
	}
}
