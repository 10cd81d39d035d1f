/*
 * Checks that two quick calls to FocusIndicator.playClickEffect, the second while the first is
 * still animating, leave the view at full scale on both axes once 500 ms have passed.
 */
package com.open.tv_widget3.baseinterface;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tg.zhibodi.browser.TestHost;

@RunWith(RobolectricTestRunner.class)
public class FocusIndicatorTest {

	@Test
	public void aSecondPressDuringTheSpringBackStillEndsAtFullSize() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FocusIndicator indicator = new FocusIndicator(activity);
		activity.setContentView(indicator);
		indicator.playClickEffect(0);
		indicator.playClickEffect(0);
		// Half a second must cover both effects; the 0.001 tolerance absorbs float rounding.
		TestHost.settle(500);
		assertEquals(1f, indicator.getScaleX(), 0.001f);
		assertEquals(1f, indicator.getScaleY(), 0.001f);
	}
}
