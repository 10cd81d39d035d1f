package tg.zhibodi.browser;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: a device gives every app a native library folder, which
 * Robolectric leaves empty, so SoLoader is put in test mode before the app initializes Fresco.
 */
public class TestBrowserApp extends BrowserApp {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
