// Stand-in for the Firebase SDK's app: the default app, holding the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;
    private final Context mContext;

    private FirebaseApp(Context context) {
        this.mContext = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        // Replaces the default app each call; Firebase returns the existing one.
        sDefault = new FirebaseApp(context.getApplicationContext());
        return sDefault;
    }

    public static FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return this.mContext;
    }
}
