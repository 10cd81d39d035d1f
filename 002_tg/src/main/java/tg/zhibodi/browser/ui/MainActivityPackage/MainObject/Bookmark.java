package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import java.io.Serializable;

/**
 * A row of the BOOKMARK table (see core.db.BookmarkDao). uiType 0 is a bookmark; -1 marks the
 * placeholder cell that the lists put after each one.
 */
public class Bookmark implements Serializable {

    private Long id;
    private String name;
    private String url;
    private int uiType;

    public Bookmark(Long id, String name, String url, int uiType) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.uiType = uiType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUiType() {
        return uiType;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }
}
