/*
 * Part of the stand-in for the app's server (see StandInServer): u2/getdata.ashx by "type" and
 * u2/SendData.ashx. Each answer is computed from the request's parameters and the data files
 * home.json, channels.json, matches.json, categories.json, programmes.json and service.json.
 * Match dates, times and states are worked out from today's clock at answer time. Every answer
 * starts with "update" and "md5": when the client sends the md5 of the current data it gets
 * update 0 (and keeps its cache), else update 1 with the data. zp=1 asks for Base64 of gzip of the
 * GBK JSON; without it the GBK JSON is sent as it is.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

final class AppData {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final int PAGE = 10;

    private AppData() {
    }

    static Map<String, Object> data(String file) {
        return Data.FILES.get(file);
    }

    /** The data files, read once. */
    private static final class Data {
        static final Map<String, Map<String, Object>> FILES = new LinkedHashMap<String, Map<String, Object>>();

        static {
            for (String f : new String[]{"home", "channels", "matches", "categories", "programmes", "service"}) {
                FILES.put(f, Json.map(Json.parse(StandInServer.resource(f + ".json"))));
            }
        }
    }

    static void getData(StandInServer.Request req) throws IOException {
        int type = Json.num(req.param("type"), -1);
        String cateid = req.param("cateid");
        Map<String, Object> answer;
        switch (type) {
            case 0: answer = home(req.param("ver")); break;
            case 1: answer = copyOf(data("channels")); break;
            case 2: answer = Json.obj("URL", data("home").get("URL"), "items", data("home").get("more")); break;
            case 3: answer = tabs(cateid); break;
            case 4: answer = req.param("date").isEmpty() ? days(cateid) : matchesOn(cateid, req.param("date")); break;
            case 5: answer = subTabs(cateid, req.param("twoid")); break;
            case 6:
                answer = req.params.containsKey("b")
                        ? news(req.param("threeid"), Json.num(req.param("b"), 0), Json.num(req.param("n"), PAGE))
                        : videoColumn(req.param("threeid"));
                break;
            case 7: answer = sources(Json.num(req.param("videoid"), -1)); break;
            case 8: answer = rank(req.param("rankid")); break;
            case 9: answer = groups(cateid, "5".equals(req.param("opentype"))); break;
            case 10: answer = groupMatches(cateid, req.param("threeid"), "5".equals(req.param("opentype"))); break;
            case 11: answer = Search.init(); break;
            case 12: answer = Search.find(unescape(req.param("keys")), unescape(req.param("t")), 1, true); break;
            // the app numbers the pages after type 12's first one from 1
            case 13: answer = Search.find(unescape(req.param("keys")), unescape(req.param("t")),
                    Json.num(req.param("page"), 0) + 1, false); break;
            case 14: answer = Search.open(req.param("id")); break;
            case 15:
                report("反馈 " + unescape(req.param("t")) + ": " + unescape(req.param("content")) + " / "
                        + unescape(req.param("detail")) + " (" + req.param("device") + ")");
                answer = Json.obj("msg", "收到");
                break;
            case 16: answer = Json.obj("items", data("home").get("hot")); break;
            case 94: answer = Json.obj("items", data("home").get("apps")); break;
            case 96:
                report("广告 " + req.param("adid") + " " + req.param("adtype") + " di=" + req.param("di"));
                answer = Json.obj("msg", "收到");
                break;
            default: answer = Json.obj("ret", 0, "msg", "未知的请求类型 " + req.param("type"));
        }
        reply(req, answer);
    }

    /** u2/SendData.ashx: the record of what a deep link or search opened. */
    static void sendData(StandInServer.Request req) throws IOException {
        report("打开记录 type=" + req.param("type") + " opentype=" + req.param("opentype") + " id=" + req.param("id"));
        // the app sends no zp here but reads the answer as a zp=1 one (Base64 of gzip)
        req.params.put("zp", "1");
        reply(req, Json.obj("msg", "收到"));
    }

    static void report(String line) {
        System.out.println("[stand-in] " + line);
    }

    /**
     * Wraps the data with update, md5, ret, msg, currVer and plat, and sends it (zp=1: Base64 of
     * gzip). The md5 leaves out the clock ("time"), so it changes only when the data does.
     */
    static void reply(StandInServer.Request req, Map<String, Object> data) throws IOException {
        Object ret = data.containsKey("ret") ? data.remove("ret") : 1;
        Object msg = data.containsKey("msg") ? data.remove("msg") : "";
        Map<String, Object> content = new LinkedHashMap<String, Object>(data);
        content.remove("time");
        String md5 = md5(Json.write(content).getBytes(StandInServer.GBK));
        boolean same = md5.equalsIgnoreCase(req.param("md5"));
        Map<String, Object> out = Json.obj("update", same ? 0 : 1, "md5", md5, "ret", ret, "msg", msg,
                "currVer", md5, "plat", req.param("plat"));
        if (!same) {
            out.putAll(data);
        }
        byte[] gbk = Json.write(out).getBytes(StandInServer.GBK);
        if ("1".equals(req.param("zp"))) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(zipped);
            gz.write(gbk);
            gz.close();
            req.send(200, "text/plain; charset=us-ascii", Base64.getEncoder().encode(zipped.toByteArray()));
        } else {
            req.send(200, "application/json; charset=gbk", gbk);
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Undoes BrowserUtils.toUnicodeEscape ("\u4e2d\u8d85"); other text is returned as it is. */
    static String unescape(String s) {
        if (!s.startsWith("\\u")) {
            return s;
        }
        StringBuilder b = new StringBuilder();
        for (String part : s.substring(2).split("\\\\u", -1)) {
            try {
                b.append((char) Integer.parseInt(part, 16));
            } catch (NumberFormatException e) {
                b.append("\\u").append(part);
            }
        }
        return b.toString();
    }

    private static Map<String, Object> copyOf(Map<String, Object> m) {
        return Json.map(Json.parse(Json.write(m)));
    }

    // ---- type 0: the home screen (ChangeMainData reads apk and patch last) ----

    /** The patch goes only to the version code it was made for ("ver" of the data's patch). */
    private static Map<String, Object> home(String ver) {
        Map<String, Object> home = copyOf(data("home"));
        Map<String, Object> v = Json.map(data("service").get("version"));
        LocalDateTime now = LocalDateTime.now();
        Map<String, Object> patch = Json.map(home.get("patch"));
        if (!Json.str(patch.remove("ver")).equals(ver)) {
            patch.put("patchUrl", "");
        }
        String patchUrl = Json.str(patch.get("patchUrl"));
        if (!patchUrl.isEmpty() && Json.str(patch.get("patchMd5")).isEmpty()) {
            byte[] file = Media.download(patchUrl.replaceFirst("^https?://[^/]+", ""));
            if (file != null) {
                patch.put("patchMd5", md5(file).toUpperCase());
            }
        }
        return Json.obj("URL", home.get("URL"),
                "time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                "date", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                "ver", Json.str(v.get("ver")), "verid", Json.str(v.get("verCode")), "verurl", Json.str(v.get("url")),
                "ver_cs", Json.str(v.get("ver_cs")), "verid_cs", Json.str(v.get("verCode_cs")),
                "verurl_cs", Json.str(v.get("url_cs")),
                "up", home.get("up"), "down", home.get("down"), "custom", home.get("custom"),
                "apk", home.get("apk"), "patch", patch);
    }

    // ---- categories: tabs (3), sub-tabs (5), ranks (8), news and video column (6) ----

    private static Map<String, Object> cate(String cateid) {
        return Json.map(Json.map(data("categories").get("cates")).get(cateid));
    }

    private static Map<String, Object> tabs(String cateid) {
        Map<String, Object> cate = cate(cateid);
        if (cate.isEmpty()) {
            return Json.obj("ret", 0, "msg", "没有这个分类", "items", new ArrayList<Object>());
        }
        List<Object> items = new ArrayList<Object>();
        for (Object o : Json.list(cate.get("tabs"))) {
            Map<String, Object> t = Json.map(o);
            String id = Json.str(t.get("id"));
            items.add(Json.obj("id", id, "name", t.get("name"), "opentype", t.get("opentype"),
                    "img", "tab_" + id + ".png", "img_up", "tab_" + id + "_up.png"));
        }
        // MatchPageView loads the logo as it stands, so it is a whole address
        return Json.obj("URL", data("categories").get("URL"), "logo", Json.str(data("categories").get("URL")) + Json.str(cate.get("logo")),
                "selected", "0", "items", items);
    }

    private static Map<String, Object> subTabs(String cateid, String tabId) {
        for (Object o : Json.list(cate(cateid).get("tabs"))) {
            if (tabId.equals(Json.str(Json.map(o).get("id")))) {
                return Json.obj("selected", "0", "items", Json.list(Json.map(o).get("sub")));
            }
        }
        return Json.obj("ret", 0, "msg", "没有这个栏目", "selected", "0", "items", new ArrayList<Object>());
    }

    private static Map<String, Object> rank(String rankid) {
        Map<String, Object> r = Json.map(Json.map(data("categories").get("ranks")).get(rankid));
        if (r.isEmpty()) {
            return Json.obj("ret", 0, "msg", "暂无排名", "items", new LinkedHashMap<String, Object>(), "rank", new ArrayList<Object>());
        }
        return copyOf(r);
    }

    private static Map<String, Object> news(String listId, int begin, int count) {
        List<Object> all = Json.list(Json.map(data("categories").get("news")).get(listId));
        List<Object> items = new ArrayList<Object>();
        for (int i = Math.max(begin, 0); i < all.size() && items.size() < Math.max(count, 0); i++) {
            Map<String, Object> n = Json.map(all.get(i));
            items.add(Json.obj("name", n.get("name"), "img", n.get("img"), "title", n.get("name"),
                    "url", "http://cdn1.tvbrowser.example/news/" + Json.str(n.get("id")) + ".html"));
        }
        return Json.obj("URL", "http://cdn1.tvbrowser.example/img/news/", "total", String.valueOf(all.size()), "items", items);
    }

    static Map<String, Object> newsItem(String id) {
        for (Object list : Json.map(data("categories").get("news")).values()) {
            for (Object o : Json.list(list)) {
                if (id.equals(Json.str(Json.map(o).get("id")))) {
                    return Json.map(o);
                }
            }
        }
        return null;
    }

    private static Map<String, Object> videoColumn(String listId) {
        List<Object> items = new ArrayList<Object>();
        for (Object o : Json.list(data("programmes").get("programmes"))) {
            Map<String, Object> p = Json.map(o);
            if (Json.list(p.get("lists")).contains(listId)) {
                List<Object> eps = Json.list(p.get("episodes"));
                String latest = eps.isEmpty() ? "0" : Json.str(Json.map(eps.get(0)).get("num"));
                items.add(Json.obj("id", p.get("id"), "img", p.get("img"), "name", p.get("name"),
                        "num", latest, "showNum", p.get("showNum")));
            }
        }
        return Json.obj("URL", data("programmes").get("URL"), "items", items);
    }

    // ---- matches: dates (4), a day's matches (4 + date), groups (9), group matches (10), sources (7) ----

    /** A match of matches.json with its start worked out from today ("day" + "time", or "at" minutes from now). */
    static final class Match {
        final Map<String, Object> m;
        final LocalDateTime start;

        Match(Map<String, Object> m, LocalDateTime now) {
            this.m = m;
            if (m.containsKey("at")) {
                LocalDateTime t = now.plusMinutes(Json.num(m.get("at"), 0)).withSecond(0).withNano(0);
                start = t.withMinute(t.getMinute() / 5 * 5);
            } else {
                start = LocalDate.now().plusDays(Json.num(m.get("day"), 0)).atTime(LocalTime.parse(Json.str(m.get("time"))));
            }
        }

        int id() {
            return Json.num(m.get("id"), 0);
        }

        List<Object> sources() {
            return Json.list(m.get("src"));
        }

        /** 0 not started, 1 live (two hours from the start), 3 replay, 2 over without a replay. */
        int state(LocalDateTime now) {
            if (now.isBefore(start)) {
                return 0;
            }
            if (now.isBefore(start.plusHours(2))) {
                return 1;
            }
            return sources().isEmpty() ? 2 : 3;
        }

        boolean in(String cateid) {
            return "10000".equals(cateid) || Json.list(m.get("cate")).contains(cateid);
        }

        String day() {
            return start.format(DAY);
        }

        String searchName() {
            String away = Json.str(m.get("team_g"));
            return Json.str(m.get("team_h")) + ("null".equals(away) ? "" : "VS" + away);
        }

        Map<String, Object> row(LocalDateTime now) {
            int state = state(now);
            return Json.obj("id", id(), "name", m.get("name"), "date", day(),
                    "starttime", start.format(DateTimeFormatter.ofPattern("HH:mm")),
                    "state", String.valueOf(state), "num", String.valueOf(sources().size()), "live", state,
                    "team_h", m.get("team_h"), "team_g", m.get("team_g"),
                    "logo_h", m.get("logo_h"), "logo_g", m.get("logo_g"),
                    "score", state == 0 ? "" : Json.str(m.get("score")));
        }
    }

    static List<Match> matches(LocalDateTime now) {
        List<Match> all = new ArrayList<Match>();
        for (Object o : Json.list(data("matches").get("matches"))) {
            all.add(new Match(Json.map(o), now));
        }
        Collections.sort(all, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                return a.start.compareTo(b.start);
            }
        });
        return all;
    }

    static Match match(int id, LocalDateTime now) {
        for (Match m : matches(now)) {
            if (m.id() == id) {
                return m;
            }
        }
        return null;
    }

    static String weekName(LocalDate day) {
        long offset = day.toEpochDay() - LocalDate.now().toEpochDay();
        if (offset == 0) {
            return "今天";
        }
        if (offset == 1) {
            return "明天";
        }
        if (offset == -1) {
            return "昨天";
        }
        return WEEK[day.getDayOfWeek().getValue() - 1];
    }

    private static Map<String, Object> days(String cateid) {
        List<Object> date = new ArrayList<Object>();
        LocalDate today = LocalDate.now();
        for (int d = -1; d <= 2; d++) {
            LocalDate day = today.plusDays(d);
            date.add(Json.obj("time", day.format(DAY), "week", weekName(day), "selected", d == 0 ? 1 : 0));
        }
        return Json.obj("URL", data("matches").get("logo"), "date", date);
    }

    private static Map<String, Object> matchesOn(String cateid, String day) {
        LocalDateTime now = LocalDateTime.now();
        List<Object> items = new ArrayList<Object>();
        int selected = -1;
        for (Match m : matches(now)) {
            if (m.in(cateid) && m.day().equals(day)) {
                if (selected < 0 && m.state(now) <= 1) {
                    selected = items.size();
                }
                items.add(m.row(now));
            }
        }
        return Json.obj("URL", data("matches").get("logo"), "selected", String.valueOf(Math.max(selected, 0)), "items", items);
    }

    /** Live groups are the days ahead with matches still to come; replay groups the days with matches over. */
    private static Map<String, Object> groups(String cateid, boolean replay) {
        LocalDateTime now = LocalDateTime.now();
        List<String> days = new ArrayList<String>();
        for (Match m : matches(now)) {
            if (m.in(cateid) && (m.state(now) >= 2) == replay && !days.contains(m.day())) {
                days.add(m.day());
            }
        }
        if (replay) {
            Collections.reverse(days);
        }
        List<Object> items = new ArrayList<Object>();
        for (String d : days) {
            LocalDate day = LocalDate.parse(d, DAY);
            items.add(Json.obj("id", d, "name", weekName(day) + " " + day.format(DateTimeFormatter.ofPattern("MM.dd"))));
        }
        return Json.obj("selected", "0", "items", items);
    }

    private static Map<String, Object> groupMatches(String cateid, String day, boolean replay) {
        LocalDateTime now = LocalDateTime.now();
        List<Object> items = new ArrayList<Object>();
        for (Match m : matches(now)) {
            if (m.in(cateid) && m.day().equals(day) && (m.state(now) >= 2) == replay) {
                items.add(m.row(now));
            }
        }
        return Json.obj("URL", data("matches").get("logo"), "selected", "0", "items", items);
    }

    private static Map<String, Object> sources(int id) {
        LocalDateTime now = LocalDateTime.now();
        Object icons = data("matches").get("platIcon");
        Match m = match(id, now);
        if (m == null) {
            return Json.obj("ret", 0, "msg", "暂无比赛源", "state", 2, "platIcon", icons, "showname", "", "video", new ArrayList<Object>());
        }
        Map<String, Object> known = Json.map(data("matches").get("sources"));
        List<Object> video = new ArrayList<Object>();
        int k = 0;
        for (Object p : m.sources()) {
            String plat = Json.str(p);
            Map<String, Object> s = Json.map(known.get(plat));
            k++;
            String url;
            String full;
            String highlights;
            if (Boolean.TRUE.equals(s.get("app"))) {
                url = plat + "://play/" + id;
                full = url;
                highlights = url;
            } else if (Boolean.TRUE.equals(s.get("page"))) {
                url = "http://www.tvbrowser.example/site/" + plat + "-" + id + ".html";
                full = url;
                highlights = url;
            } else {
                url = "http://cdn1.tvbrowser.example/live/" + plat + "-" + id + ".m3u8";
                full = "http://cdn1.tvbrowser.example/vod/" + plat + "-" + id + "-full.m3u8";
                highlights = "http://cdn1.tvbrowser.example/vod/" + plat + "-" + id + "-hl.m3u8";
            }
            video.add(Json.obj("id", id * 10 + k, "name", s.get("name"), "plat", plat, "res", plat, "isfull", 1,
                    "url", url, "url_r", full, "url_h", highlights, "comment", s.get("comment"), "note", s.get("note")));
        }
        return Json.obj("state", m.state(now), "platIcon", icons,
                "showname", Json.str(m.m.get("name")) + " " + m.searchName(), "video", video);
    }
}
