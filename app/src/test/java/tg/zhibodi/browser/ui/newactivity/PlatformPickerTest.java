/*
 * Checks the platform picker Cls_zbb_PlatActivity, which lays out one tile per playable source
 * under tianjiaDianshiResLayout and starts a player or web page for the chosen tile. open() builds
 * a caller BaseActivity, lets OpenPlatInfo.launch create the intent and builds the picker from
 * exactly that intent, so the launch extras are covered too. answered() then hands the picker a
 * hand-built reply through onBeanResult, so tile layout can be checked per match state. Keys and
 * texts come from ProgrammeDetailTest, and touchTile picks a tile by a touch on its bjimg view.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VideoInfoObject;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser2.R;

/** The platform picker (Cls_zbb_PlatActivity) opened by OpenPlatInfo.launch, as a match row's OK does. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPickerTest {
	/**
	 * Each test starts the test host so the picker's own load has something to answer.
	 */
	@Before
	public void server() {
		TestHost.startServer();
	}

	public static Activity open(final int matchId) throws Exception {
		Activity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
		new OpenPlatInfo().launch((BaseActivity) caller, "中超", 1, matchId, null);
		// The launch is recorded on the application shadow, not the caller's, so it is read from
		// there.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(Cls_zbb_PlatActivity.class, intent).setup().get();
	}

	@Test
	public void thePickerShowsATilePerPlatformAndOkPlaysTheFocusedOne() throws Exception {
		final Activity picker = open(1002);
		// Waits for the label of the last kind of tile, the web tile, before checking the others.
		assertTrue(TestHost.waitFor(() -> ProgrammeDetailTest.texts(picker.getWindow().getDecorView()).contains("网页直播"), 10000));
		List<String> shown = ProgrammeDetailTest.texts(picker.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("中超第16轮 山东泰山VS成都蓉城",
				"高清直播", "免费", "网页直播", "付费")));
		TestHost.settle(600); // keys play a tile only half a second after the tiles are laid out

		// The first tile holds focus on start, and OK plays its stream in SystemPlayer.
		ProgrammeDetailTest.key(picker, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SystemPlayer.class.getName(), next.getComponent().getClassName());
		VideoInfo video = (VideoInfo) next.getSerializableExtra("VideoInfo");
		assertEquals("http://cdn1.tvbrowser.example/vod/cctv5-1002-full.m3u8", video.getUrl());

		// RIGHT moves to the web tile; it opens a HomeActivity-named screen with the page URL and
		// a MediaList whose current index is 2.
		ProgrammeDetailTest.key(picker, KeyEvent.KEYCODE_DPAD_RIGHT);
		ProgrammeDetailTest.key(picker, KeyEvent.KEYCODE_DPAD_CENTER);
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().startsWith(HomeActivity.class.getName()));
		assertEquals("http://www.tvbrowser.example/site/qq-1002.html", next.getStringExtra("url"));
		assertEquals(2, ((MediaList) next.getSerializableExtra("VideoListInfo")).getCurrentIndex());
	}

	private static String source(int id, String plat, String note, String full, String highlights) {
		// Builds one source entry: its name is plat plus id, res repeats plat, url_r carries the
		// full-match link and url_h the highlights link; passing "" leaves that link empty.
		return "{\"id\":" + id + ",\"name\":\"" + plat + id + "\",\"plat\":\"" + plat + "\",\"res\":\"" + plat
				+ "\",\"isfull\":1,\"url\":\"\",\"url_r\":\"" + full + "\",\"url_h\":\"" + highlights
				+ "\",\"comment\":\"c\",\"note\":\"" + note + "\"}";
	}

	/** A picker given the server's answer: state and sources. */
	private static Cls_zbb_PlatActivity answered(int state, String... sources) throws Exception {
		// The match id differs per state, and the reply passed next fixes the state and sources
		// the picker lays out.
		Cls_zbb_PlatActivity picker = (Cls_zbb_PlatActivity) open(90000 + state);
		String json = "{\"state\":" + state + ",\"platIcon\":\"http://cdn1.tvbrowser.example/img/plat\",\"showname\":\"m\",\"video\":["
				+ String.join(",", sources) + "]}";
		picker.onBeanResult(1, new Gson().fromJson(json, VideoInfoObject.class), null);
		return picker;
	}

	private static ViewGroup tiles(Activity picker) {
		return (ViewGroup) picker.findViewById(R.id.tianjiaDianshiResLayout);
	}

	private static String touchTile(Activity picker, int index) {
		View tile = tiles(picker).getChildAt(index).findViewById(R.id.bjimg);
		// A single ACTION_UP at the origin is enough for a tile to start playback.
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chosen tile is identified by the URL of the VideoInfo it starts.
		return ((VideoInfo) next.getSerializableExtra("VideoInfo")).getUrl();
	}

	@Test
	public void aReplayGetsAHighlightsAndAFullMatchTileForEachPlatform() throws Exception {
		// State 3 is a replay: each platform gets a highlights tile then a full-match tile, so two
		// platforms give four, and index 2 is the second platform's highlights.
		Activity picker = answered(3, source(1, "cctv5", "免费", "f1.m3u8", "h1.m3u8"), source(2, "pptv", "免费", "f2.m3u8", "h2.m3u8"));
		assertEquals(4, tiles(picker).getChildCount());
		List<String> shown = ProgrammeDetailTest.texts(picker.findViewById(R.id.zbbtoastbj));
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("正在回放 ", "[集锦]", "[全场]")));
		assertEquals("h2.m3u8", touchTile(picker, 2));
		assertEquals("f2.m3u8", touchTile(picker, 3));
	}

	@Test
	public void aReplayWithoutHighlightsStillGetsItsFullMatchTileAndTheOtherPlatforms() throws Exception {
		String fullOnly = "{\"id\":1,\"name\":\"cctv51\",\"plat\":\"cctv5\",\"res\":\"cctv5\",\"isfull\":1,\"url\":\"\","
				+ "\"url_r\":\"f1.m3u8\",\"comment\":\"c\",\"note\":\"免费\"}";
		Activity picker = answered(3, fullOnly, source(2, "pptv", "免费", "f2.m3u8", "h2.m3u8"));
		// The first platform lacks url_h, so it keeps only its full-match tile: 1 + 2 = 3 tiles,
		// with the second platform's highlights at index 1.
		assertEquals(3, tiles(picker).getChildCount());
		assertEquals("f1.m3u8", touchTile(picker, 0));
		assertEquals("h2.m3u8", touchTile(picker, 1));
	}

	@Test
	public void oneLivePlatformWithSeveralEntriesGetsATilePerPlayableEntry() throws Exception {
		// State 1 is live with one platform: the first entry has no link and gets no tile, leaving
		// two.
		Activity picker = answered(1, source(1, "pptv", "会员专享", "", ""), source(2, "pptv", "会员专享", "f2.m3u8", ""),
				source(3, "pptv", "免费", "f3.m3u8", ""));
		assertEquals(2, tiles(picker).getChildCount());
		assertEquals("f2.m3u8", touchTile(picker, 0));
		assertEquals("f3.m3u8", touchTile(picker, 1));
		// The tile frame follows the note: the members-only entry gets the huiyuan frame, the free
		// one the normal frame.
		assertEquals(R.drawable.zbb_plat_kuang_huiyuan, shadowOf(tiles(picker).getChildAt(0).findViewById(R.id.bjimg).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.zbb_plat_kuang_normal, shadowOf(tiles(picker).getChildAt(1).findViewById(R.id.bjimg).getBackground()).getCreatedFromResId());
	}

	@Test
	public void noReplayAndNoSourcesShowOnlyTheirText() throws Exception {
		// State 2 shows no tiles even though the source has both links, only the no-replay text.
		Activity over = answered(2, source(1, "pptv", "免费", "f1.m3u8", "h1.m3u8"));
		assertEquals(0, tiles(over).getChildCount());
		assertEquals("暂无回看 ", ((TextView) over.findViewById(R.id.zbbtoasttext)).getText().toString());
		// State 0 with no sources shows its own message; both texts are compared exactly, trailing
		// space included.
		Activity none = answered(0);
		assertEquals(0, tiles(none).getChildCount());
		assertEquals("暂无比赛源", ((TextView) none.findViewById(R.id.zbbtoasttext)).getText().toString());
	}
}
