package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * The programmes of a video column (getdata type 6 without b/n).
 */
public class ShipinlanObject extends BaseJavaBean {
    private String URL;
    private List<ItemsBean> items = new ArrayList<ItemsBean>();

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getURL() {
        return URL;
    }

    /**
     * A programme: showNum 1 shows num (its episode count) over the picture.
     */
    public static class ItemsBean {
        private String id;
        private String name;
        private String img;
        private int showNum;
        private String num;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public int getShowNum() {
            return showNum;
        }

        public String getNum() {
            return num;
        }
    }
}
