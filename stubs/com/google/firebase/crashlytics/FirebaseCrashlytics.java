// Stand-in for the Firebase Crashlytics SDK: each call is logged under the tag "FirebaseCrashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setCrashlyticsCollectionEnabled(" + enabled + ")");
    }

    public void log(String message) {
        // Only logged to logcat; nothing is recorded or sent as Crashlytics does.
        Log.i(TAG, message);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey(" + key + ", " + value + ")");
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId(" + userId + ")");
    }
}
