/*
 * Builds the query parameters for each server call the browser makes and hands them to ApiClient
 * together with a response handler. Every method follows the same path: a fresh RequestParams set
 * to GBK content encoding, a fixed set of key/value pairs, a call to
 * BaseJsonHandler.appendCacheParams with the same endpoint path and params, and then ApiClient.get
 * or ApiClient.post with a handler built from the string that call returned. That string is both
 * given to the handler and returned to the caller. The class keeps no fields, and sendUpdate is
 * the only method that reads or writes SettingPrefs.
 */
package tg.zhibodi.browser.utils.http;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.loopj.android.http.RequestParams;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.HotWebsite;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.NeiYEOneObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.RealUpdateObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.TagHeaderObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjContent;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjInit;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjNextPage;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchOpenObj;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.ThirdAppInfo;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VideoInfoObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.HuiKanHeaderObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.HuiKanObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ShipinlanObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.VedioHeaderObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup.ZiXunLoadPageObject;
import tg.zhibodi.browser.ui.jsonhandler.BaseJsonHandler;
import tg.zhibodi.browser.ui.jsonhandler.ByteArrayCustomHandler;
import tg.zhibodi.browser.ui.jsonhandler.JsonObjectHandler;
import tg.zhibodi.browser.ui.jsonhandler.MainJsonHandler;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.utils.AppInfo;
import tg.zhibodi.browser.utils.SettingPrefs;
import tg.zhibodi.browser.utils.BrowserUtils;

/**
 * Holds only static methods and no instance state; each call builds its own RequestParams, so
 * calls made from different screens never share a parameter set.
 */
public class DataRequests {

