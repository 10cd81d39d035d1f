/*
 * Holds a URL and the zhibotai list of ItemObject tiles, on top of BaseJavaBean's code, message,
 * total, name, type and status. GridLayout_SportTV keeps one as mMainObject.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.SportTVObject;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

public class SportTVObject extends BaseJavaBean {
    private String URL;
    /**
     * Empty by default. No constructor sets it, so only setZhibotai replaces it.
     */
    private List<ItemObject> zhibotai = new ArrayList<>();

    public SportTVObject() {
    }

    public SportTVObject(int code, String message, int total, String name, String type, String status, String URL) {
        super(code, message, total, name, type, status);
        this.URL = URL;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public List<ItemObject> getZhibotai() {
        return zhibotai;
    }

    public void setZhibotai(List<ItemObject> zhibotai) {
        this.zhibotai = zhibotai;
    }
}
