/*
 * Application class whose onCreate only defers to MLApplication.
 */
package com.ixlerex.tzchannellibrary.main;

import com.melredor.sdk.MLApplication;

public class SDKApplication extends MLApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
