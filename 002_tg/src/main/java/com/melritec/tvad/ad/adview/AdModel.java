/*
 * Holds one ad entry from the ad server response. The JSON constructor fills every field, and
 * AdManager reads the type, time, url and monitor URL to choose and show the splash. The plain
 * getters and setters let it be built or changed by hand.
 */
package com.melritec.tvad.ad.adview;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据的实体类
 *
 */
public class AdModel implements Serializable {

    /**
     * AdManager acts only on "I" or "V"; any other value shows nothing and reports no failure.
     */
    private String adModel;       // V:开屏视频 I:开屏图片广告
    private int adTime;             //  时间
    private String cdnFileName;   //  文件 名称
    private int monitorCpm;
    private int orderId;                //  广告 订单id
    private String posCode;             //广告位ID
    /**
     * Sent back in the next request after being stored as text.
     */
    private int srcId;                //广告 请求id
    private String url;                   //文件地址下载用的
    /**
     * Passed to SplashView or to the video fragment with the ad.
     */
    private String monitorUrl;             //广告地址跳转数的

    public String getMonitorUrl() {
        return monitorUrl;
    }

    public void setMonitorUrl(String monitorUrl) {
        this.monitorUrl = monitorUrl;
    }

    /**
     * Leaves strings null and numbers 0.
     */
    public AdModel() {
    }

    /**
     * Every key is required; a missing key makes getString or getInt throw JSONException. getInt
     * also accepts a numeric string such as "5".
     */
    public AdModel(JSONObject adModel) throws JSONException {
        this.adModel = adModel.getString("adModel");
        this.adTime = adModel.getInt("adTime");
        this.cdnFileName = adModel.getString("cdnFileName");
        this.monitorCpm = adModel.getInt("monitorCpm");
        this.orderId = adModel.getInt("orderId");
        this.posCode = adModel.getString("posCode");
        this.srcId = adModel.getInt("srcId");
        this.url = adModel.getString("url");
        this.monitorUrl = adModel.getString("monitorUrl");
    }

    public void setAdModel(String adModel) {
        this.adModel = adModel;
    }

    public String getAdModel() {
        return adModel;
    }

    public void setAdTime(int adTime) {
        this.adTime = adTime;
    }

    public int getAdTime() {
        return adTime;
    }

    public void setCdnFileName(String cdnFileName) {
        this.cdnFileName = cdnFileName;
    }

    public String getCdnFileName() {
        return cdnFileName;
    }

    public void setMonitorCpm(int monitorCpm) {
        this.monitorCpm = monitorCpm;
    }

    public int getMonitorCpm() {
        return monitorCpm;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setPosCode(String posCode) {
        this.posCode = posCode;
    }

    public String getPosCode() {
        return posCode;
    }

    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }

    public int getSrcId() {
        return srcId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
