/*
 * Holds a URL, a selected string and a list of MatchInfoObject entries, on top of the code,
 * message, total, name, type and status that BaseJavaBean keeps. Plain getters and setters give
 * access to them.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

public class RealUpdateObject extends BaseJavaBean {
    private String URL;
    private String selected;
    /**
     * Starts as an empty list, so a bean built without items returns an empty list rather than
     * null. The constructors and setItems store the caller's list itself, which may be null.
     */
    private List<MatchInfoObject> items = new ArrayList<>();

    /**
     * Package-private, so only code in this package can build an empty bean; URL and selected stay
     * null.
     */
    RealUpdateObject() {
    }

    public RealUpdateObject(int code, String message, int total, String name, String type, String status, String URL, String selected, List<MatchInfoObject> item) {
        super(code, message, total, name, type, status);
        this.URL = URL;
        this.selected = selected;
        this.items = item;
    }

    /**
     * Sets only this class's three fields; the inherited fields keep what BaseJavaBean's
     * no-argument constructor leaves.
     */
    public RealUpdateObject(String URL, String selected, List<MatchInfoObject> item) {
        this.URL = URL;
        this.selected = selected;
        this.items = item;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String url) {
        this.URL = url;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public List<MatchInfoObject> getItems() {
        return items;
    }

    public void setItems(List<MatchInfoObject> item) {
        this.items = item;
    }

}
