/*
 * Forwards loopj AsyncHttpResponseHandler success and failure callbacks to abstract methods and
 * supplies static helpers shared by handler subclasses. Before a request, appendCacheParams can
 * add md5, ver, plat and qudao parameters, and getCacheKey strips those names again, so a cache
 * key depends only on the other parameters. After a response, handleBytes, parseBean,
 * parseJsonObject and parseJsonArray decode GBK bytes and decide whether the network body replaces
 * the DataCache entry or the cached copy is returned, setting isNewData on the handler.
 * saveCacheInfo records the check time in the application-wide map that isCacheStale reads, along
 * with md5 and version in SettingPrefs.
 */
package tg.zhibodi.browser.ui.jsonhandler;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.open.tv_widget3.cache.DataCache;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.utils.AppInfo;
import tg.zhibodi.browser.utils.LogUtils;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * Static helpers that parse GBK-encoded JSON responses. When the server reports no update, they
 * fall back to the copy in DataCache stored under the same url.
 * The library's success and failure callbacks arrive as onResponse and onError; onDownloaded
 * gets the cached file when ApiClient answers from the cache.
 */
public abstract class BaseJsonHandler extends AsyncHttpResponseHandler {
    /**
     * Set by the parse helpers. It is true after a body has been stored as fresh, and also after
     * an exception other than a JSON error while parsing a network body in parseBean.
     */
    protected boolean isNewData = false;

