/*
 * Pairs a URL with a list of TagHeaderItemObject entries, kept in the field named date, on top of
 * BaseJavaBean's code, message, total, name, type and status.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

public class TagHeaderObject extends BaseJavaBean {
    private String URL;
    /**
     * Empty by default. The constructors and setDate store the caller's list itself, not a copy,
     * so later changes to that list show here.
     */
    private List<TagHeaderItemObject> date = new ArrayList<>();

    TagHeaderObject() {
    }

    public TagHeaderObject(int code, String message, int total, String name, String type, String status, String URL, List<TagHeaderItemObject> date) {
        super(code, message, total, name, type, status);
        this.URL = URL;
        this.date = date;
    }

    public TagHeaderObject(String URL, List<TagHeaderItemObject> date) {
        this.URL = URL;
        this.date = date;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String url) {
        this.URL = url;
    }

    public List<TagHeaderItemObject> getDate() {
        return date;
    }

    public void setDate(List<TagHeaderItemObject> date) {
        this.date = date;
    }
}
