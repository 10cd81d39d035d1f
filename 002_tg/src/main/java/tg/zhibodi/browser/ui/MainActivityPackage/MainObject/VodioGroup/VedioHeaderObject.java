/*
 * Holds the sub-tabs of a video page. Each item carries a tab's label and id as text, and selected
 * names the tab opened first.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * The sub-tabs of a video page (getdata type 5) and the one selected first.
 */
public class VedioHeaderObject extends BaseJavaBean {
    private String selected;
    private List<ItemsBean> items = new ArrayList<ItemsBean>();

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getSelected() {
        return selected;
    }

    /**
     * One sub-tab: name is its label and id identifies it.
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
