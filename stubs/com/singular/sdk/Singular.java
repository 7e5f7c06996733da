// Stand-in for the Singular SDK: logs what the app hands to it.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

public class Singular {
    public static void init(Context context, SingularConfig config) {
        // Only logs; nothing reaches Singular's servers, here or in adRevenue.
        Log.i("Singular", "init(" + config.apiKey + ", " + config.openUri + ")");
    }

    public static void setFCMDeviceToken(String token) {
        Log.i("Singular", "setFCMDeviceToken(" + token + ")");
    }

    public static boolean setGlobalProperty(String key, String value, boolean overrideExisting) {
        Log.i("Singular", "setGlobalProperty(" + key + ", " + value + ", " + overrideExisting + ")");
        // Always true; nothing is stored.
        return true;
    }

    public static void adRevenue(SingularAdData data) {
        Log.i("Singular", "adRevenue(" + data.adPlatform + ", " + data.currency + ", " + data.revenue + ", " + data.adUnitId
                + ", " + data.networkName + ", " + data.adType + ", " + data.adPlacementName + ")");
    }
}
