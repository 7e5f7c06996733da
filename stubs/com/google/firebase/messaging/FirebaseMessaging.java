// Stand-in for Firebase Cloud Messaging: a token made once per install, kept in the app's preferences.
package com.google.firebase.messaging;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private final FirebaseApp mApp;

    private FirebaseMessaging(FirebaseApp app) {
        this.mApp = app;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance());
    }

    public Task<String> getToken() {
        Log.i("FirebaseMessaging", "getToken()");
        SharedPreferences prefs = this.mApp.getApplicationContext().getSharedPreferences("com.google.firebase.messaging", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is made locally and returned completed, not fetched from Firebase's
            // servers.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return new Task<>(token);
    }
}
