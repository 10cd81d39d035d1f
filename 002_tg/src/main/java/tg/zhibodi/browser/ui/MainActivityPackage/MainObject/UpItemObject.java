package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

/**
 * One tile of an "up" entry of the startup JSON; activitytype tells which screen it opens.
 */
public class UpItemObject {
    public String img;
    public int activitytype;
    public String data1;
    public String data2;

    public String getImg() {
        return img;
    }

    public int getActivitytype() {
        return activitytype;
    }

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }
}
