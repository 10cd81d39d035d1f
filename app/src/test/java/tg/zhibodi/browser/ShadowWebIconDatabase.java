package tg.zhibodi.browser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: a device's WebView provider hands out a web icon database (a no-op one since
 * API 18); Robolectric has no WebView provider, so this gives the same no-op database.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
	private static final WebIconDatabase NONE = new WebIconDatabase() {
		public void open(String path) {
		}

		public void close() {
		}

		public void removeAllIcons() {
		}

		public void requestIconForPageUrl(String url, IconListener listener) {
		}

		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
		}

		public void retainIconForPageUrl(String url) {
		}

		public void releaseIconForPageUrl(String url) {
		}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return NONE;
	}
}
