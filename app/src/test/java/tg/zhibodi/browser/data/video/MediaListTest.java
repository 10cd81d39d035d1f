/*
 * Checks MediaList against a channel that Gson parses from JSON and against a map of parsed URLs
 * keyed by integers. setItems keeps each source's title as its name, and update builds the quality
 * list from the map and marks the playing URL. init with an empty map adds the playing URL as the
 * only source. urls and qualities reduce each list to file names, which keeps the asserted strings
 * short.
 */
package tg.zhibodi.browser.data.video;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Test;

import com.google.gson.Gson;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.SportTVObject.ItemObject;

public class MediaListTest {
    /**
     * The map has three keys, 1, 2 and 5, with two URLs under key 1; the TreeMap keeps the keys in
     * ascending order.
     */
    private static TreeMap<Integer, ArrayList<String>> parsed() {
        TreeMap<Integer, ArrayList<String>> map = new TreeMap<Integer, ArrayList<String>>();
        map.put(1, new ArrayList<String>(Arrays.asList("http://v.example/a.mp4", "http://v.example/b.mp4")));
        map.put(2, new ArrayList<String>(Arrays.asList("http://v.example/c.m3u8")));
        map.put(5, new ArrayList<String>(Arrays.asList("http://v.example/d.mp4")));
        return map;
    }

    private static String urls(MediaList list) {
        StringBuilder sb = new StringBuilder();
        for (MediaList.VideoListItem item : list.getItems()) {
            sb.append(item.url.substring(item.url.lastIndexOf('/') + 1)).append(' ');
        }
        return sb.toString().trim();
    }

    private static String qualities(MediaList list) {
        StringBuilder sb = new StringBuilder();
        for (MediaList.QualityItem item : list.getQualityList()) {
            sb.append(item.name).append('=').append(item.url.substring(item.url.lastIndexOf('/') + 1)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void aChannelsSourcesKeepTheirTitlesAndAPagesParsedUrlsBecomeItsQualities() {
        ItemObject channel = new Gson().fromJson("{name:'五星体育',video:[{url:'http://v.example/wxty.m3u8',title:'五星体育',source:'smg'},"
                + "{url:'http://page.example/wxty',title:'五星体育（网页）',source:'smg'}]}", ItemObject.class);
        MediaList list = new MediaList();
        list.setItems(channel.getVideo());
        list.setIndex(1);
        assertEquals("五星体育", list.getItems().get(0).name);
        assertEquals("五星体育（网页）", list.getItems().get(1).name);

        // The page URL matches the second source, which getCurrentIndex reports as 2. The four map
        // URLs become numbered qualities in the asserted order c, a, b, d. b.mp4, the playing URL,
        // is third, so getQualityIndex is 3.
        list.update(parsed(), "http://v.example/b.mp4", "http://page.example/wxty", null);
        assertEquals("wxty.m3u8 wxty", urls(list));
        assertEquals(2, list.getCurrentIndex());
        assertEquals("清晰度1=c.m3u8 清晰度2=a.mp4 清晰度3=b.mp4 清晰度4=d.mp4", qualities(list));
        assertEquals(3, list.getQualityIndex());
    }

    @Test
    public void aPlayingUrlMissingFromTheMapIsAddedAsTheCurrentSource() {
        MediaList list = new MediaList();
        // The map is empty, so the only source is the playing URL itself, at current index 1.
        list.init("http://v.example/x.mp4", "key", "title", new TreeMap<Integer, ArrayList<String>>());
        assertEquals("x.mp4", urls(list));
        assertEquals(1, list.getCurrentIndex());
    }
}
