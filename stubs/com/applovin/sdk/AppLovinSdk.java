// Stand-in for the AppLovin SDK: initialisation reports back on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static AppLovinSdk getInstance(Context context) {
        // A new object each call; the AppLovin SDK returns one shared instance.
        return new AppLovinSdk();
    }

    public void setMediationProvider(String provider) {
        Log.i("AppLovinSdk", "setMediationProvider(" + provider + ")");
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
