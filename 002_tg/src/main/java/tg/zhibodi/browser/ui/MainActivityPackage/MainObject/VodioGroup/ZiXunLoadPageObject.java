/*
 * Holds one page of news articles. items covers only this page, while total counts every article.
 * Comparing the number loaded so far against total tells the caller whether more pages remain.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.VodioGroup;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * One page of news articles (getdata type 6 with b and n); total is the count of all articles.
 */
public class ZiXunLoadPageObject extends BaseJavaBean {
    private String URL;
    /**
     * Kept as text, so it must be parsed before any arithmetic. For example, "45" with 40 articles
     * already loaded means more pages remain.
     */
    private String total;
    private List<ItemsBean> items = new ArrayList<ItemsBean>();

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getURL() {
        return URL;
    }

    public String getTotal() {
        return total;
    }

    /**
     * One article: name and title for display, img the picture, url the page it opens.
     */
    public static class ItemsBean {
        private String name;
        private String title;
        private String img;
        private String url;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
