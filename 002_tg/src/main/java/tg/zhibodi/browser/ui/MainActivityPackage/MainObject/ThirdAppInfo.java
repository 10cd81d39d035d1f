/*
 * Wraps a list of ItemsBean entries under the BaseJavaBean status fields. Each entry is eight
 * plain strings with a getter and a setter each. IsOpenYz reuses the same nested type for its own
 * list.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

public class ThirdAppInfo extends BaseJavaBean {

    /**
     * Has no initialiser, unlike MoreMatchInfoObject, so getItems returns null until setItems is
     * called.
     */
    public List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Static, so entries can be created without an enclosing ThirdAppInfo; every field is public
     * and also reachable through its accessor.
     */
    public static class ItemsBean {
        public String appname;
        public String platname;
        public String apkurl;
        public String apkpackname;
        public String schema;
        /**
         * Stored and returned as given; nothing in this class checks or transforms any of the
         * eight strings.
         */
        public String secret;
        public String miniVer;
        public String action;

        public String getAppname() {
            return appname;
        }

        public void setAppname(String appname) {
            this.appname = appname;
        }

        public String getPlatname() {
            return platname;
        }

        public void setPlatname(String platname) {
            this.platname = platname;
        }

        public String getApkpackname() {
            return apkpackname;
        }

        public void setApkpackname(String apkpackname) {
            this.apkpackname = apkpackname;
        }

        public String getApkurl() {
            return apkurl;
        }

        public void setApkurl(String apkurl) {
            this.apkurl = apkurl;
        }

        public String getSchema() {
            return schema;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public String getMiniVer() {
            return miniVer;
        }

        public void setMiniVer(String miniVer) {
            this.miniVer = miniVer;
        }

        /**
         * Only this pair lists its setter before its getter; the order carries no meaning.
         */
        public void setAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }
}
