/*
 * Wraps a list under the BaseJavaBean status fields, typed with ThirdAppInfo.ItemsBean rather than
 * its own nested class.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

public class IsOpenYz extends BaseJavaBean {

    public List<ThirdAppInfo.ItemsBean> items;

    public List<ThirdAppInfo.ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ThirdAppInfo.ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {
        public String mbVerification;

        /**
         * The accessor names say appname, but both accessors read and write mbVerification.
         */
        public String getAppname() {
            return mbVerification;
        }

        public void setAppname(String appname) {
            this.mbVerification = appname;
        }
    }
}
