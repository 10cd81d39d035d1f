package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * What the search screen shows before a search (getdata type 11): the kinds to search in and the
 * tips (HTML).
 */
public class SearchObjInit extends BaseJavaBean {
    private String tips;
    private List<ItemsBean> items = new ArrayList<ItemsBean>();

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getTips() {
        return tips;
    }

    public static class ItemsBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
