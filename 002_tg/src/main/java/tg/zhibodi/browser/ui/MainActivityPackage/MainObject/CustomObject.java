/*
 * Holds the two strings ChangeMainData reads from the "custom" object, with plain accessors.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

public class CustomObject {
    /**
     * Starting at empty strings means a missing key reads as "" rather than null, unless the
     * two-argument constructor is given nulls.
     */
    public String playconfig="";
    public String urltype="";

    public CustomObject(){}
    public CustomObject(String playconfig,String urltype){
        this.playconfig=playconfig;
        this.urltype=urltype;
    }

    public String getPlayconfig() {
        return playconfig;
    }

    public void setPlayconfig(String playconfig) {
        this.playconfig = playconfig;
    }

    public String getUrltype() {
        return urltype;
    }

    public void setUrltype(String urltype) {
        this.urltype = urltype;
    }
}
