package tg.zhibodi.browser.data.video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The sources of one programme, travelling between the screens and the players as the
 * "VideoListInfo" extra. The current source is kept as a 1-based index (0: none chosen).
 */
public class MediaList implements Serializable {

    /**
     * One source: url to play or open, title and name as shown, source/info the site it comes from
     * (a "_cj" site opens in its own app), quality its resolution label.
     */
    public static class VideoListItem implements Serializable {
        public String url = "";
        public String title = "";
        public String name = "";
        public String source = "";
        public String info = "";
        public String quality = "";
    }

    public static class QualityItem implements Serializable {
        public String url = "";
        public String name = "";
    }

    /** The order in which the buckets of a page's parsed-URL map become qualities. */
    private static final int[] BUCKET_ORDER = {2, 1, 3};

    private String title = "";
    private String pageKey = "";
    private ArrayList<VideoListItem> items = new ArrayList<VideoListItem>();
    private ArrayList<QualityItem> qualityList = new ArrayList<QualityItem>();
    private int currentIndex = 0;
    private int qualityIndex = 0;

    public String getTitle() {
        return title;
    }

    public ArrayList<VideoListItem> getItems() {
        return items;
    }

    public void setItems(List<? extends VideoListItem> list) {
        items = new ArrayList<VideoListItem>(list);
        for (VideoListItem item : items) {
            if (item.name == null || item.name.length() == 0) {
                item.name = item.title;
            }
        }
        currentIndex = items.isEmpty() ? 0 : 1;
    }

    /**
     * Adds a source; the first one added becomes the current one.
     */
    public void add(String url, String source, String title, String info) {
        VideoListItem item = new VideoListItem();
        item.url = url;
        item.source = source == null ? "" : source;
        item.title = title == null ? "" : title;
        item.name = item.title;
        item.info = info == null ? "" : info;
        items.add(item);
        if (currentIndex == 0) {
            currentIndex = 1;
        }
    }

    /**
     * Fills the list from a programme's sources as the platform page builds them: objects with url,
     * name, plat (the site) and res (the site's icon address, no quality: a source's quality stays empty).
     */
    public void setMediaArray(JSONArray array) {
        items = new ArrayList<VideoListItem>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            VideoListItem item = new VideoListItem();
            item.url = obj.optString("url", "");
            item.name = obj.optString("name", "");
            item.title = item.name;
            item.source = obj.optString("plat", "");
            item.info = item.source;
            items.add(item);
        }
        currentIndex = items.isEmpty() ? 0 : 1;
    }

    /**
     * Builds the list of a web page opened without sources: url, the one about to play, is its
     * source, and the page's parsed-URL map fills the qualities as update does; title names the list.
     */
    public void init(String url, String pageKey, String title, TreeMap<Integer, ArrayList<String>> parsedUrls) {
        this.title = title == null ? "" : title;
        update(parsedUrls, url, pageKey, null);
        if (url != null && url.length() > 0) {
            add(url, this.pageKey, this.title, null);
        }
    }

    /**
     * Fills the qualities from a web page's parsed-URL map (bucket id to the URLs found in it): the
     * buckets 2, 1 and 3 first, then the others in id order, each URL one quality; url, the one
     * about to play, becomes the current quality. The sources stay, and so do the qualities when the
     * map is empty (a quality's own stream); title replaces the list's title unless null.
     */
    public void update(TreeMap<Integer, ArrayList<String>> parsedUrls, String url, String pageKey, String title) {
        if (title != null) {
            this.title = title;
        }
        this.pageKey = pageKey == null ? "" : pageKey;
        if (parsedUrls == null || parsedUrls.isEmpty()) {
            return;
        }
        qualityList = new ArrayList<QualityItem>();
        qualityIndex = 0;
        for (int bucket : BUCKET_ORDER) {
            addBucket(parsedUrls.get(bucket), url);
        }
        for (Map.Entry<Integer, ArrayList<String>> entry : parsedUrls.entrySet()) {
            if (!isOrdered(entry.getKey())) {
                addBucket(entry.getValue(), url);
            }
        }
    }

    private static boolean isOrdered(int bucket) {
        for (int b : BUCKET_ORDER) {
            if (b == bucket) {
                return true;
            }
        }
        return false;
    }

    private void addBucket(List<String> urls, String url) {
        if (urls == null) {
            return;
        }
        for (String u : urls) {
            if (u == null || u.length() == 0) {
                continue;
            }
            QualityItem item = new QualityItem();
            item.url = u;
            item.name = "清晰度" + (qualityList.size() + 1);
            qualityList.add(item);
            if (u.equals(url)) {
                qualityIndex = qualityList.size();
            }
        }
    }

    /** 1-based index of the current source, 0 when none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** 0-based: makes items[position] the current source. */
    public void setIndex(int position) {
        currentIndex = position + 1;
    }

    /** Makes the source with this url the current one; an unknown url changes nothing. */
    public void setCurrentUrl(String url) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).url.equals(url)) {
                currentIndex = i + 1;
                return;
            }
        }
    }

    public ArrayList<QualityItem> getQualityList() {
        return qualityList;
    }

    public int getQualityIndex() {
        return qualityIndex;
    }

    public void setQualityIndex(int index) {
        qualityIndex = index;
    }
}
