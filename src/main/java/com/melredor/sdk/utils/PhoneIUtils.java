package com.melredor.sdk.utils;

public class PhoneIUtils {
    private static String msaId = "";

    /**
     * Keeps the OAID that the analytics SDK loaded.
     */
    public static void setMsaId(String id) {
        msaId = id;
    }

    public static String getMsaId() {
        return msaId;
    }
}
