/*
 * Checks the start-up of the application that Robolectric creates from the manifest: it is the
 * BrowserApp singleton, ApiConfig holds its data and update endpoints, and Fresco's image pipeline
 * is initialized.
 */
package tg.zhibodi.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.open.tv_widget.crypto.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserAppTest {
	@Test
	public void theHostStartsTheAppWithItsServerUrlsAndImagePipeline() {
		BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();
		assertSame(app, BrowserApp.getInstance());
		// Both endpoints end in "?", ready for query parameters to be appended.
		assertEquals("http://api.tvlive.example/u2/getdata.ashx?", ApiConfig.getInstance().dataUrl);
		assertEquals("http://api.tvlive.example/u2/update.ashx?", ApiConfig.getInstance().updateUrl);
		assertTrue(Fresco.hasBeenInitialized());
	}
}
