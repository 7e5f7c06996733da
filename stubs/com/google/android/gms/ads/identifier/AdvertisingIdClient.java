// Stand-in for Play services' advertising id: an id made once per install, kept in the app's preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        // A random id kept per install, not the device's advertising id from Play services.
        SharedPreferences prefs = context.getSharedPreferences("adid_settings", 0);
        String id = prefs.getString("adid_key", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid_key", id).apply();
        }
        return new Info(id);
    }

    public static class Info {
        private final String mId;

        public Info(String id) {
            this.mId = id;
        }

        public String getId() {
            return this.mId;
        }
    }
}
