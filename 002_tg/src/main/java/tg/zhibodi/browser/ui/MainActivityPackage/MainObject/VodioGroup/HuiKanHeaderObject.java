/*
 * Holds the group tabs of a results/replay page. Each item gives a group's label and its id, both
 * as text; selected names the group shown first.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * The groups of a results/replay page (getdata type 9) and the one selected first.
 */
public class HuiKanHeaderObject extends BaseJavaBean {
    private String selected;
    private List<ItemsBean> items = new ArrayList<ItemsBean>();

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getSelected() {
        return selected;
    }

    /**
     * One group tab: name is the label shown and id identifies the group.
     */
    public static class ItemsBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
