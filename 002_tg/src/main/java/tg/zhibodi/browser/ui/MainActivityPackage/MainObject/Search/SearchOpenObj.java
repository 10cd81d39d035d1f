package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * How to open a search result (getdata type 14): opentype for BrowserUtils.openByType, data1 its
 * (encoded) parameter, plat the site. Also the reply of the feedback and open-record posts.
 */
public class SearchOpenObj extends BaseJavaBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String opentype;
        private String data1;
        private String plat;

        public String getOpentype() {
            return opentype;
        }

        public String getData1() {
            return data1;
        }

        public String getPlat() {
            return plat;
        }
    }
}
