/*
 * Tests the search screen SearchExtentActivity: a letter keyboard driven by D-pad, an editable
 * field, hot words and tips, a paged result list and what opening a result starts. press and texts
 * come from TvRemote. total() reads the overall result count from the "全部(n)" tab, so paging can
 * be checked against the loaded row count. DataRequests.loadSearchOpen is called directly to check
 * how a result's open reply is handled.
 */
package tg.zhibodi.browser.ui.newactivity;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tg.zhibodi.browser.ui.newactivity.TvRemote.press;
import static tg.zhibodi.browser.ui.newactivity.TvRemote.texts;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class SearchExtentActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		TestHost.startServer();
	}

	private SearchExtentActivity open(Intent intent) {
		return Robolectric.buildActivity(SearchExtentActivity.class, intent).setup().get();
	}

	/** Opened as the category grid opens it (no extras), with the hot words and tips of type 11. */
	private SearchExtentActivity openPlain() throws Exception {
		// No extras, as the category grid opens it; readiness means the hot words and a tip
		// containing "zc" are shown.
		final SearchExtentActivity search = open(new Intent(app, SearchExtentActivity.class));
		assertTrue(TestHost.waitFor(() -> texts(search).contains("中超")
				&& ((TextView) search.findViewById(R.id.tips_content)).getText().toString().contains("zc"), 10000));
		return search;
	}

	private static int total(SearchExtentActivity search) {
		for (String t : texts(search)) {
			if (t.startsWith("全部(")) {
				// Strips "全部(" and the closing bracket: "全部(2)" gives 2; -1 means the tab is not
				// shown.
				return Integer.parseInt(t.substring(3, t.length() - 1));
			}
		}
		return -1;
	}

	@Test
	public void lettersTypedOnTheKeyboardSearchAndOkOnAResultOpensIt() throws Exception {
		final SearchExtentActivity search = openPlain();
		final ListView results = search.findViewById(R.id.listview);
		// A is selected: down to Z, OK; up to B, right to C, OK
		press(search, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		press(search, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		// The typed letters "ZC" give two results, one programme and one match, as the tab counts
		// confirm.
		assertTrue(TestHost.waitFor(() -> total(search) == 2 && results.getCount() == 2, 10000));
		assertEquals("ZC", ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());
		assertTrue(texts(search).containsAll(Arrays.asList("中超", "PP体育 中超集锦", "节目(1)", "赛事(1)")));

		// out of the keyboard to the hot words, down to the results, OK on the first
		press(search, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		press(search, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		final Intent[] next = new Intent[1];
		// The open request is answered asynchronously, so the intent is polled and kept in a
		// one-element array the lambda can set.
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(Cls_Zbb_MatchInfoActivity.class.getName(), next[0].getComponent().getClassName());
		// Opening the match result starts the detail screen with "503" as a String extra, the
		// album id ProgrammeDetailTest also uses.
		assertEquals("503", next[0].getStringExtra("id"));
	}

	@Test
	public void downOnTheLastRowLoadsTheNextPageUntilTheLastOneAndEachNewSearchPagesAgain() throws Exception {
		final SearchExtentActivity search = openPlain();
		final ListView results = search.findViewById(R.id.listview);
		EditText typed = search.findViewById(R.id.search_edittext_canedit);
		// The second query checks that paging starts over for a new search rather than continuing
		// the old one.
		for (String keys : new String[]{"s", "v"}) {
			typed.setText(keys);
			// A new search first loads 10 rows, and a total above 10 guarantees at least one more
			// page.
			assertTrue(TestHost.waitFor(() -> results.getCount() == 10 && total(search) > 10, 10000));
			final int total = total(search);
			results.requestFocus();
			// each DOWN moves down a row, or on the last loaded row asks for the next page
			for (int presses = 0; results.getSelectedItemPosition() < total - 1 && presses <= total; presses++) {
				final int row = results.getSelectedItemPosition();
				final int count = results.getCount();
				press(search, KEYCODE_DPAD_DOWN);
				assertTrue(TestHost.waitFor(() -> results.getSelectedItemPosition() > row || results.getCount() > count, 5000));
			}
			// Every row is loaded once the last one is selected.
			assertEquals(total, results.getCount());
			press(search, KEYCODE_DPAD_DOWN);
			// DOWN on the last row of the last page keeps the selection and the focus in the list.
			assertEquals(total - 1, results.getSelectedItemPosition());
			assertTrue(results.hasFocus());
		}
	}

	@Test
	public void anOpenedResultOpensWhatTheServerNamesOrShowsItsMessage() throws Exception {
		SearchExtentActivity search = openPlain();
		// A result the server reports as offline only shows its message and starts nothing.
		DataRequests.loadSearchOpen(search, "gone", "4");
		assertTrue(TestHost.waitFor(() -> "该内容已下线".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(shadowOf(app).getNextStartedActivity());

		DataRequests.loadSearchOpen(search, "m1001", "4");
		final Intent[] next = new Intent[1];
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(Cls_zbb_PlatActivity.class.getName(), next[0].getComponent().getClassName());
		// A match result opens the platform picker for match 1001.
		assertEquals(1001, ((OpenPlatInfo) next[0].getSerializableExtra("openplatinfo")).index);
	}

	@Test
	public void aKeywordFromTheCallerThatFindsNothingGoesToTheWebSearch() throws Exception {
		// A "content" extra runs the search on open; "zc" finds two rows, so nothing else starts.
		final SearchExtentActivity found = open(new Intent(app, SearchExtentActivity.class).putExtra("content", "zc"));
		assertTrue(TestHost.waitFor(() -> ((ListView) found.findViewById(R.id.listview)).getCount() == 2, 10000));
		assertNull(shadowOf(app).getNextStartedActivity());

		open(new Intent(app, SearchExtentActivity.class).putExtra("content", "zzz"));
		final Intent[] next = new Intent[1];
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		// A keyword with no results sends the user to a web search with the keyword as the wd
		// parameter.
		assertEquals("http://www.baidu.com/s?wd=zzz", next[0].getStringExtra("url"));
	}

	@Test
	public void theInputMethodButtonOpensTheEditableFieldAndTheFeedbackButtonTheFeedbackScreen() throws Exception {
		SearchExtentActivity search = openPlain();
		// The input-method button swaps the read-only field for the editable one and gives it
		// focus.
		search.findViewById(R.id.shurufa).performClick();
		EditText typed = search.findViewById(R.id.search_edittext_canedit);
		assertTrue(typed.isShown() && typed.hasFocus());
		assertFalse(search.findViewById(R.id.search_edittext).isShown());

		search.findViewById(R.id.feedback).performClick();
		assertEquals(ClsZbd_FeedbaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
