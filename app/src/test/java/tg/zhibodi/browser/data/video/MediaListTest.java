package tg.zhibodi.browser.data.video;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Test;

public class MediaListTest {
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

    @Test
    public void aPagesParsedUrlsBecomeItsSourcesWithThePlayingOneCurrent() {
        MediaList list = new MediaList();
        list.init("http://v.example/b.mp4", "http://page.example/live", "英超直播", parsed());

        assertEquals("c.m3u8 a.mp4 b.mp4 d.mp4", urls(list));
        assertEquals(3, list.getCurrentIndex());
        assertEquals("英超直播", list.getTitle());
        assertEquals("英超直播", list.getItems().get(0).title);
        assertEquals("http://page.example/live", list.getItems().get(0).source);

        TreeMap<Integer, ArrayList<String>> later = parsed();
        later.get(2).add("http://v.example/e.m3u8");
        list.update(later, "http://v.example/e.m3u8", "http://page.example/live", null);
        assertEquals("c.m3u8 e.m3u8 a.mp4 b.mp4 d.mp4", urls(list));
        assertEquals(2, list.getCurrentIndex());
        assertEquals("英超直播", list.getTitle());
    }

    @Test
    public void aPlayingUrlMissingFromTheMapIsAddedAsTheCurrentSource() {
        MediaList list = new MediaList();
        list.init("http://v.example/x.mp4", "key", "title", new TreeMap<Integer, ArrayList<String>>());
        assertEquals("x.mp4", urls(list));
        assertEquals(1, list.getCurrentIndex());
    }
}
