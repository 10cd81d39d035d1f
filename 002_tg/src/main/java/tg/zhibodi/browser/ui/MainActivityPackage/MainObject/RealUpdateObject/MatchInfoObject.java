package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject;

/**
 * One match of a day's list (getdata type 4 with a date). state and live are numbers sent as
 * text; num "0" means the match has no source yet.
 */
public class MatchInfoObject {
    private int id;
    private String name;
    private String state;
    private String num;
    private String starttime;
    private String team_h;
    private String team_g;
    private String logo_h;
    private String logo_g;
    private String score;
    private String live;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getNum() {
        return num;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getTeam_h() {
        return team_h;
    }

    public String getTeam_g() {
        return team_g;
    }

    public String getLogo_h() {
        return logo_h;
    }

    public String getLogo_g() {
        return logo_g;
    }

    public String getScore() {
        return score;
    }

    public String getLive() {
        return live;
    }
}
