package com.ralvenor.tzlibrary.utils;

import com.ralvenor.tzlibrary.utils.db.util.ResInfo;

import java.util.HashMap;
import java.util.Map;

public class ImgValues {
    // short md5 key (first 10 hex chars of md5(path)) -> script info; filled by the game
    public static Map<String, ResInfo> resMap = new HashMap<>();
}
