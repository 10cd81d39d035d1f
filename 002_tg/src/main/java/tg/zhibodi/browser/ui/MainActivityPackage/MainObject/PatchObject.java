package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

/**
 * The "patch" object of the startup JSON: the code patch to download and the text shown when it
 * is ready.
 */
public class PatchObject {
    public String patchMd5;
    public String patchUrl;
    public String doc;

    public String getPatchMd5() {
        return patchMd5;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getDoc() {
        return doc;
    }
}
