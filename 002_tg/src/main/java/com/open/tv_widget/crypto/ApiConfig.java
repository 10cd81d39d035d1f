/*
 * Holds app-wide API settings in one lazily created instance: endpoint URLs, an info string,
 * counters that initUrls resets, and a name-to-int map. getInstance must run before getInt or
 * setInt, because the map exists only on instances it builds.
 */
package com.open.tv_widget.crypto;

import java.util.HashMap;
import java.util.Map;

public class ApiConfig {
    /**
     * volatile lets double-checked locking publish a fully built object, so no thread reads a
     * half-set instance.
     */
    private static volatile ApiConfig instance = null;

    public String dataUrl;
    public String info = "";
    public String logUrl;
    public String updateUrl;
    public String updateUrlBackup;
    private int loadCount = 0;
    private Map<String, Integer> valueMap;
    private int pageIndex = 0;
    private int sourceIndex = 0;
    private int errorCount = 0;

    private ApiConfig() {
    }

    /**
     * Builds the instance once under the class lock, with an empty value map.
     */
    public static ApiConfig getInstance() {
        if (null == instance) {
            synchronized (ApiConfig.class) {
                if (null == instance) {
                    ApiConfig config = new ApiConfig();
                    config.valueMap = new HashMap<String, Integer>();
                    // The map is assigned before the object is published, so no caller ever sees a
                    // null valueMap.
                    instance = config;
                }
            }
        }
        return instance;
    }

    public void reset() {
        // Only drops the shared reference. The next getInstance builds a new object with an empty
        // map and null URLs until initUrls runs, and old references keep the old state.
        instance = null;
    }

    /**
     * Returns 0 for any name not in the map.
     */
    public int getInt(String name) {
        if (!this.valueMap.containsKey(name)) {
            return 0;
        } else {
            return this.valueMap.get(name);
        }
    }

    public void setInt(String name, int value) {
        this.valueMap.put(name, value);
    }

    /**
     * Leaves valueMap untouched, so stored ints survive a URL reset.
     */
    public void initUrls() {
        this.dataUrl = "http://api.tvlive.example/u2/getdata.ashx?";
        this.logUrl = "http://api.tvlive.example/v2/log.ashx";
        this.updateUrl = "http://api.tvlive.example/u2/update.ashx?";
        this.updateUrlBackup = "http://api.tvlive.example/u2/update.ashx?";

        this.info = "";

        this.pageIndex = 0;
        this.loadCount = 0;
        this.sourceIndex = 0;
        this.errorCount = 0;
    }
}
