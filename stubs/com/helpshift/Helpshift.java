// Stand-in for the Helpshift SDK: calls are logged under the tag "Helpshift".
package com.helpshift;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class Helpshift {
    public static void install(Application application, String platformId, String domain, Map<String, Object> config) {
        // Only logged; the config is ignored and nothing is installed.
        Log.i("Helpshift", "install(" + platformId + ", " + domain + ")");
    }

    public static void registerPushToken(String token) {
        Log.i("Helpshift", "registerPushToken(" + token + ")");
    }
}
