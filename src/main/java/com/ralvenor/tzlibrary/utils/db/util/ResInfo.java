package com.ralvenor.tzlibrary.utils.db.util;

/**
 * A locally stored script: where it lives (resPath contains "assets" or "sdCard"), the hash the
 * request query must equal, and for sdCard files the request path it serves.
 */
public class ResInfo {
    public String resPath;
    public String pathHash;
    public String resUrl;
}
