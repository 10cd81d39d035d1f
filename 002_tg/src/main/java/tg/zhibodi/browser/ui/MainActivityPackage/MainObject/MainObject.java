/*
 * Extends BaseJavaBean with seven strings that ChangeMainData fills from top-level keys of the
 * same names. The status fields it also sets, such as update, ret and md5, are inherited.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

public class MainObject extends BaseJavaBean {

    public String ver;
    public String verid;
    public String verurl;
    /**
     * The three _cs fields run parallel to ver, verid and verurl, filled from the keys ver_cs,
     * verid_cs and verurl_cs.
     */
    public String ver_cs;
    public String verid_cs;
    public String verurl_cs;
    /**
     * Filled from the "URL" key, matched without regard to case, so "url" fills it too.
     */
    public String URL;


    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVerid() {
        return verid;
    }

    public void setVerid(String verid) {
        this.verid = verid;
    }

    public String getVerurl() {
        return verurl;
    }

    public void setVerurl(String verurl) {
        this.verurl = verurl;
    }

    public String getVer_cs() {
        return ver_cs;
    }

    public void setVer_cs(String ver_cs) {
        this.ver_cs = ver_cs;
    }

    public String getVerid_cs() {
        return verid_cs;
    }

    public void setVerid_cs(String verid_cs) {
        this.verid_cs = verid_cs;
    }

    public String getVerurl_cs() {
        return verurl_cs;
    }

    public void setVerurl_cs(String verurl_cs) {
        this.verurl_cs = verurl_cs;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
