/*
 * Application subclass that installs MultiDex when the base context is attached, then starts an
 * ANR observer before any other startup work. Once the observer is running, it initializes
 * Firebase and Helpshift. Each ANR event becomes one text report listing every reported thread's
 * name, state and stack. The report goes to Crashlytics only after CrashReporter has been
 * initialized by the activity's worker thread, so ANRs before that point are not logged.
 */
package com.seltavan.africaglam;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

import java.util.Map;

public class AfricaGlamApplication extends Application {
    private static final String ANR_OBSERVER_TAG = "HS-ANRObserver";

    public AfricaGlamApplication() {
    }

    private void startANRObserver() {
        new ANRObserver().setReportThreadNamePrefix("GLThread").setANRListener(event -> {
            StringBuilder builder = new StringBuilder();
            // The report looks like "Application not responding for at least 5000 ms.\n", then
            // "name (state = RUNNABLE)\n" for each thread, followed by one "\tat frame\n" line per
            // stack element.
            builder.append("Application not responding for at least ");
            builder.append(event.m_duration);
            builder.append(" ms.\n");
            for(Map.Entry<Thread, StackTraceElement[]> entry : event.m_stackTraces.entrySet()) {
                builder.append(entry.getKey().getName());
                builder.append(" (state = ");
                builder.append(entry.getKey().getState());
                builder.append(")\n");
                for(StackTraceElement element : entry.getValue()) {
                    builder.append("\tat ");
                    builder.append(element);
                    builder.append("\n");
                }
            }

            if(CrashReporter.isInitialized()) {
                CrashReporter.log(ANR_OBSERVER_TAG + " - " + builder);
            }
        }).start();
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing the secondary dex files here, before onCreate, makes their classes loadable
        // for the rest of startup.
        MultiDex.install(this);
    }

    public void onCreate() {
        // Started before super.onCreate, so the observer also covers the rest of application
        // startup.
        this.startANRObserver();
        super.onCreate();
        FirebaseApp.initializeApp(this);
        HelpshiftController.install(this);
    }
}
