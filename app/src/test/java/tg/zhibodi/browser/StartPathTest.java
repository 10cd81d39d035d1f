/*
 * Follows the app's start from the launcher entry to the home screen. The launcher activity is
 * found through the package manager and run until it starts ClsZbd_Main2Activity with an update
 * key. That screen is then run until its visible texts include the fixed category labels and it
 * shows at least eleven focusable image tiles. The server that TestHost starts is running before
 * either screen is built.
 */
package tg.zhibodi.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tg.zhibodi.browser.ui.newactivity.ClsZbd_Main2Activity;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	@Test
	public void theLauncherOpensTheHomeScreenWithTheServersTilesAndCategories() throws Exception {
		TestHost.startServer();
		BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();
		// The launcher is looked up rather than named, so the test follows whichever activity the
		// manifest marks MAIN/LAUNCHER; the first match is used.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		Intent launch = new Intent(main).setClassName(app, launchers.get(0).activityInfo.name);
		Robolectric.buildActivity(Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup();

		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the intent is kept in the
		// one-element array when the condition first sees it. The splash gets up to 15 seconds of
		// looper and thread time.
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 15000));
		assertEquals(ClsZbd_Main2Activity.class.getName(), next[0].getComponent().getClassName());
		assertNotNull(next[0].getStringExtra("updateKey"));

		final Activity home = Robolectric.buildActivity(ClsZbd_Main2Activity.class, next[0]).setup().get();
		final List<String> expected = Arrays.asList("中超", "英超", "NBA", "全部赛事", "热门赛事", "节目", "搜索", "更多");
		// The labels can appear after setup, so they are polled, not checked once.
		assertTrue(TestHost.waitFor(() -> texts(home.getWindow().getDecorView()).containsAll(expected), 15000));
		assertTrue(tiles(home.getWindow().getDecorView()) >= 11);
	}

	/**
	 * Depth-first walk that collects the text of every shown TextView, subclasses included, in
	 * view-tree order. Hidden views add no text.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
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

	private static int tiles(View view) {
		// A tile is a shown, focusable SimpleDraweeView and counts as 1; counts are summed over
		// the whole tree.
		int n = view instanceof SimpleDraweeView && view.isFocusable() && view.isShown() ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				n += tiles(((ViewGroup) view).getChildAt(i));
			}
		}
		return n;
	}
}
