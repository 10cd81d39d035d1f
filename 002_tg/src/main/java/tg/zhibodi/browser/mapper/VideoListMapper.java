/*
 * Turns any object, usually a video list, into a JSON string using one Gson kept by a lazily made
 * shared instance.
 */
package tg.zhibodi.browser.mapper;

import com.google.gson.Gson;

/**
 * Writes a video list as JSON, for the log.
 */
public class VideoListMapper {

    private static VideoListMapper instance;

    private final Gson gson = new Gson();

    /**
     * Synchronized so that two first calls at once still create only one instance.
     */
    public static synchronized VideoListMapper getInstance() {
        if (instance == null) {
            instance = new VideoListMapper();
        }
        return instance;
    }

    public String toJson(Object videoList) {
        return gson.toJson(videoList);
    }
}
