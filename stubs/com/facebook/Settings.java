// Stand-in for the Facebook ad SDK's install reporting: reports nothing.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class Settings {

    public static void publishInstallAsync(Context context, String appId) {
        Log.d("Settings", "install of app " + appId + " not reported (stand-in)");
    }
}
