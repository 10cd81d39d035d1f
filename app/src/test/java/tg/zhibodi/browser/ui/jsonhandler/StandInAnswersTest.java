/*
 * Walks the getdata.ashx answers of the StandInServer, which is started once for the class, in the
 * order the app requests them: each answer supplies the ids that the next query needs, such as
 * cateid, tab ids, column ids, days and match ids. fetch() reads the raw bytes over
 * HttpURLConnection. get() passes them through BaseJsonHandler.parseBean with a lifetime of 0 and
 * fails, with the query as the message, when no bean comes back. The type number in each query
 * decides which bean class its answer is parsed into.
 */
package tg.zhibodi.browser.ui.jsonhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.HotWebsite;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreMatchInfoObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.NeiYEOneObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.MatchInfoObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.RealUpdateObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.TagHeaderItemObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.TagHeaderObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjContent;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjInit;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjNextPage;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchOpenObj;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.SportTVObject.SportTVObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ThirdAppInfo;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VideoInfoObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.HuiKanHeaderObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.HuiKanObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ShipinlanObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.VedioHeaderObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ZiXunLoadPageObject;

/**
 * Each getdata.ashx answer of the stand-in server, fetched as the app asks for it (following the
 * ids of one answer into the next request), parses into its bean through BaseJsonHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInAnswersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static class Parser extends BaseJsonHandler {
        @Override
        public void onResponse(int statusCode, Header[] headers, byte[] responseBody) {
        }

        @Override
        public void onDownloaded(int statusCode, Header[] headers, File file) {
        }

        @Override
        public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    }

    private static byte[] fetch(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example/u2/getdata.ashx?" + query).openConnection();
        // The 10 s connect and read timeouts keep a stalled answer from hanging the test.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies in 4 KB chunks until read stops returning bytes; it returns -1 at the end of the
        // stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private <T> T get(String query, Class<T> beanClass) throws Exception {
        // The cache key has the same path-and-query form that the app uses.
        T bean = BaseJsonHandler.parseBean(ctx, new Parser(), "u2/getdata.ashx?" + query, 0, fetch(query), beanClass);
        assertNotNull(query, bean);
        return bean;
    }

    /** The search keys as BrowserUtils.toUnicodeEscape sends them. */
    private static String escaped(String s) {
        // Each char becomes "%5Cu" plus four lowercase hex digits, which is a URL-encoded
        // backslash-u escape; for example, "zc" becomes "%5Cu007a%5Cu0063".
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(String.format("%%5Cu%04x", (int) c));
        }
        return sb.toString();
    }

    @Test
    public void aCategorysAnswersParseIntoTheirBeans() throws Exception {
        // The type=0 answer is decoded from GBK, and the cateid of the first entry in its "down"
        // array drives every query below.
        String cateid = new JSONObject(BaseJsonHandler.decodeGbk(fetch("type=0"))).getJSONArray("down").getJSONObject(0).getString("cateid");

        NeiYEOneObject tabs = get("type=3&cateid=" + cateid, NeiYEOneObject.class);
        String videoTab = null;
        String newsTab = null;
        // A tab with opentype "3" is taken as the video tab and one with "2" as the news tab; if
        // several match, the last one wins.
        for (NeiYEOneObject.ItemsBean tab : tabs.getItems()) {
            if (tab.getOpentype().equals("3")) {
                videoTab = tab.getId();
            } else if (tab.getOpentype().equals("2")) {
                newsTab = tab.getId();
            }
        }
        assertNotNull(tabs.getItems().get(0).getName());

        // The type 5 query with twoid lists columns, and the first column's id becomes threeid for
        // the type 6 query.
        VedioHeaderObject columns = get("type=5&cateid=" + cateid + "&twoid=" + videoTab, VedioHeaderObject.class);
        ShipinlanObject programmes = get("type=6&cateid=" + cateid + "&threeid=" + columns.getItems().get(0).getId(), ShipinlanObject.class);
        assertFalse(programmes.getItems().isEmpty());
        assertNotNull(programmes.getItems().get(0).getName());

        VedioHeaderObject newsLists = get("type=5&cateid=" + cateid + "&twoid=" + newsTab, VedioHeaderObject.class);
        // b and n ask for one page of news; the reported total must be at least the number of
        // items returned.
        ZiXunLoadPageObject news = get("type=6&cateid=" + cateid + "&threeid=" + newsLists.getItems().get(0).getId() + "&b=0&n=2", ZiXunLoadPageObject.class);
        assertTrue(Integer.parseInt(news.getTotal()) >= news.getItems().size());
        assertTrue(news.getItems().get(0).getUrl().startsWith("http://"));

        TagHeaderObject days = get("type=4&cateid=" + cateid, TagHeaderObject.class);
        List<MatchInfoObject> matches = new ArrayList<MatchInfoObject>();
        // Each day from the type 4 answer has an eight-character time, which goes back as date;
        // the matches of all days are gathered together.
        for (TagHeaderItemObject day : days.getDate()) {
            assertEquals(8, day.getTime().length());
            matches.addAll(get("type=4&cateid=" + cateid + "&date=" + day.getTime(), RealUpdateObject.class).getItems());
        }
        assertFalse(matches.isEmpty());
        // The first gathered match's id is sent as videoid with live=1 to get its sources.
        VideoInfoObject sources = get("type=7&live=1&videoid=" + matches.get(0).getId(), VideoInfoObject.class);
        assertNotNull(sources.getShowname());

        HuiKanHeaderObject groups = get("type=9&cateid=" + cateid + "&opentype=5", HuiKanHeaderObject.class);
        // The replay groups may be empty, in which case the type 10 query is skipped.
        if (!groups.getItems().isEmpty()) {
            HuiKanObject replays = get("type=10&cateid=" + cateid + "&opentype=5&threeid=" + groups.getItems().get(0).getId(), HuiKanObject.class);
            assertFalse(replays.getItems().isEmpty());
            assertNotNull(replays.getItems().get(0).getTeam_h());
        }
    }

    @Test
    public void theSearchAndHomeAnswersParseIntoTheirBeans() throws Exception {
        SearchObjInit init = get("type=11", SearchObjInit.class);
        assertFalse(init.getItems().isEmpty());

        SearchObjContent found = get("type=12&keys=" + escaped("zc") + "&t=", SearchObjContent.class);
        assertFalse(found.getData().getList().isEmpty());
        SearchObjNextPage next = get("type=13&page=1&keys=" + escaped("zc"), SearchObjNextPage.class);
        assertNotNull(next.getData().getList());
        SearchOpenObj open = get("type=14&id=" + found.getData().getList().get(0).getId(), SearchOpenObj.class);
        // parseInt throws if opentype is not a number, and that exception is the check.
        Integer.parseInt(open.getData().getOpentype());

        assertFalse(get("type=16", HotWebsite.class).getItems().isEmpty());
        assertNotNull(get("type=94", ThirdAppInfo.class).getItems());
        assertFalse(get("type=1", SportTVObject.class).getZhibotai().isEmpty());
        assertFalse(get("type=2", MoreMatchInfoObject.class).getItems().isEmpty());
    }
}
