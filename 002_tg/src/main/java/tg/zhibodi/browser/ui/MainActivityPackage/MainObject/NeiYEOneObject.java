package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * The first-level tabs of a category page (getdata type 3): the tabs, the one selected first,
 * the category's logo and its web page.
 */
public class NeiYEOneObject extends BaseJavaBean {
    private String selected;
    private String logo;
    private String URL;
    private List<ItemsBean> items = new ArrayList<ItemsBean>();

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getSelected() {
        return selected;
    }

    public String getLogo() {
        return logo;
    }

    public String getURL() {
        return URL;
    }

    /**
     * A tab; opentype (a number as text) tells which page it shows.
     */
    public static class ItemsBean {
        private String id;
        private String opentype;
        private String name;
        private String img;
        private String img_up;

        public String getId() {
            return id;
        }

        public String getOpentype() {
            return opentype;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getImg_up() {
            return img_up;
        }
    }
}
