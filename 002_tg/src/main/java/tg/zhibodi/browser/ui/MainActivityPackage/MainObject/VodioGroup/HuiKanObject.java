package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.MatchInfoObject;
import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * The matches of one group of a results/replay page (getdata type 10).
 */
public class HuiKanObject extends BaseJavaBean {
    private String selected;
    private String URL;
    private List<ItemsBean> items = new ArrayList<ItemsBean>();

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getSelected() {
        return selected;
    }

    public String getURL() {
        return URL;
    }

    /**
     * A match, with the day it is played on.
     */
    public static class ItemsBean extends MatchInfoObject {
        private String date;

        public String getDate() {
            return date;
        }
    }
}
