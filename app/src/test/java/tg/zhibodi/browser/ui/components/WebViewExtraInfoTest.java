/*
 * Checks WebViewExtraInfo's static video-URL test against lists of accepted and rejected
 * addresses. It also checks how FormatVideoInfo fills buckets of URLs keyed by id from the JSON
 * that a page script sends.
 */
package tg.zhibodi.browser.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewExtraInfoTest {
	@Test
	public void videoUrlsAreStreamsAndMediaFilesButNotAdsOrPageParameters() {
		for (String url : new String[] {"http://cdn.example/a.m3u8", "http://cdn.example/a.m3u8?k=1", "http://cdn.example/a.mp4?t=2",
				"http://cdn.example/a.flv", "rtmp://live.example/s", "http://gdtv.cn/p?channel_id=3", "http://v.sina.com/x.hlv"}) {
			assertTrue(url, WebViewExtraInfo.CheckIsVideoUrl(url));
		}
		// Rejected cases include null, a plain page address, ad addresses that end in .m3u8 or
		// .mp4, and a media address that appears only inside another page's query.
		for (String url : new String[] {null, "http://m.live.example/match", "http://letv-gug.example/ad.m3u8",
				"http://asimgs.pplive.cn/ad.mp4", "http://site.example/play?u=http://cdn.example/a.m3u8"}) {
			assertFalse(url, WebViewExtraInfo.CheckIsVideoUrl(url));
		}
	}

	@Test
	public void aPageScriptsUrlsFillTheirBucketOnceAndNeedTheTrialFlag() {
		WebViewExtraInfo info = new WebViewExtraInfo();
		info.FormatVideoInfo("{\"id\":2,\"urls\":\"http://v.example/a.m3u8||http://v.example/b.m3u8\",\"isviptry\":1}");
		info.FormatVideoInfo("{\"id\":2,\"urls\":\"http://v.example/c.m3u8\",\"isviptry\":0}");
		info.FormatVideoInfo("{\"id\":3,\"urls\":\"http://v.example/d.m3u8\"}");
		// Id 2 keeps only the two URLs from its first call, split at "||"; the later object with
		// the same id does not replace them, and the object without isviptry gets no bucket.
		assertEquals(Arrays.asList("http://v.example/a.m3u8", "http://v.example/b.m3u8"), info.GetVideoInfo().get(2));
		assertFalse(info.GetVideoInfo().containsKey(3));
		assertEquals(0, info.getIsVipTry());
		// Init empties the map of buckets.
		info.Init();
		assertTrue(info.GetVideoInfo().isEmpty());
	}
}
