/*
 * Reads the shipped properties asset once, in the constructor; a missing or unreadable file prints
 * the error and leaves the set empty.
 */
package com.melredor.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel settings shipped in assets/ml_developer_config.properties.
 */
public class MLSDKParams {
    static final String FILE = "ml_developer_config.properties";
    private final Properties props = new Properties();

    MLSDKParams(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean contains(String key) {
        return props.containsKey(key);
    }

    public String getString(String key) {
        return props.getProperty(key);
    }

    public int getInt(String key) {
        // A missing key reads as 0, and the value is trimmed, so " 7 " gives 7; text that is not a
        // number throws NumberFormatException.
        return Integer.parseInt(props.getProperty(key, "0").trim());
    }
}