    /***
     * 加载视频详细json数据
     *
     **/
    public static String loadVideoInfo(BaseActivity activity, int type, final int videoid, Object obj) {
        // The request type is fixed at "7", and videoid is turned into text by string
        // concatenation, so a videoid of 123 is sent as "123".
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "7");
        params.put("live", "1");
        params.put("videoid", "" + videoid);
        params.put("zp", "1");
        // appendCacheParams receives the same path and params as the request, so every parameter must
        // be added before this line. A parameter added later would reach the server but not this
        // lookup.
        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        // MainJsonHandler receives the activity, localJson, a result class, the number 86400 and
        // the caller's obj; most methods below repeat this pattern and change only the class.
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, VideoInfoObject.class, 86400, obj));
        return localJson;
    }

    /***
     * 发送更新请求
     *
     **/
    public static String sendUpdate(BaseActivity activity, Object obj) {
        // Goes to update.ashx rather than getdata.ashx and sends no zp value.
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("t", "1");
        // Reads the stored counter with a default of 0, sends that value, then stores it plus one
        // before the request is made, so the next call sends a higher value whatever the response.
        // Example: with 4 stored, opentime "4" is sent and 5 is stored; on first use nothing is
        // stored, so "0" is sent and 1 is stored.
        int opentime = SettingPrefs.getInt2(activity, "adstarttime", 0);
        params.put("opentime", String.valueOf(opentime));
        SettingPrefs.putInt(activity, "adstarttime", (opentime + 1));
        params.put("di", AppInfo.getDeviceId());

        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/update.ashx", params);
        // ByteArrayCustomHandler gets the literal 2 in the position where reportAd passes its obj.
        ApiClient.get("u2/update.ashx", params, new ByteArrayCustomHandler(activity, localJson, 2));
        return localJson;
    }

    /***
     * 加载内页一级目录
     *
     **/
    public static String loadNeiYeCategory(BaseActivity activity, String cateId, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        // Type 3 with the caller's cateId passed through unchanged.
        params.put("type", "3");
        params.put("cateid", cateId);
        params.put("zp", "1");
        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, NeiYEOneObject.class, 86400, obj));
        return localJson;
    }

    /***
     * 加载标题目录
     *
     **/
    public static String loadTagHeader(BaseActivity activity, String cateId, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        // loadRealUpdate also sends type 4 with a cateid; this method sends no date, so the params
        // that appendCacheParams receives differ from that method's.
        params.put("type", "4");
        params.put("cateid", cateId);
        params.put("zp", "1");
        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, TagHeaderObject.class, 86400, obj));
        return localJson;
    }

    /***
     * 加载视频标题目录
     *
     **/
    public static String loadVideoHeader(BaseActivity activity, String cateId, String twoId, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "5");
        params.put("cateid", cateId);
        params.put("twoid", twoId);
        params.put("zp", "1");
        // From here down to loadRank, the activity rather than the application context is passed
        // to appendCacheParams.
        String localJson = BaseJsonHandler.appendCacheParams(activity, "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, VedioHeaderObject.class, 86400, obj));
        return localJson;
    }

    /***
     * 一级赛事结果预告
     *
     **/
    public static String loadHuiKanHeader(BaseActivity activity, String cateId, String twoId, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        // Same request as loadHuiKanHeaderByOpenType except that no opentype is sent.
        params.put("type", "9");
        params.put("cateid", cateId);
        params.put("twoid", twoId);
        params.put("zp", "1");
        String localJson = BaseJsonHandler.appendCacheParams(activity, "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, HuiKanHeaderObject.class, 86400, obj));
        return localJson;
    }


    /***
     * 一级赛事结果预告（opentype=5）
     *
     **/
    public static String loadHuiKanHeaderByOpenType(BaseActivity activity, String cateId, String twoId, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "9");
        params.put("cateid", cateId);
        params.put("twoid", twoId);
        // This is the only difference from loadHuiKanHeader. It is added before appendCacheParams,
        // so it is part of what that call receives.
        params.put("opentype", "5");
        params.put("zp", "1");

        String localJson = BaseJsonHandler.appendCacheParams(activity, "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, HuiKanHeaderObject.class, 86400, obj));
        return localJson;
    }

    /***
     * 实时更新
     *
     **/
    public static String loadRealUpdate(BaseActivity activity, String cateId, String date, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        // Same type and cateid as loadTagHeader, plus the caller's date passed through unchanged,
        // and the reply is handled as RealUpdateObject.
        params.put("type", "4");
        params.put("cateid", cateId);
        params.put("date", date);
        params.put("zp", "1");
        String localJson = BaseJsonHandler.appendCacheParams(activity, "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, RealUpdateObject.class, 86400, obj));
        return localJson;
    }

    /***
     * 请求回看数据
     *
     **/
    public static String loadHuiKan(BaseActivity activity, String cateId, String threeId, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        // Type 10 is keyed by cateid and threeid. loadHuiKanByOpenType sends the same keys plus
        // opentype.
        params.put("type", "10");
        params.put("cateid", cateId);
        params.put("threeid", threeId);
        params.put("zp", "1");

        String localJson = BaseJsonHandler.appendCacheParams(activity, "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, HuiKanObject.class, 86400, obj));
        return localJson;
    }

    /***
     * 请求回看数据（opentype=5）
     *
     **/
    public static String loadHuiKanByOpenType(BaseActivity activity, String cateId, String threeId, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "10");
        params.put("cateid", cateId);
        params.put("threeid", threeId);
        // The only parameter that differs from loadHuiKan, and it is added before the cache params
        // are built.
        params.put("opentype", "5");
        params.put("zp", "1");

        String localJson = BaseJsonHandler.appendCacheParams(activity, "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, HuiKanObject.class, 86400, obj));
        return localJson;
    }


    /***
     * 一级菜单资讯(HTML)分页加载数据
     *
     **/
    public static String loadZiXunPage(BaseActivity activity, String cateId, String threeId, int begin, int end, Object object) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk");
        // Pages through type 6 data: begin and end go out as b and n, so begin 0 and end 20 become
        // b="0" and n="20". Neither value is checked for order or range here.
        params.put("type", "6");
        params.put("cateid", cateId);
        params.put("threeid", threeId);
        params.put("b", "" + begin);
        params.put("n", "" + end);
        params.put("zp", "1");
        String localJson = BaseJsonHandler.appendCacheParams(activity, "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, ZiXunLoadPageObject.class, 86400, object));
        return localJson;
    }

    /***
     * 一级菜单视频栏加载数据
     *
     **/
    public static String loadShipinlan(BaseActivity activity, String cateId, String threeId, Object object) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk");
        // Same type, cateid and threeid as loadZiXunPage but with no b or n, and the reply is
        // handled as ShipinlanObject.
        params.put("type", "6");
        params.put("cateid", cateId);
        params.put("threeid", threeId);
        params.put("zp", "1");
        String localJson = BaseJsonHandler.appendCacheParams(activity, "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, ShipinlanObject.class, 86400, object));
        return localJson;
    }

    /***
     * 积分排行页
     *
     **/
    public static String loadRank(BaseActivity activity, String cateId, String rankId, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "8");
        params.put("cateid", cateId);
        params.put("rankid", rankId);
        params.put("zp", "1");
        String localJson = BaseJsonHandler.appendCacheParams(activity, "u2/getdata.ashx", params);
        // JsonObjectHandler takes no result class, unlike the MainJsonHandler calls, and rankId is
        // sent under the key rankid.
        ApiClient.get("u2/getdata.ashx", params, new JsonObjectHandler(activity, localJson, 86400, obj));
        return localJson;
    }


    /***
     * 获取搜索相关的类型
     *
     **/
    public static String loadSearchInit(BaseActivity activity, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        // Type 11 with only zp and no caller input, so every call sends identical params.
        params.put("type", "11");
        params.put("zp", "1");
        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, SearchObjInit.class, 86400, obj));
        return localJson;
    }

    /***
     * 搜索内容
     *
     **/
    public static String searchContent(BaseActivity activity, String keys, String month, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "12");
        // Both keys and month pass through BrowserUtils.toUnicodeEscape before being put, and t is
        // always set here, unlike in searchNextPage.
        params.put("keys", BrowserUtils.toUnicodeEscape(keys));
        params.put("t", BrowserUtils.toUnicodeEscape(month));
        params.put("zp", "1");

        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, SearchObjContent.class, 86400, obj));
        return localJson;
    }

    /***
     * 搜索内容后面的页数
     *
     **/
    public static String searchNextPage(BaseActivity activity, String keys, String month, int page, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "13");
        params.put("keys", BrowserUtils.toUnicodeEscape(keys));
        // The page number is sent as decimal text, so page 3 goes out as "3".
        params.put("page", String.valueOf(page));
        // t is added only for a non-null, non-empty month that does not contain 全部, so choosing
        // that option sends no t at all. Example: "全部" adds nothing, while a month such as "3月" is
        // escaped and sent. The check runs before appendCacheParams, so the params that call gets
        // also lack t.
        if (month != null && month.length() > 0 && !month.contains("全部")) {
            params.put("t", BrowserUtils.toUnicodeEscape(month));
        }
        params.put("zp", "1");

        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, SearchObjNextPage.class, 86400, obj));
        return localJson;
    }


    /***
     * 点击搜索结果打开
     *
     **/
    public static String loadSearchOpen(BaseActivity activity, String openid, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "14");
        // openid is sent under the key id.
        params.put("id", openid);
        params.put("zp", "1");

        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, SearchOpenObj.class, 86400, obj));
        return localJson;
    }

    /*** 反馈接口
     *
     **/
    public static String submitFeedback(BaseActivity activity, String content, String detail, String title, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "15");
        // title is escaped with no default, while content and detail below fall back to 空 when
        // they are null or empty.
        params.put("t", BrowserUtils.toUnicodeEscape(title));
        // An empty or missing field is therefore sent as the escaped 空 rather than as nothing; for
        // example, content "" becomes 空 before escaping.
        if (content == null || content.length() == 0) {
            content = "空";
        }
        if (detail == null || detail.length() == 0) {
            detail = "空";
        }
        params.put("content", BrowserUtils.toUnicodeEscape(content));
        params.put("detail", BrowserUtils.toUnicodeEscape(detail));

        // device stays empty if getSystemService or getDeviceId throws. If only the getIpAddress
        // call inside the block throws, device keeps the bare ID without the suffix.
        String device = "";
        try {
            Context appContext = BrowserApp.getInstance().getApplicationContext();
            BrowserApp.getInstance().getApplicationContext();
            TelephonyManager tm = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null ID turns into the text null when concatenated, giving a value such as null_
            // followed by the IP.
            device = tm.getDeviceId();
            device = device + "_" + AppInfo.getIpAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The IP is also sent on its own under ip, looked up again outside the try.
        params.put("device", device);
        params.put("ip", AppInfo.getIpAddress());
        params.put("zp", "1");
        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        // Sent by POST to getdata.ashx, and the reply is handled with SearchOpenObj.class, the
        // same class loadSearchOpen uses.
        ApiClient.post("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, SearchOpenObj.class, 86400, obj));
        return localJson;
    }

    /*** 打开后抛出到接口
     *
     **/
    public static String sendOpenRecord(BaseActivity activity, String type, String id, Object obj) {
        // Posts to SendData.ashx with a fixed type of 1. The method's own type argument is sent as
        // opentype, not as type, and no zp is added.
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "1");
        params.put("opentype", type);
        params.put("id", id);

        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/SendData.ashx", params);
        ApiClient.post("u2/SendData.ashx", params, new MainJsonHandler<>(activity, localJson, SearchOpenObj.class, 86400, obj));
        return localJson;
    }

    /*** 上报广告
     *
     **/
    public static String reportAd(BaseActivity activity, String id, String type, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        // Type 96 is posted with the ad id as adid, its kind as adtype and the device ID as di.
        // Like sendUpdate it sends no zp and uses ByteArrayCustomHandler, here with the caller's
        // obj.
        params.put("type", "96");
        params.put("adid", id);
        params.put("adtype", type);
        params.put("di", AppInfo.getDeviceId());
        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        ApiClient.post("u2/getdata.ashx", params, new ByteArrayCustomHandler(activity, localJson, obj));
        return localJson;
    }

    /*** 加载热门网站
     *
     **/
    public static String loadHotWebsite(BaseActivity activity, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        // Type 16 with only zp, and the reply is handled as HotWebsite.
        params.put("type", "16");
        params.put("zp", "1");

        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, HotWebsite.class, 86400, obj));
        return localJson;
    }


    /**
     * Requests type 94 with only zp and handles the reply as ThirdAppInfo. As with the other
     * loaders that take no caller input, each call sends identical params.
     */
    public static String loadThirdAppInfo(BaseActivity activity, Object obj) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("gbk"); //设置发送gbk;
        params.put("type", "94");
        params.put("zp", "1");

        String localJson = BaseJsonHandler.appendCacheParams(BrowserApp.getInstance().getApplicationContext(), "u2/getdata.ashx", params);
        ApiClient.get("u2/getdata.ashx", params, new MainJsonHandler<>(activity, localJson, ThirdAppInfo.class, 86400, obj));
        return localJson;
    }
}
