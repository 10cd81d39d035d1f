/*
 * Tests BaseJsonHandler's cache rules for getdata.ashx answers. appendCacheParams builds the cache
 * key and adds any stored md5 to a request, and handleBytes and parseBean store an answer whose
 * update is 1. When update is 0 or the body is not JSON, they fall back to the stored copy, and
 * isNewData tells the handler which case happened. Bodies are GBK bytes, matching the content
 * encoding set on the params. The last test checks DataCache lifetimes directly.
 */
package tg.zhibodi.browser.ui.jsonhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.open.tv_widget3.cache.DataCache;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.HotWebsite;
import tg.zhibodi.browser.utils.AppInfo;
import tg.zhibodi.browser.utils.http.ApiRequester;

@RunWith(RobolectricTestRunner.class)
public class BaseJsonHandlerTest {
    /**
     * FRESH carries update 1 and md5 m1 with one item; UNCHANGED carries update 0 and no items, so
     * any items in its result must come from the cache.
     */
    private static final String FRESH = "{\"update\":1,\"md5\":\"m1\",\"items\":[{\"name\":\"新浪体育\",\"opentype\":5,\"data1\":\"http://sports.example/\"}]}";
    private static final String UNCHANGED = "{\"update\":0,\"md5\":\"m1\"}";

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Records what the request path hands to the handler. */
    private static class Recorder extends BaseJsonHandler {
        int status;
        byte[] body;

        @Override
        public void onResponse(int statusCode, Header[] headers, byte[] responseBody) {
            status = statusCode;
            body = responseBody;
        }

        @Override
        public void onDownloaded(int statusCode, Header[] headers, File file) {
        }

        @Override
        public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    }

    /**
     * Every call builds the same params, so each call yields the same cache key.
     */
    private static RequestParams hotSites() {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk");
        params.put("type", "16");
        params.put("zp", "1");
        return params;
    }

    private static byte[] gbk(String json) throws Exception {
        return json.getBytes("GBK");
    }

    @Test
    public void anAnswerWithUpdate0GivesTheCachedCopy() throws Exception {
        String key = BaseJsonHandler.appendCacheParams(ctx, "u2/getdata.ashx", hotSites());
        Recorder handler = new Recorder();

        HotWebsite fresh = BaseJsonHandler.parseBean(ctx, handler, key, 86400, gbk(FRESH), HotWebsite.class);
        assertEquals("新浪体育", fresh.getItems().get(0).getName());
        assertTrue(handler.isNewData);

        // An update of 0 sets isNewData to false and builds the bean from the FRESH bytes stored
        // by the call above.
        HotWebsite unchanged = BaseJsonHandler.parseBean(ctx, handler, key, 86400, gbk(UNCHANGED), HotWebsite.class);
        assertFalse(handler.isNewData);
        assertEquals(1, unchanged.getItems().size());
        assertEquals(5, unchanged.getItems().get(0).getOpentype());
        assertEquals("http://sports.example/", unchanged.getItems().get(0).getData1());

        // A body that is not JSON still yields the cached bean.
        HotWebsite broken = BaseJsonHandler.parseBean(ctx, handler, key, 86400, gbk("<html>busy</html>"), HotWebsite.class);
        assertEquals("新浪体育", broken.getItems().get(0).getName());
    }

    @Test
    public void anUpdate0WithNothingCachedGivesNothing() throws Exception {
        String key = BaseJsonHandler.appendCacheParams(ctx, "u2/getdata.ashx", hotSites());
        // With nothing stored under the key, an update of 0 yields null.
        assertNull(BaseJsonHandler.parseBean(ctx, new Recorder(), key, 86400, gbk(UNCHANGED), HotWebsite.class));
    }

    @Test
    public void theStoredMd5GoesOutWithTheNextRequestAndAFreshCopyIsAnsweredFromTheCache() throws Exception {
        RequestParams first = hotSites();
        String key = BaseJsonHandler.appendCacheParams(ctx, "u2/getdata.ashx", first);
        // The first request carries no md5 because none is stored yet, and its key equals
        // getCacheKey's.
        assertFalse(first.has("md5"));
        assertEquals(key, BaseJsonHandler.getCacheKey("u2/getdata.ashx", first));

        // The answer's keys may come in any order before "update".
        byte[] answer = gbk("{\"ret\":1,\"msg\":\"\",\"items\":[],\"update\":1,\"md5\":\"m1\"}");
        Recorder handler = new Recorder();
        // With update 1, handleBytes returns true and stores the md5 and the app's version code
        // under the key; with update 0 it returns false.
        assertTrue(BaseJsonHandler.handleBytes(ctx, handler, key, 86400, answer));
        assertTrue(handler.isNewData);
        assertEquals("m1", BaseJsonHandler.getCachedMd5(ctx, key));
        assertEquals(Integer.toString(AppInfo.getVersionCode()), BaseJsonHandler.getCachedVerCode(ctx, key));
        assertFalse(BaseJsonHandler.handleBytes(ctx, new Recorder(), key, 86400, gbk(UNCHANGED)));

        RequestParams next = hotSites();
        assertEquals(key, BaseJsonHandler.appendCacheParams(ctx, "u2/getdata.ashx", next));
        // The stored md5 goes into the next request's params, while the key stays the same as
        // before, so the md5 parameter is not part of the key.
        assertTrue(next.toString().contains("md5=m1"));
        assertEquals(key, BaseJsonHandler.getCacheKey("u2/getdata.ashx", next));

        Recorder answered = new Recorder();
        // The handler receives status 20000 with exactly the stored answer bytes.
        ApiRequester.sendRequest("u2/getdata.ashx", next, answered);
        assertEquals(20000, answered.status);
        assertArrayEquals(answer, answered.body);
    }

    @Test
    public void aCachedCopyIsGoneWhenItsLifetimeIsOver() throws Exception {
        DataCache cache = DataCache.get(ctx);
        // A lifetime of 1 has expired after 1.1 s, while a lifetime of 0 keeps the entry.
        cache.put("u2/getdata.ashx?type=1", gbk(FRESH), 1);
        cache.put("u2/getdata.ashx?type=2", gbk(FRESH), 0);
        assertArrayEquals(gbk(FRESH), cache.getBytes("u2/getdata.ashx?type=1"));
        Thread.sleep(1100);
        assertNull(cache.getBytes("u2/getdata.ashx?type=1"));
        assertArrayEquals(gbk(FRESH), cache.getBytes("u2/getdata.ashx?type=2"));
    }
}
