// Stand-in for the U8 host's plug-in parameters (the host reads them from its config).
package com.u8.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKParams {
    private final Map<String, String> values;

    public SDKParams(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public int getInt(String key) {
        return contains(key) ? Integer.parseInt(values.get(key)) : 0;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    public JSONObject toJSONOBject() {
        return new JSONObject(values);
    }
}
