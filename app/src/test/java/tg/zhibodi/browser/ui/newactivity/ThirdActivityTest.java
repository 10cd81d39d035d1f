/*
 * Checks ThirdActivity, the activity the system resolves for the app's link scheme, by following
 * links as another app would. After each link the tests poll what it starts and what the server
 * logs. Before each test the server and StandInLog start, and after it the log stops. follow also
 * asserts the manifest resolution and the export flag before building the activity.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Search;
import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class ThirdActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		TestHost.startServer();
		StandInLog.start();
	}

	@After
	public void done() {
		StandInLog.stop();
	}

	/** Another app opens the link: the system finds the exported activity by the link's scheme. */
	private void follow(String tokens) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("zhibodi://" + tokens));
		ActivityInfo target = app.getPackageManager().resolveActivity(view, 0).activityInfo;
		assertEquals(ThirdActivity.class.getName(), target.name);
		assertTrue(target.exported);
		Robolectric.buildActivity(ThirdActivity.class, view.setClassName(app, target.name)).setup();
	}

	/**
	 * A content token is the R.string.contentid prefix followed by the id as Search.encode encodes
	 * it.
	 */
	private String contentId(String id) {
		return app.getString(R.string.contentid) + Search.encode(id);
	}

	private Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		return next[0];
	}

	@Test
	public void aLinkOpensWhatItsContentNamesAndSendsTheOpenRecord() throws Exception {
		// Content id p501 opens the match-info screen with id 501, the leading letter dropped. The
		// server must then log an open record of type 1 with an empty opentype.
		follow(contentId("p501"));
		Intent opened = next();
		assertEquals(Cls_Zbb_MatchInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("501", opened.getStringExtra("id"));
		assertTrue(TestHost.waitFor(() -> StandInLog.text().contains("type=1 opentype= id=p501"), 10000));
	}

	@Test
	public void thePlatformTokenOpensThePickerAtTheContentAndOtherTokensAreLeft() throws Exception {
		// the flag's key is 9 characters after "op" or 5 after "ps"
		for (String flag : new String[]{"openplat=1", "psid=1"}) {
			// Tokens are split on ;; and unknown ones, such as the two d-prefixed tokens, are
			// passed over. Either flag form opens the platform picker at index 3 with plat id 1
			// and logs opentype 1.
			follow("dxxxx=ab;;" + flag + ";;dyyyy=8;;" + contentId("3"));
			Intent opened = next();
			assertEquals(Cls_zbb_PlatActivity.class.getName(), opened.getComponent().getClassName());
			OpenPlatInfo info = (OpenPlatInfo) opened.getSerializableExtra("openplatinfo");
			assertEquals(3, info.index);
			assertEquals(1, info.platId);
			assertTrue(TestHost.waitFor(() -> StandInLog.text().contains("type=1 opentype=1 id=3"), 10000));
		}

		// A content id the server no longer has gives a toast saying the content is offline and
		// starts no activity.
		follow(contentId("gone"));
		assertTrue(TestHost.waitFor(() -> "该内容已下线".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
