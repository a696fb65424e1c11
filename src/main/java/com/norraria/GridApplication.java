/*
 * Stores the application context in a static field at startup, so code holding no Context, such as
 * FileProxy, can reach it.
 */
package com.norraria;

import android.app.Application;
import android.content.Context;

public class GridApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getGlobalContext() {
        return context;
    }
}
