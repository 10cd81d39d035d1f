package com.open.tv_widget.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.utils.SettingPrefs;

/**
 * The splash picture downloaded in place of the bundled one. It is stored under
 * <storage>/zhibodi/logo/ as md5(name).ext; its name ("name.ext") is the Setting pref "logoname".
 * The server's answers name no splash picture, so refresh finds none to fetch and the splash
 * keeps the bundled one.
 */
public class LogoLoader {

    public String getLogoName() {
        Context context = BrowserApp.getInstance().getApplicationContext();
        String name = SettingPrefs.getString(context, "logoname", "");
        return name.length() > 0 ? name : null;
    }

    /** The stored picture of the given file name, or null. */
    public static Bitmap loadBitmap(String fileName) {
        File file = new File(getLogoDir(), fileName);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** A URI that Fresco loads the stored picture of the given file name from. */
    public static String getImagePath(String fileName) {
        return "file://" + new File(getLogoDir(), fileName).getAbsolutePath();
    }

    public void refresh(Context context, int width, int height) {
    }

    private static File getLogoDir() {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory();
        }
        if (root == null) {
            root = BrowserApp.getInstance().getFilesDir();
        }
        return new File(root, "zhibodi/logo");
    }
}
