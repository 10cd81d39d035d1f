package tg.zhibodi.browser.data.video;

import android.content.Context;

/**
 * A video the web client found on a page, handed to the browser screen's player launch: direct
 * when the url is itself the video (no source list is rebuilt then), parsed when it came from the
 * page's parsed-URL map (the title then gets no "视频" suffix).
 */
public class ParsedVideoInfo {
    private final String url;
    private final String title = "";
    private boolean direct = false;
    private boolean parsed = false;

    public ParsedVideoInfo(Context context, String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isParsed() {
        return parsed;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }
}
