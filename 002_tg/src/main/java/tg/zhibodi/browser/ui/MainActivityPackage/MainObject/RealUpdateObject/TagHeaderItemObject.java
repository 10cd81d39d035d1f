package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject;

/**
 * One day of the date bar (getdata type 4): time is "yyyyMMdd", week the label shown, selected 1
 * for the day shown first.
 */
public class TagHeaderItemObject {
    private String time;
    private String week;
    private int selected;

    public String getTime() {
        return time;
    }

    public String getWeek() {
        return week;
    }

    public int getSelected() {
        return selected;
    }
}
