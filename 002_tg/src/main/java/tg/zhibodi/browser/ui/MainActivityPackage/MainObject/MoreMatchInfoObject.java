/*
 * Pairs a URL with a list of MoreItemObject entries on top of the BaseJavaBean status fields.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

public class MoreMatchInfoObject extends BaseJavaBean {

    private String URL;
    /**
     * Starts as an empty list, so getItems returns a non-null list when the no-argument
     * constructor is used.
     */
    private List<MoreItemObject> items = new ArrayList<>();
    public MoreMatchInfoObject(){}
    /**
     * Hands the six status values to the BaseJavaBean constructor before storing the URL and list.
     */
    public MoreMatchInfoObject(int ret, String msg, int update, String currVer, String plat, String md5,String URL,List<MoreItemObject> items){
        super(ret, msg,update, currVer, plat, md5);
        this.URL=URL;
        // Stores the given list reference, so passing null replaces the empty default with null.
        this.items=items;
    }
    public MoreMatchInfoObject(String URL,List<MoreItemObject> items){
        this.URL=URL;
        this.items=items;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public List<MoreItemObject> getItems() {
        return items;
    }

    public void setItems(List<MoreItemObject> items) {
        this.items = items;
    }
}
