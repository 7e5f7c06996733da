/*
 * Static wrapper over Firebase Crashlytics and Performance. initCrashReporting turns on collection
 * and sets the flag that other code checks before it logs. The log, custom key and user id calls
 * go straight to Crashlytics. Performance traces are kept by name in a map, so each endTrace stops
 * the trace that the matching startTrace created.
 */
package com.seltavan.africaglam;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class CrashReporter {
    /**
     * Created on the first startTrace; it holds only traces that have been started and not yet
     * ended.
     */
    static Map<String, Trace> crashlyticsTraces;
    private static boolean sInitialized;

    public CrashReporter() {
        super();
    }

    public static void causeCrash() {
        // Throws unconditionally, so that a crash report can be produced on demand.
        throw new RuntimeException("This is a test crash!");
    }

    /**
     * Calling startTrace("load") and then endTrace("load") stops and removes that trace; a second
     * endTrace("load"), or any unknown name, does nothing.
     */
    public static void endTrace(String trace) {
        if(CrashReporter.crashlyticsTraces != null) {
            if(CrashReporter.crashlyticsTraces.containsKey(trace)) {
                Trace runningTrace = CrashReporter.crashlyticsTraces.remove(trace);
                if(runningTrace != null) {
                    runningTrace.stop();
                }
            }
        }
    }

    public static void initCrashReporting() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
        // The flag is set only after both collection calls have returned, so isInitialized is true
        // only once both are enabled.
        CrashReporter.sInitialized = true;
    }

    public static boolean isInitialized() {
        return CrashReporter.sInitialized;
    }

    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void setSessionParameter(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public static void startTrace(String trace) {
        if(CrashReporter.crashlyticsTraces == null) {
            CrashReporter.crashlyticsTraces = new HashMap<>();
        }
        else if(CrashReporter.crashlyticsTraces.containsKey(trace)) {
            return;
        }

        // FirebasePerformance.startTrace creates the trace and starts it at once.
        Trace newTrace = FirebasePerformance.startTrace(trace);
        CrashReporter.crashlyticsTraces.put(trace, newTrace);
    }
}
