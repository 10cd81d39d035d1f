package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * A programme's sources (getdata type 7): its name, state (2: no longer playable), the source
 * sites' icon and one entry per source.
 */
public class VideoInfoObject extends BaseJavaBean {
    private int state;
    private String platIcon;
    private String showname;
    public List<VideoBean> video = new ArrayList<VideoBean>();

    public int getState() {
        return state;
    }

    public String getPlatIcon() {
        return platIcon;
    }

    public String getShowname() {
        return showname;
    }

    /**
     * One source: the site (plat), its page url and the alternative urls by resolution.
     */
    public static class VideoBean {
        private int id;
        private String plat;
        private String name;
        private String url;
        private int isfull;
        private String res;
        private String url_r;
        private String url_h;
        private String comment;
        private String note;

        public int getId() {
            return id;
        }

        public String getPlat() {
            return plat;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public int getIsfull() {
            return isfull;
        }

        public String getRes() {
            return res;
        }

        public String getUrl_r() {
            return url_r;
        }

        public String getUrl_h() {
            return url_h;
        }

        public String getComment() {
            return comment;
        }

        public String getNote() {
            return note;
        }
    }
}
