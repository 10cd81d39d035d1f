package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

/**
 * One "down" entry of the startup JSON (a tile of the "more" grid); also an item of
 * MoreMatchInfoObject. activitytype tells which screen the tile opens.
 */
public class MoreItemObject {
    public String name;
    public String img;
    public String img_up;
    public int activitytype;
    public String data1;
    public String data2;
    public String cateid;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg_up() {
        return img_up;
    }

    public void setImg_up(String img_up) {
        this.img_up = img_up;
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

    public String getCateid() {
        return cateid;
    }
}
