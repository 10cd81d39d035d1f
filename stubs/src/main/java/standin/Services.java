/*
 * Part of the stand-in for the app's server (see StandInServer): update.ashx (t=0 version info,
 * t=1 and t=3 install reports, t=2 disclaimer), log.ashx (a feedback report, answered with its
 * code), the video host's handler/getdata.ashx (programme detail, type=3&mod=<id>), the WeChat
 * binding handlers GetBindedDB.ashx and DelBind.ashx (bindings kept in memory), and the web pages
 * the app opens on these hosts. Data: service.json, programmes.json, categories.json.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Services {
    private static final AtomicInteger FEEDBACK = new AtomicInteger();
    private static final Map<String, List<Object>> BINDINGS = new HashMap<String, List<Object>>();

    private Services() {
    }

    private static Map<String, Object> service(String part) {
        return Json.map(AppData.data("service").get(part));
    }

    static void update(StandInServer.Request req) throws IOException {
        String t = req.param("t");
        if ("0".equals(t)) {
            req.sendJson(service("version"), StandInServer.GBK);
        } else if ("2".equals(t)) {
            req.sendJson(service("disclaimer"), StandInServer.GBK);
        } else if ("1".equals(t) || "3".equals(t)) {
            AppData.report("安装统计 t=" + t + " plat=" + req.param("plat") + " max=" + req.param("max")
                    + " opentime=" + req.param("opentime") + " di=" + req.param("di"));
            req.sendJson(Json.obj("ret", 1, "msg", "ok"), StandInServer.GBK);
        } else {
            req.sendJson(Json.obj("ret", 0, "msg", "未知的 t=" + t), StandInServer.GBK);
        }
    }

    /** The feedback report arrives as "data=<report>" in GBK; the answer is the code the user quotes. */
    static void log(StandInServer.Request req) throws IOException {
        String code = String.valueOf(100000 + FEEDBACK.incrementAndGet());
        String report = req.param("data");
        AppData.report("反馈码 " + code + ", " + report.length() + " 字");
        req.send(200, "text/plain; charset=utf-8", code.getBytes(StandInServer.UTF8));
    }

    private static List<Object> members(String channel) {
        synchronized (BINDINGS) {
            List<Object> list = BINDINGS.get(channel);
            if (list == null) {
                list = new ArrayList<Object>(Json.list(service("wechat").get("members")));
                BINDINGS.put(channel, list);
            }
            return list;
        }
    }

    /** The device name is sent escaped (%uXXXX), as the app unescapes it. */
    static void bindings(StandInServer.Request req) throws IOException {
        String channel = req.param("channel_id");
        Map<String, Object> wx = service("wechat");
        StringBuilder name = new StringBuilder();
        for (char c : Json.str(wx.get("device")).toCharArray()) {
            name.append(c < 128 ? String.valueOf(c) : String.format("%%u%04X", (int) c));
        }
        List<Object> users;
        synchronized (BINDINGS) {
            users = new ArrayList<Object>(members(channel));
        }
        req.sendJson(Json.obj("DeviceName", name.toString(),
                "QrUrl", Json.str(wx.get("qr")) + (channel.isEmpty() ? "device" : channel) + ".png",
                "UsrInfos", users), StandInServer.UTF8);
    }

    static void unbind(StandInServer.Request req) throws IOException {
        String openId = req.param("openId");
        boolean removed = false;
        synchronized (BINDINGS) {
            for (Iterator<Object> it = members(req.param("channelId")).iterator(); it.hasNext(); ) {
                if (openId.equals(Json.str(Json.map(it.next()).get("OpenId")))) {
                    it.remove();
                    removed = true;
                }
            }
        }
        req.sendJson(Json.obj("ret", removed ? 1 : 0, "msg", removed ? "已解绑" : "没有这个成员"), StandInServer.UTF8);
    }

    /** api.video.example/handler/getdata.ashx?type=3&mod=<id>: a programme and its episodes by group. */
    static void programme(StandInServer.Request req) throws IOException {
        Map<String, Object> all = AppData.data("programmes");
        int id = Json.num(req.param("mod"), -1);
        Map<String, Object> p = null;
        for (Object o : Json.list(all.get("programmes"))) {
            if (Json.num(Json.map(o).get("id"), 0) == id) {
                p = Json.map(o);
            }
        }
        if (!"3".equals(req.param("type")) || p == null) {
            req.sendJson(Json.obj("ret", 0, "msg", "没有这个节目"), StandInServer.GBK);
            return;
        }
        List<Object> groups = new ArrayList<Object>();
        int k = 0;
        for (Object o : Json.list(p.get("episodes"))) {
            Map<String, Object> e = Json.map(o);
            k++;
            int episode = e.containsKey("match") ? Json.num(e.get("match"), 0) : id * 100 + k;
            groups.add(Json.obj("groupname", e.get("groupname"), "num", e.get("num"), "name", e.get("name"),
                    "id", episode, "url", "http://cdn1.tvbrowser.example/vod/" + episode + ".m3u8", "origin", e.get("origin")));
        }
        req.sendJson(Json.obj("ret", 1, "platIcon", all.get("platIcon"),
                "info", Json.obj("img", Json.str(all.get("URL")) + Json.str(p.get("img")), "note", p.get("note"),
                        "name", p.get("name"), "plat", p.get("plat"), "albumType", p.get("albumType"),
                        "author", p.get("author"), "showNum", p.get("showNum")),
                "DATA", groups), StandInServer.GBK);
    }

    /** Help pages and news pages from the data; a stream's page (/site/<plat>-<id>.html) plays its stream. */
    static void page(StandInServer.Request req) throws IOException {
        String title = "直播帝";
        String text = "";
        String video = "";
        Map<String, Object> known = Json.map(service("pages").get(req.path));
        if (!known.isEmpty()) {
            title = Json.str(known.get("title"));
            text = Json.str(known.get("text"));
        } else if (req.path.startsWith("/news/")) {
            Map<String, Object> n = AppData.newsItem(req.path.substring(6).replace(".html", ""));
            if (n == null) {
                req.notFound();
                return;
            }
            title = Json.str(n.get("name"));
            text = Json.str(n.get("text"));
        } else if (req.path.startsWith("/site/")) {
            String name = req.path.substring(6).replace(".html", "");
            int dash = name.lastIndexOf('-');
            AppData.Match m = dash < 0 ? null : AppData.match(Json.num(name.substring(dash + 1), -1), java.time.LocalDateTime.now());
            title = m == null ? "直播 " + name : Json.str(m.m.get("name")) + " " + m.searchName();
            video = "http://cdn1.tvbrowser.example/live/" + name + ".m3u8";
        } else {
            req.notFound();
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body style=\"background:#10243a;color:#fff;font-size:28px\"><h1>" + title + "</h1><p>" + text + "</p>"
                + (video.isEmpty() ? "" : "<video src=\"" + video + "\" controls autoplay width=\"100%\"></video>")
                + "</body></html>";
        req.send(200, "text/html; charset=utf-8", html.getBytes(StandInServer.UTF8));
    }
}
