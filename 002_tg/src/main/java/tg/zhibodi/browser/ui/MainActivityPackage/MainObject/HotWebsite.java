/*
 * Holds the popular-site list from the server; each item names one site and carries what opening
 * it needs.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * The popular websites (getdata type 16); each opens through BrowserUtils.openByType.
 */
public class HotWebsite extends BaseJavaBean {
    /**
     * Starts empty rather than null for an instance built with its initializers.
     */
    private List<ItemsBean> items = new ArrayList<ItemsBean>();

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * opentype selects how the entry opens; data1 and data2 are its parameters.
     */
    public static class ItemsBean {
        private String name;
        private int opentype;
        private String data1;
        private String data2;

        public String getName() {
            return name;
        }

        public int getOpentype() {
            return opentype;
        }

        public String getData1() {
            return data1;
        }

        public String getData2() {
            return data2;
        }
    }
}
