/*
 * Drives ClsZbd_MoreActivity in two ways. Either it is started with activitytype "2" and loads its
 * list from the TestHost server, or it is built without an intent and given a MoreMatchInfoObject
 * through onBeanResult. It reuses the helpers from CategoryVodTabsTest, and overlay reads the name
 * in the page indicator, which follows the focused cell. The tests cover opening a cell by its
 * activitytype, paging, a null list entry and an empty list.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tg.zhibodi.browser.ui.newactivity.CategoryVodTabsTest.focus;
import static tg.zhibodi.browser.ui.newactivity.CategoryVodTabsTest.next;
import static tg.zhibodi.browser.ui.newactivity.CategoryVodTabsTest.press;
import static tg.zhibodi.browser.ui.newactivity.CategoryVodTabsTest.texts;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.open.tv_widget3.compoment.TVPageGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreMatchInfoObject;
import tg.zhibodi.browser2.R;

/** The "更多" grid, started as the home grid's 更多 cell starts it, or fed its answer where the server has no such list. */
@RunWith(RobolectricTestRunner.class)
public class ClsZbd_MoreActivityTest {

	static ClsZbd_MoreActivity open() throws Exception {
		TestHost.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsZbd_MoreActivity.class).putExtra("activitytype", "2");
		// The screen is returned only once shown has seen focus and the indicator.
		return shown(Robolectric.buildActivity(ClsZbd_MoreActivity.class, intent).setup().get());
	}

	/** Waits until the focus overlay stands over a cell. */
	static ClsZbd_MoreActivity shown(final ClsZbd_MoreActivity a) throws Exception {
		// The indicator appears only after a cell has focus and been laid out, so the wait checks
		// both.
		assertTrue(TestHost.waitFor(() -> focus(a) != null
				&& ((TVPageGridView) a.findViewById(R.id.mainTVPageGridView)).pageIndicator.isShown(), 15000));
		return a;
	}

	static String overlay(ClsZbd_MoreActivity a) {
		TVPageGridView grid = (TVPageGridView) a.findViewById(R.id.mainTVPageGridView);
		// The overlay's text is the focused cell's name, read from its info view.
		return ((TextView) grid.pageIndicator.findViewById(R.id.info)).getText().toString();
	}

	/** Feeds the screen the answer of a "type=2" request with count items of activitytype 8 (data1 = the index). */
	static ClsZbd_MoreActivity fed(int count) throws Exception {
		StringBuilder json = new StringBuilder("{\"URL\":\"http://cdn1.tvbrowser.example/img/home/\",\"items\":[");
		for (int i = 0; i < count; i++) {
			json.append(i > 0 ? "," : "").append("{\"name\":\"栏目" + i + "\",\"img\":\"" + i + ".png\",\"img_up\":\"" + i
					+ "_up.png\",\"activitytype\":8,\"data1\":\"" + i + "\"}");
		}
		ClsZbd_MoreActivity a = Robolectric.buildActivity(ClsZbd_MoreActivity.class).setup().get();
		// The 1 given as the last argument matches the "type=2" answer that a started screen would
		// request.
		a.onBeanResult(1, new Gson().fromJson(json.append("]}").toString(), MoreMatchInfoObject.class), 1);
		return a;
	}

	@Test
	public void theMoreGridShowsTheCategoriesAndOkOpensTheFocusedOne() throws Exception {
		ClsZbd_MoreActivity a = open();
		assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("中超", "英超", "NBA", "中超视频", "意见反馈")));
		assertEquals("中超", overlay(a));
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("英超", overlay(a));
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent match = next();
		assertEquals(ClsZbd_NewMatchActivity.class.getName(), match.getComponent().getClassName());
		assertEquals("2", match.getStringExtra("cateid"));
		// Opening the second cell sets "focusinedex" to "1".
		assertEquals("1", match.getStringExtra("focusinedex"));
	}

	@Test
	public void okOpensByActivitytypeAsTheHomeGridDoes() throws Exception {
		ClsZbd_MoreActivity a = open();
		// Three RIGHT presses reach cell 3. Each later RIGHT plus OK opens the next cell along the
		// row.
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent column = next();
		assertEquals(Arrays.asList("1", "15", "51", "2"), Arrays.asList(column.getStringExtra("cateid"),
				column.getStringExtra("fristid"), column.getStringExtra("secondid"), column.getStringExtra("focusinedex")));
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("请升级后，使用该功能！！！", ShadowToast.getTextOfLatestToast());
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent detail = next();
		assertEquals(Cls_Zbb_MatchInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("id"));
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("http://www.tvbrowser.example/t/linkhelp.html", next().getStringExtra("url"));
	}

	@Test
	public void pagesOfEightByFourTurnAtTheBottomAndTopRowsAndTheOverlayFollows() throws Exception {
		// 40 cells make two pages. The trace 1 + 8 × 3 = 25 after RIGHT and three DOWN presses
		// shows rows of 8; page 0 holds 4 rows, so its bottom row is cells 24..31.
		ClsZbd_MoreActivity a = shown(fed(40));
		TVPageGridView grid = (TVPageGridView) a.findViewById(R.id.mainTVPageGridView);
		assertEquals("栏目0", overlay(a));
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, grid.getCurrentPage());
		assertEquals("栏目25", overlay(a));
		// DOWN on the bottom row turns to page 1 and lands 8 cells further on, at 33. UP from
		// there goes back to 25 on page 0.
		press(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, grid.getCurrentPage());
		assertEquals("栏目33", overlay(a));
		press(a, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, grid.getCurrentPage());
		assertEquals("栏目25", overlay(a));
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		// activitytype 8 starts a screen whose "id" is the cell's data1, here "25".
		assertEquals("25", next().getStringExtra("id"));
	}

	@Test
	public void aNullEntryInTheListIsLeftOutAndOkOpensTheCellAfterIt() throws Exception {
		ClsZbd_MoreActivity a = Robolectric.buildActivity(ClsZbd_MoreActivity.class).setup().get();
		// The null between the two entries is skipped, so cell 1 shows "栏目2" and opens id "2".
		a.onBeanResult(1, new Gson().fromJson("{\"URL\":\"http://cdn1.tvbrowser.example/img/home/\",\"items\":["
				+ "{\"name\":\"栏目0\",\"img\":\"0.png\",\"img_up\":\"0_up.png\",\"activitytype\":8,\"data1\":\"0\"},null,"
				+ "{\"name\":\"栏目2\",\"img\":\"2.png\",\"img_up\":\"2_up.png\",\"activitytype\":8,\"data1\":\"2\"}]}",
				MoreMatchInfoObject.class), 1);
		shown(a);
		press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("栏目2", overlay(a));
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("2", next().getStringExtra("id"));
	}

	@Test
	public void anEmptyListLeavesAnEmptyScreen() throws Exception {
		ClsZbd_MoreActivity a = fed(0);
		TestHost.settle(1000);
		// With no items, no cell can take focus.
		assertFalse(((TVPageGridView) a.findViewById(R.id.mainTVPageGridView)).hasFocusable());
	}
}
