/*
 * Singleton that derives scale factors from the display size relative to a 1920x1080 reference and
 * converts layout values to pixels by multiplying and truncating. The first getInstance call fixes
 * the factors from that activity's default display and stores the size and factors in
 * SharedPreferences. Later calls return the same object whatever activity is passed. The config
 * classes call scaleWidth and scaleHeight on it.
 */
package com.open.tv_widget3.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * 屏幕缩放计算器
 * 负责根据设备屏幕分辨率进行视图缩放计算
 */
public class ScreenScaler {

    /**
     * 宽度缩放因子（基于参考分辨率）
     */
    public float widthScale;

    /**
     * 高度缩放因子（基于参考分辨率）
     */
    public float heightScale;

    /**
     * 缩放器单例实例
     */
    private static ScreenScaler instance = null;

    /**
     * 获取屏幕缩放器的单例实例
     * 
     * @param activity 关联的Activity
     * @return 缩放器实例
     */
    public static ScreenScaler getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenScaler(activity);
        }
        return instance;
    }

    /**
     * 计算指定高度的缩放值
     * 
     * @param originalHeight 原始高度值
     * @return 缩放后的高度值
     */
    public int scaleHeight(int originalHeight) {
        // The cast truncates toward zero: on a 1280x720 screen heightScale is about 0.667, so 100
        // becomes 66.
        return (int) (heightScale * originalHeight);
    }

    /**
     * 计算指定宽度的缩放值
     * 
     * @param originalWidth 原始宽度值
     * @return 缩放后的宽度值
     */
    public int scaleWidth(int originalWidth) {
        return (int) (widthScale * originalWidth);
    }

    /**
     * 计算两个维度中较小的缩放值
     * 
     * @param originalSize 原始尺寸值
     * @return 缩放后的尺寸值
     */
    public int scaleToMin(int originalSize) {
        // Uses the smaller factor so both dimensions of an item share one factor. Example:
        // 1280x1024 gives widthScale 0.667 and heightScale 0.948, so 300 becomes 200.
        float minScale = (widthScale < heightScale) ? widthScale : heightScale;
        return (int) (minScale * originalSize);
    }

    /**
     * 计算两个维度中较小的缩放值（同scaleToMin）
     * 
     * @param originalSize 原始尺寸值
     * @return 缩放后的尺寸值
     */
    public int scaleToMinSide(int originalSize) {
        float minScale = (widthScale < heightScale) ? widthScale : heightScale;
        return (int) (minScale * originalSize);
    }

    /**
     * 计算两个维度中较大的缩放值
     * 
     * @param originalSize 原始尺寸值
     * @return 缩放后的尺寸值
     */
    public int scaleToMax(int originalSize) {
        // Larger factor; on 1280x1024, 300 becomes 284.
        float maxScale = (widthScale > heightScale) ? widthScale : heightScale;
        return (int) (maxScale * originalSize);
    }

    /**
     * 按宽度缩放值
     * 
     * @param originalSize 原始尺寸值
     * @return 按宽度缩放后的尺寸值
     */
    public int scaleByWidth(int originalSize) {
        return (int) (widthScale * originalSize);
    }

    /**
     * 设备屏幕宽度（像素）
     */
    public int screenWidth;

    /**
     * 设备屏幕高度（像素）
     */
    public int screenHeight;

    /**
     * 私有构造函数 - 初始化屏幕尺寸和缩放因子，并保存到SharedPreferences
     */
    private ScreenScaler(Activity activity) {
        SharedPreferences scaleRecord = activity.getApplicationContext().getSharedPreferences("BaseLayoutReferSize", Context.MODE_PRIVATE);
        scaleRecord.getInt("screenW", 0);

        // 获取当前屏幕尺寸
        DisplayMetrics currentDisplay = new DisplayMetrics();
        // The factors come from the display size at the moment of the first call; because the
        // instance is kept, later size changes such as rotation do not update them.
        activity.getWindowManager().getDefaultDisplay().getMetrics(currentDisplay);

        this.screenWidth = currentDisplay.widthPixels;
        this.screenHeight = currentDisplay.heightPixels;
        // 计算基于参考分辨率的缩放因子
        // 参考分辨率：1920x1080
        this.widthScale = screenWidth * 1.0f / 1920.0f;
        // Example: 3840x2160 gives both factors 2.0, and 1280x720 gives both about 0.667.
        this.heightScale = screenHeight * 1.0f / 1080.0f;

        SharedPreferences.Editor editor = scaleRecord.edit();
        editor.putInt("screenW", screenWidth);
        editor.putInt("screenH", screenHeight);
        editor.putFloat("factorW", this.widthScale);
        editor.putFloat("factorH", this.heightScale);
        // commit writes the four values synchronously on the calling thread.
        editor.commit();
    }
}
