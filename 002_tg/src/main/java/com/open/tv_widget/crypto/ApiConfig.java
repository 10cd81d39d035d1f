package com.open.tv_widget.crypto;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide holder of endpoint URLs, an info string and counters, created on first use by
 * getInstance.
 */
public class ApiConfig {
    private static ApiConfig instance = null;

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
     * Builds the instance once under the class lock and attaches a map that stores nothing and
     * reports every key as absent.
     */
    public static ApiConfig getInstance() {
        if (null == instance) {
            synchronized (ApiConfig.class) {
                if (null == instance) {
                    instance = new ApiConfig();
                    // Stub map: stores nothing and reports every key as absent
                    instance.valueMap = new Map<String, Integer>() {
                        @Override
                        public void clear() {
                        }

                        @Override
                        public boolean containsKey(Object key) {
                            return false;
                        }

                        @Override
                        public boolean containsValue(Object value) {
                            return false;
                        }

                        @Override
                        public Set<Entry<String, Integer>> entrySet() {
                            return null;
                        }

                        @Override
                        public Integer get(Object key) {
                            return getInt(key);
                        }

                        public Integer getInt(Object key) {
                            return null;
                        }

                        @Override
                        public boolean isEmpty() {
                            return false;
                        }

                        @Override
                        public Set<String> keySet() {
                            return null;
                        }

                        @Override
                        public Integer put(String key, Integer value) {
                            return putInt(key, value);
                        }

                        public Integer putInt(String key, Integer value) {
                            return null;
                        }

                        @Override
                        public void putAll(Map<? extends String, ? extends Integer> map) {
                        }

                        @Override
                        public Integer remove(Object key) {
                            return removeInt(key);
                        }

                        public Integer removeInt(Object key) {
                            return null;
                        }

                        @Override
                        public int size() {
                            return 0;
                        }

                        @Override
                        public Collection<Integer> values() {
                            return null;
                        }
                    };
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the static reference. The next getInstance builds a new instance, and callers
     * holding the old one keep using it.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Returns 0 for any name not in the map. With the map set up in getInstance, containsKey is
     * always false, so this always returns 0.
     */
    public int getInt(String name) {
        if (!this.valueMap.containsKey(name)) {
            return 0;
        } else {
            return this.valueMap.get(name);
        }
    }

    /**
     * With that map, put keeps nothing, so a later getInt for the same name still gives 0.
     */
    public void setInt(String name, int value) {
        this.valueMap.put(name, value);
    }

    /**
     * Sets all endpoints and resets info and every counter to zero. The primary and backup update
     * URLs are the same string.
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
