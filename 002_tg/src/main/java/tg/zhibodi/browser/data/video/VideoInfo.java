package tg.zhibodi.browser.data.video;

import java.io.Serializable;

/**
 * What a player is asked to play, sent as the "VideoInfo" extra: the url (playUrl, when set, is
 * the stream actually played), its title, the page key it came from, whether the page was an
 * "android" one (type 1, else 0) and the list of sources it belongs to.
 */
public class VideoInfo implements Serializable {
    private String url = "";
    private String playUrl = "";
    private String title = "";
    private String key = "";
    private int type = 0;
    private boolean m3u8 = false;
    private MediaList mediaList = null;

    /** A video with nothing to play and an empty source list, for a player started without one. */
    public VideoInfo createDefault() {
        VideoInfo info = new VideoInfo();
        info.mediaList = new MediaList();
        return info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The stream to play: playUrl when set, else url. */
    public String getPlayUrl() {
        return playUrl != null && playUrl.length() > 0 ? playUrl : url;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** 1 when the page was an "android" page (the player then offers no other sources), else 0. */
    public int getKernelType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setM3u8(boolean m3u8) {
        this.m3u8 = m3u8;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void setMediaList(MediaList mediaList) {
        this.mediaList = mediaList;
    }
}
