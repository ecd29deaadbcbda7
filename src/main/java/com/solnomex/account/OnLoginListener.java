package com.solnomex.account;

import org.json.JSONObject;

/**
 * Result of a login started through MelreDor.Login.
 */
public interface OnLoginListener {
    void onSuccess(JSONObject values);

    void onFailure(int code);
}
