package tg.zhibodi.browser.utils.http;

/**
 * The fields every getdata.ashx answer carries. Gson fills them by their JSON keys; ChangeMainData
 * assigns them directly.
 */
public class BaseJavaBean {
    public int ret;
    public String msg;
    /** 1: the body is new data; otherwise the client keeps its cached copy. */
    public int update;
    public String currVer;
    public String plat;
    public String md5;

    public BaseJavaBean() {
    }

    public BaseJavaBean(int ret, String msg, int update, String currVer, String plat, String md5) {
        this.ret = ret;
        this.msg = msg;
        this.update = update;
        this.currVer = currVer;
        this.plat = plat;
        this.md5 = md5;
    }

    public int getUpdate() {
        return update;
    }

    public String getCurrVer() {
        return currVer;
    }

    public String getMd5() {
        return md5;
    }
}
