/*
 * Read-only lookup over one parsed v.json object, which maps file paths to version tokens.
 */
package com.prilaren.cdn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源服务器的配置
 */
public class CdnConfig {
    private JSONObject json;

    public CdnConfig(JSONObject json) {
        this.json = json;
    }

    public boolean hasKey(String key) {
        return json.has(key);
    }

    /**
     * Returns an empty string both for a missing key and for a value that getString rejects.
     */
    public String getValue(String key) {
        String result = "";
        if (json.has(key)) {
            try {
                result = json.getString(key);
            } catch (JSONException e) {
                result = "";
            }
        }
        return result;
    }
}
