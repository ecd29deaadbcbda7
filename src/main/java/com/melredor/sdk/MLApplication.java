package com.melredor.sdk;

import android.app.Application;

/**
 * The game's application class extends this one.
 */
public class MLApplication extends Application {
}
