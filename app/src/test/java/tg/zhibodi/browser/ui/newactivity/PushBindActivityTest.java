/*
 * Tests the device binding screen PushBindActivity: after PushManager.register, the screen shows a
 * QR code, the device name and the bound members in linerlayout_right, and OK on a member unbinds
 * it after a confirm dialog. bound() fetches the server's binding list for PushInfo.channelId over
 * HTTP, so unbinding is checked by its effect on the server rather than on the views. The two
 * constants are member ids the server lists for this device; each test unbinds one and requires
 * the other to remain.
 */
package tg.zhibodi.browser.ui.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Scanner;

import tg.zhibodi.browser.GeTuiPush.PushInfo;
import tg.zhibodi.browser.GeTuiPush.PushManager;
import tg.zhibodi.browser.TestHost;
import tg.zhibodi.browser2.R;

@RunWith(RobolectricTestRunner.class)
public class PushBindActivityTest {
	private static final String XIAOMING = "o6_bmjrPTlm6_2sgVt7hMZOPfL2M";
	private static final String AHUA = "o6_bmasdasdsad6_2sgVt7hMZOPfL";

	/** Registers with the push service as the home screen does, then opens the screen as its callers do. */
	private static PushBindActivity open() throws Exception {
		TestHost.startServer();
		PushManager.register(Robolectric.buildActivity(Activity.class).create().get());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushBindActivity.class);
		intent.putExtra("title", "baidu");
		intent.putExtra("url", "11");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final PushBindActivity a = Robolectric.buildActivity(PushBindActivity.class, intent).setup().get();
		// The screen is ready once both members have views.
		assertTrue(TestHost.waitFor(() -> members(a).getChildCount() == 2, 10000));
		return a;
	}

	private static LinearLayout members(Activity a) {
		return (LinearLayout) a.findViewById(R.id.linerlayout_right);
	}

	private static void key(Activity a, int code) {
		// Unlike the other key helpers, no settle follows, so the dialog opened on OK is read
		// immediately.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The bindings that the stand-in server keeps for this device. */
	private static String bound() throws Exception {
		// The "\A" delimiter makes next() return the whole response body as one string.
		return new Scanner(new URL("http://wx.tvbrowser.example/Handlers/GetBindedDB.ashx?channel_id=" + PushInfo.channelId)
				.openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static void unbindFocused(PushBindActivity a) throws Exception {
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirm message is checked before the positive button sends the unbind.
		assertEquals("是否要解绑该成员？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void itShowsTheQrCodeAndMembersAndOkOnAMemberUnbindsIt() throws Exception {
		PushBindActivity a = open();
		assertEquals("设备名称：客厅电视", ((TextView) a.findViewById(R.id.textView6)).getText().toString());
		// The hint text carries the member count, 2 here.
		assertEquals("已经绑定2位成员，按菜单键解绑成员", ((TextView) a.findViewById(R.id.textView7)).getText().toString());
		// The QR view's width is the pushbind_QR_SIZE dimension in pixels.
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.pushbind_QR_SIZE), a.findViewById(R.id.imageView_QR).getLayoutParams().width);

		// MENU moves focus to the first member, as the hint says.
		key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(members(a).getChildAt(0).isFocused());
		unbindFocused(a);
		// The unbind completes on the server after the click, so the list is polled for up to 5 s.
		assertTrue(TestHost.waitFor(() -> !bound().contains(XIAOMING), 5000));
		assertTrue(bound().contains(AHUA));
	}

	@Test
	public void rightMovesToTheNextMemberAndOnlyThatOneIsUnbound() throws Exception {
		PushBindActivity a = open();
		// A digit key is sent first; RIGHT then has to leave focus on the second member only.
		key(a, KeyEvent.KEYCODE_1);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(members(a).getChildAt(1).isFocused());
		assertFalse(members(a).getChildAt(0).isFocused());
		unbindFocused(a);
		assertTrue(TestHost.waitFor(() -> !bound().contains(AHUA), 5000));
		assertTrue(bound().contains(XIAOMING));
	}
}