    public abstract void onResponse(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onDownloaded(int statusCode, Header[] headers, File file);

    public abstract void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onResponse(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onError(statusCode, headers, responseBody, error);
    }

    /**
     * Streams the top-level object instead of binding it. A body is stored for delayMillis, and
     * true returned, only when "update" is 1 and a non-empty "md5" comes after it. The loop stops
     * at the first md5 key, so md5 "x" followed by update 1 returns false. Update 0, a missing
     * md5, an empty body and any read error, such as a non-numeric update, also return false.
     */
    protected static boolean handleBytes(Context cxt, BaseJsonHandler handler, String url, int delayMillis, byte[] responseBody) {

        if (responseBody == null || responseBody.length <= 0) {
            return false;
        }

        try {
            new GsonBuilder().create();
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBody);
            InputStreamReader isr = new InputStreamReader(bais, "gbk");

            JsonReader reader = new JsonReader(isr);
            reader.beginObject();
            String md5 = null;
            boolean isUpdate = false;
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("update")) {
                    if (Long.valueOf(reader.nextLong()).longValue() == 1) {
                        isUpdate = true;
                    } else {
                        break;
                    }
                } else if (name.equalsIgnoreCase("md5")) {
                    md5 = reader.nextString();
                    break;
                } else {
                    reader.skipValue();
                }
            }
            boolean flag;
            if (isUpdate) {
                if (md5 == null || md5.length() <= 0) {
                    return false;
                }
                DataCache.get(cxt).put(url, responseBody, delayMillis);
                flag = true;
                handler.isNewData = true;
                // md5 is non-empty here, so the check time, the md5 and the running version code
                // are all recorded under url.
                handler.saveCacheInfo(cxt, url, md5, Integer.toString(AppInfo.getVersionCode()));
                return flag;
            } else {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("jsonerr",e.toString());
            return false;
        }
    }

    /**
     * Only wraps the bytes and reads nothing. A null body makes the stream constructor throw,
     * which is caught, so null is returned.
     */
    public static JsonReader createJsonReader(byte[] responseBody) {
        JsonReader reader = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBody);
            InputStreamReader isr = new InputStreamReader(bais, "gbk");

            reader = new JsonReader(isr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reader;
    }

    /**
     * Outcomes in order: a null body gives the cached copy or null. A body that is no valid JSON
     * gives the cached copy. A parsed object with getUpdate() != 1 gives the cached copy, and the
     * network body is not stored. Anything else is stored under url and returned. clazz must be a
     * BaseJavaBean subtype, or the cast fails and null is returned.
     */
    protected static <T> T parseBean(Context cxt, BaseJsonHandler handler, String url, int delayMillis,
                                       byte[] responseBody, Class<T> clazz) {

        // Cleared first. Only the store branch and the two outer catches set it back to true.
        handler.isNewData = false;
        Gson cd = new GsonBuilder().create();
        ByteArrayInputStream bais;
        InputStreamReader isr = null;
        if (responseBody == null) {
            // Without a body, the cached bytes are read as GBK like network bodies, since put
            // stores bodies unchanged. A parse failure returns null.
            byte[] cacheData = DataCache.get(cxt).getBytes(url);
            if (cacheData == null) {
                return null;
            }
            try {
                bais = new ByteArrayInputStream(cacheData);
                isr = new InputStreamReader(bais, "gbk");
                return cd.fromJson(isr, clazz);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                bais = new ByteArrayInputStream(responseBody);
                isr = new InputStreamReader(bais, "gbk");
               String str =  String.valueOf(responseBody.length);
                LogUtils.log(BaseActivity.class,"before JSON.parseObject(responseBody, 0, responseBody.length, cd, clazz);" + str);
                T o;
                try {
                    o = cd.fromJson(isr, clazz);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    byte[] cacheData = DataCache.get(cxt).getBytes(url);
                    if (cacheData == null) {
                        return null;
                    }
                    bais = new ByteArrayInputStream(cacheData);
                    isr = new InputStreamReader(bais, "gbk");
                    // An error while parsing the cached copy inside this handler is not caught by
                    // its sibling catches. It reaches the outer catch, which returns null with
                    // isNewData true.
                    return cd.fromJson(isr, clazz);
                } catch (JsonIOException e) {
                    e.printStackTrace();
                    byte[] cacheData = DataCache.get(cxt).getBytes(url);
                    if (cacheData == null) {
                        return null;
                    }
                    bais = new ByteArrayInputStream(cacheData);
                    isr = new InputStreamReader(bais, "gbk");
                    return cd.fromJson(isr, clazz);
                }
                LogUtils.log(BaseActivity.class,"after JSON.parseObject(responseBody, 0, responseBody.length, cd, clazz);" + str);
                // A null o, which Gson returns for an empty body, skips the update check, so the
                // empty body is cached and null is returned.
                if (o != null && ((BaseJavaBean)o).getUpdate() != 1) {
                    // no update from the server, use the cached copy
                    byte[] cacheData = DataCache.get(cxt).getBytes(url);
                    if (cacheData == null) {
                        return null;
                    }
                    bais = new ByteArrayInputStream(cacheData);
                    isr = new InputStreamReader(bais, "gbk");
                    return cd.fromJson(isr, clazz);
                } else {
                    LogUtils.log(BaseActivity.class,"before ChangeToStr");
                    DataCache.get(cxt).put(url, responseBody, delayMillis);
                    LogUtils.log(BaseActivity.class,"after putCheckResult");
                    handler.isNewData = true;
                }
                return o;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                handler.isNewData = true;
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                handler.isNewData = true;
                return null;
            }
        }
    }

    /**
     * Reads one char at a time. A full read returns inside the try, so the null conversion below
     * applies only after a failure. A failed read leaves result empty, giving null, while a failed
     * close returns the decoded text. A null array throws NullPointerException, which is not
     * caught here.
     */
    public static String decodeGbk(byte[] responseBody) {
        String result = "";
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBody);
            InputStreamReader isr = new InputStreamReader(bais, "gbk");
            int len = 0;
            StringBuffer sb = new StringBuffer();
            try {
                while ((len = isr.read()) != -1) {
                    sb.append((char) len);
                }
                result = sb.toString();
                try {
                    isr.close();
                    // a complete read is returned as it is, even when empty
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (result.isEmpty()) {
            result = null;
        }
        return result;
    }

    /**
     * The network object is returned and its raw bytes cached only when its "update" string equals
     * "1", ignoring case. Other values return the parsed cached copy. A missing update key or an
     * unparseable body, including an empty one that decodes to "", falls back to the cache, and an
     * empty cache gives null.
     */
    protected static JSONObject parseJsonObject(Context cxt, BaseJsonHandler handler, String url, int delayMillis, byte[] responseBody) {
        handler.isNewData = false;
        JSONObject result = null;
        if (responseBody == null) {
            byte[] cacheData = DataCache.get(cxt).getBytes(url);
            if (cacheData == null) {
                return null;
            }
            try {
                result = new JSONObject(decodeGbk(cacheData));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cacheData == null ? null : result;
        } else {

            String val = decodeGbk(responseBody);
            try {
                result = new JSONObject(val);
                if (result == null || result.getString("update").equalsIgnoreCase("1")) {
                    DataCache.get(cxt).put(url, responseBody, delayMillis);
                    handler.isNewData = true;
                    return new JSONObject(val);

                } else {
                    byte[] cacheData = DataCache.get(cxt).getBytes(url);
                    if (cacheData == null) {
                        return null;
                    }

                    result = new JSONObject(decodeGbk(cacheData));
                    return cacheData == null ? null : result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                byte[] cacheData = DataCache.get(cxt).getBytes(url);
                if (cacheData != null) {
                    try {
                        result = new JSONObject(decodeGbk(cacheData));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                return cacheData == null ? null : result;
            }
        }
    }

    /**
     * There is no update flag here. A parseable array of at least 10 decoded characters is cached
     * and returned as fresh.
     */
    protected static JSONArray parseJsonArray(Context cxt, BaseJsonHandler handler, String url, int delayMillis, byte[] responseBody) {
        handler.isNewData = false;
        JSONArray result = null;
        if (responseBody == null) {
            byte[] cacheData = DataCache.get(cxt).getBytes(url);
            if (cacheData == null) {
                return null;
            }
            try {
                result = new JSONArray(decodeGbk(cacheData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cacheData == null ? null : result;
        } else {

            String val = decodeGbk(responseBody);
            try {
                // a very short array response is treated as "no update"
                if (new JSONArray(val) == null || val.length() < 10) {
                    // For example, "[]" (2 chars) or "[1,2,3]" (7) reads the cache. Unparseable
                    // text throws before the length test and takes the catch.
                    byte[] cacheData = DataCache.get(cxt).getBytes(url);
                    if (cacheData == null) {
                        return null;
                    }
                    result = new JSONArray(decodeGbk(cacheData));
                    return cacheData == null ? null : result;
                } else {
                    DataCache.get(cxt).put(url, responseBody, delayMillis);
                    handler.isNewData = true;
                    return new JSONArray(val);
                }
            } catch (JSONException e) {
                e.printStackTrace();

                byte[] cacheData = DataCache.get(cxt).getBytes(url);
                if (cacheData != null) {
                    try {
                        result = new JSONArray(decodeGbk(cacheData));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                return cacheData == null ? null : result;
            }
        }
    }

    /**
     * The time is recorded under url even when md5 is empty. isCacheStale looks it up by the
     * getCacheKey form, so url must be that string for the entry to count.
     */
    public static void saveCacheInfo(Context cxt, String url, String md5, String ver) {
        // cache verify time
        BrowserApp.getInstance().getCacheTimeMap().put(url, System.currentTimeMillis());
        // save md5 and version for check refresh
        if (md5 != null && md5.length() > 0) {
            SettingPrefs.putString(cxt, BaseJsonHandler.md5Key(url), md5);
            SettingPrefs.putString(cxt, BaseJsonHandler.verCodeKey(url), ver);
        }
    }

    public static byte[] getCachedBytes(Context cxt, String url) {
        return DataCache.get(cxt).getBytes(url);
    }

    /**
     * Pairs are tested by substring, so any pair containing md5, ver, plat or qudao is dropped,
     * "server=1" as well as "ver=9". Parameters "a=1&md5=x&b=2" give url?a=1&b=2. With no kept
     * pairs the key is url followed by a bare "?".
     */
    public static String getCacheKey(String url, RequestParams params) {
        String tempParams = "";
        String[] paramsSplit = params.toString().split("&");
        // the cache key leaves out the md5, ver, plat and qudao parameters
        for (String s : paramsSplit) {
            if (s.contains("md5") || s.contains("ver") || s.contains("plat") || s.contains("qudao")) {
            } else {
                tempParams += s;
                tempParams += "&";
            }
        }
        return url + "?" + (tempParams.length() > 0 && tempParams.charAt(tempParams.length() - 1) == '&' ? tempParams.substring(0, tempParams.length() - 1)
                : tempParams);
    }

    /**
     * Looks up the stripped getCacheKey form through the application context. It finds entries
     * stored under that key, not under the url that appendCacheParams returns.
     */
    public static byte[] loadCachedBytes(String url, RequestParams params) {
        return DataCache.get(BrowserApp.getInstance().getApplicationContext()).getBytes(getCacheKey(url, params));
    }

    /**
     * Stale unless bytes are cached under the key and the time map holds a check time for it no
     * older than 300000 ms. Cached data with no recorded time, or a null map, counts as stale.
     */
    public static boolean isCacheStale(String url, RequestParams params) {
        boolean stale = true;
        String tempUrl = getCacheKey(url, params);
        if (DataCache.get(BrowserApp.getInstance().getApplicationContext()).getBytes(tempUrl) != null) {
            TreeMap<String, Long> map = BrowserApp.getInstance().getCacheTimeMap();
            if (map != null && map.containsKey(tempUrl)) {
                // cached data counts as fresh for five minutes
                stale = ((System.currentTimeMillis() - map.get(tempUrl)) > (1000L * 60 * 5));
            }
        }
        return stale;
    }

    public static String getCachedMd5(Context cxt, String url) {
        return SettingPrefs.getString(cxt, md5Key(url), "");
    }

    public static String getCachedVerCode(Context cxt, String url) {
        return SettingPrefs.getString(cxt, verCodeKey(url), "");
    }

    public static String md5Key(String url) {
        return url + "_md5";
    }

    public static String verCodeKey(String url) {
        return url + "_verCode";
    }

    /**
     * The query is appended before the extra parameters are put, so the returned url carries only
     * the caller's own parameters. The same url keys the md5, version and cache lookups. md5 is
     * sent only when the stored version code equals the running one, ignoring case, and DataCache
     * still holds data for that url. ver is sent whenever the stored version lookup is non-null,
     * and plat and qudao both carry the channel.
     */
    public static String appendCacheParams(Context cxt, String url, RequestParams params) {
        url += "?" + params.toString();

        String md5 = getCachedMd5(cxt, url);
        String verCode = getCachedVerCode(cxt, url);
        byte[] data = DataCache.get(cxt).getBytes(url);

        String finalVer = Integer.toString(AppInfo.getVersionCode());

        if (md5 != null && verCode != null && verCode.compareToIgnoreCase(finalVer) == 0 && data != null) {
            params.put("md5", md5);
        }

        if (verCode != null) {
            params.put("ver", finalVer);
        }

        params.put("plat", AppInfo.getChannel());

        params.put("qudao", AppInfo.getChannel());

        return url;
    }

}
