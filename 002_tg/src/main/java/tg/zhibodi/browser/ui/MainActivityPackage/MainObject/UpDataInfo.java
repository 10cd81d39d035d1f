/*
 * Holds one block of the "up" array: a layout type and the UpItemObject entries ChangeMainData
 * appends in array order.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import java.util.ArrayList;
import java.util.List;

public class UpDataInfo {

    /**
     * Boxed, so a block with no layouttype key keeps null.
     */
    public Long layouttype;
    /**
     * Created empty so the parser can add items directly; the two-argument constructor or setter
     * can replace it with null, after which add throws NullPointerException.
     */
    public List<UpItemObject> items = new ArrayList<>();

    public UpDataInfo(){}
    public UpDataInfo(Long layouttype, List<UpItemObject> items){
        this.layouttype = layouttype;
        this.items = items;
    }

    public Long getLayouttype() {
        return layouttype;
    }

    public void setLayouttype(Long layouttype) {
        this.layouttype = layouttype;
    }

    public List<UpItemObject> getUpItemObjectList() {
        return items;
    }

    public void setUpItemObjectList(List<UpItemObject> items) {
        this.items = items;
    }

}
