package com.melredor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Role data the game reports (eventName, roleId, serverName, ...), kept as named params.
 */
public class MLUserExtraData {
    private final Map<String, String> params = new HashMap<>();

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getMapUserExtraData() {
        return params;
    }

    public String getServerName() {
        return params.get("serverName");
    }
}
