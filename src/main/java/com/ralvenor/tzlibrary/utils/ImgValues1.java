/*
 * Loads a manifest meta-data value and an asset file into static fields. readAssetsTxt first
 * stores the JSConfig meta-data entry. It then reads the whole ImgValues.txt asset, removes CRLF
 * pairs, splits the text on the https scheme prefix and splits each piece on ':'. Only pieces with
 * exactly three parts are kept, mapping the second part to the third. Both fields are static and
 * the map is never cleared, so repeated calls merge into it.
 */
package com.ralvenor.tzlibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImgValues1 {
    public  static Map<String, String> map = new HashMap<>();
    public  static String JSConfig = "";

    private static void getJSConfig(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = applicationInfo.metaData;
            if (data == null) {
                return;
            }
            // String.valueOf turns a missing key into the text "null". JSConfig stays "" only when
            // the app has no meta-data bundle at all.
            JSConfig = String.valueOf(data.get("JSConfig"));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    public static void readAssetsTxt(Context context) {
        getJSConfig(context);
        try {
            //Return an AssetManager instance for your application's package
            InputStream is = context.getAssets().open("ImgValues.txt");
            if(is==null){
                return;
            }
            //Number of bytes available in the stream
            int size = is.available();
            // Read the entire asset into a local byte buffer
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // convert the buffer into a string.
            String texts = new String(buffer, "utf-8");
            // Only \r\n pairs are removed; a lone \n stays inside the pieces and ends up in keys
            // or values.
            String temp = texts.replace("\r\n","");
            String[] ts = temp.split("https://");
            for(int i = 0;i<ts.length;i++){
                String temData = ts[i];
                String[] mm = temData.split(":");
                // A piece such as a:b:c maps b to c, while a:b or a:b:c:d is skipped.
                if(mm.length==3){
                    // A later piece with the same second part overwrites the earlier entry.
                    map.put(mm[1],mm[2]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
