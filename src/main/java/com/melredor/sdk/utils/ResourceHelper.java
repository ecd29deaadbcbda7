package com.melredor.sdk.utils;

import android.content.Context;

public class ResourceHelper {
    /**
     * Looks up "R.type.name" in the app's own resources; 0 when there is none.
     */
    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
