/*
 * Reports bookmark adds and opens to Umeng analytics as the events "add_bookmark" and
 * "open_bookmark", each carrying the bookmark type, the URL and a quantity of "1" as attributes.
 */
package tg.zhibodi.browser.utils.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BookmarkStats {
    /**
     * All attribute values are strings because onEvent takes a String-to-String map.
     */
    private static void sendEvent(Context context, String eventId, String eventType, String url, String quantity) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", eventType);
        map.put("url", url);
        map.put("quantity", quantity);
        MobclickAgent.onEvent(context, eventId, map);
    }

    public static void addBookmark(Context context, String type, String url) {
        sendEvent(context, "add_bookmark", type, url, "1");
    }

    public static void openBookmark(Context context, String type, String url) {
        sendEvent(context, "open_bookmark", type, url, "1");
    }
}
