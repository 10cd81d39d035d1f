/*
 * Part of the stand-in for the app's server (see StandInServer): the search of getdata.ashx
 * types 11-14. It searches the matches, programmes, channels and categories of the data files by
 * name or by the pinyin initials ("py", one letter per character of the name) that the TV keyboard
 * types. Results carry the app's name markers ("s|...~e" for the hit, "m|...|n" for the label);
 * an opened result's data1 is encoded the way CryptoUtils.decodeText reads it.
 */
package standin;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Search {
    private static final int PAGE = 10;

    private Search() {
    }

    /** One thing that can be found: its kind, search name, initials and what opening it does. */
    private static final class Entry {
        final String key;
        final String kind;
        final String name;
        final String py;
        final String label;
        final String opentype;
        final String data1;

        Entry(String key, String kind, String name, String py, String label, String opentype, String data1) {
            this.key = key;
            this.kind = kind;
            this.name = name;
            this.py = py.toLowerCase(Locale.ROOT);
            this.label = label;
            this.opentype = opentype;
            this.data1 = data1;
        }

        /** The name with the hit marked, or null when the words match neither name nor initials. */
        String hit(String words) {
            int at = name.toLowerCase(Locale.ROOT).indexOf(words);
            if (at < 0 && py.length() == name.length()) {
                at = py.indexOf(words);
            }
            if (at < 0) {
                return null;
            }
            int end = Math.min(at + words.length(), name.length());
            String marked = name.substring(0, at) + "s|" + name.substring(at, end) + "~e" + name.substring(end);
            return label.isEmpty() ? marked : "m|" + label + "|n " + marked;
        }
    }

    private static List<Entry> entries() {
        List<Entry> all = new ArrayList<Entry>();
        LocalDateTime now = LocalDateTime.now();
        for (AppData.Match m : AppData.matches(now)) {
            String label = Json.str(m.m.get("name")) + " " + m.start.format(java.time.format.DateTimeFormatter.ofPattern("MM.dd HH:mm"));
            all.add(new Entry("m" + m.id(), "比赛", m.searchName(), Json.str(m.m.get("py")), label, "6", String.valueOf(m.id())));
        }
        for (Object o : Json.list(AppData.data("programmes").get("programmes"))) {
            Map<String, Object> p = Json.map(o);
            all.add(new Entry("p" + Json.str(p.get("id")), "节目", Json.str(p.get("name")), Json.str(p.get("py")),
                    Json.str(p.get("plat")), "8", Json.str(p.get("id"))));
        }
        for (Object o : Json.list(AppData.data("channels").get("zhibotai"))) {
            Map<String, Object> c = Json.map(o);
            all.add(new Entry("c" + Json.str(c.get("id")), "频道", Json.str(c.get("name")), Json.str(c.get("py")),
                    "体育台", "0", Json.str(c.get("id"))));
        }
        for (Map.Entry<String, Object> c : Json.map(AppData.data("categories").get("cates")).entrySet()) {
            Map<String, Object> cate = Json.map(c.getValue());
            all.add(new Entry("l" + c.getKey(), "赛事", Json.str(cate.get("name")), Json.str(cate.get("py")),
                    "", "4", c.getKey()));
        }
        return all;
    }

    static Map<String, Object> init() {
        Map<String, Object> s = Json.map(AppData.data("service").get("search"));
        List<Object> items = new ArrayList<Object>();
        for (Object w : Json.list(s.get("hot"))) {
            items.add(Json.obj("name", w));
        }
        return Json.obj("items", items, "tips", s.get("tips"));
    }

    /** Type 12 (first page, with hot words and kinds) and type 13 (a later page); kind "" is all. */
    static Map<String, Object> find(String keys, String kind, int page, boolean first) {
        String words = keys.trim().toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<Object>();
        Map<String, Integer> kinds = new LinkedHashMap<String, Integer>();
        List<String> names = new ArrayList<String>();
        int total = 0;
        if (!words.isEmpty()) {
            for (Entry e : entries()) {
                String n = e.hit(words);
                if (n == null) {
                    continue;
                }
                total++;
                kinds.put(e.kind, kinds.containsKey(e.kind) ? kinds.get(e.kind) + 1 : 1);
                names.add(e.name);
                if (kind.isEmpty() || kind.equals(e.kind)) {
                    found.add(Json.obj("n", n, "id", e.key));
                }
            }
        }
        int pages = (found.size() + PAGE - 1) / PAGE;
        int from = Math.max(page - 1, 0) * PAGE;
        List<Object> list = new ArrayList<Object>(found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size())));
        Map<String, Object> data = Json.obj("list", list);
        if (first) {
            List<Object> hot = new ArrayList<Object>();
            for (Object w : Json.list(Json.map(AppData.data("service").get("search")).get("hot"))) {
                String word = Json.str(w);
                boolean related = !words.isEmpty() && word.toLowerCase(Locale.ROOT).contains(words);
                for (String n : names) {
                    related |= n.contains(word);
                }
                if (related) {
                    hot.add(Json.obj("n", word));
                }
            }
            List<Object> types = new ArrayList<Object>();
            if (total > 0) {
                types.add(Json.obj("n", "全部(" + total + ")"));
                for (Map.Entry<String, Integer> k : kinds.entrySet()) {
                    types.add(Json.obj("n", k.getKey() + "(" + k.getValue() + ")"));
                }
            }
            data = Json.obj("hot", hot, "list", list, "tp", pages, "types", types);
        }
        return Json.obj("data", data);
    }

    /** Type 14: how to open a result; data1 goes through CryptoUtils.decodeText in the app. */
    static Map<String, Object> open(String id) {
        for (Entry e : entries()) {
            if (e.key.equals(id)) {
                return Json.obj("data", Json.obj("opentype", e.opentype, "data1", encode(e.data1), "plat", ""));
            }
        }
        return Json.obj("ret", 0, "data", Json.obj("opentype", "-1", "data1", "该内容已下线", "plat", ""));
    }

    /**
     * The encoding CryptoUtils.decodeText undoes: Base64 (GBK) of a marker character, the marker's
     * distance from 'E' less one in filler characters, and the Base64 of the text.
     */
    public static String encode(String text) {
        Base64.Encoder b64 = Base64.getEncoder();
        int skip = 1 + text.length() % 3;
        String inner = b64.encodeToString(text.getBytes(StandInServer.GBK));
        String outer = (char) ('E' + skip) + "zbd".substring(0, skip - 1) + inner;
        return b64.encodeToString(outer.getBytes(StandInServer.GBK));
    }
}
