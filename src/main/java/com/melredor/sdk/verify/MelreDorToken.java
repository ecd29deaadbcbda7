package com.melredor.sdk.verify;

/**
 * The verify reply: success, the access token, and the reply's data (regFlag, userId) as JSON.
 */
public class MelreDorToken {
    private final boolean suc;
    private final String token;
    private final String data;

    public MelreDorToken() {
        this(false, null, null);
    }

    public MelreDorToken(boolean suc, String token, String data) {
        this.suc = suc;
        this.token = token;
        this.data = data;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getToken() {
        return token;
    }

    public String getData() {
        return data;
    }
}
