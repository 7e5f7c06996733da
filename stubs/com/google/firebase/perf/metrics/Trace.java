// Stand-in for the Firebase Performance trace: start and stop are logged under the tag "Trace".
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {
    private final String mName;

    public Trace(String name) {
        this.mName = name;
    }

    public void start() {
        // Logs only; no duration is measured or reported.
        Log.i("Trace", "start(" + this.mName + ")");
    }

    public void stop() {
        Log.i("Trace", "stop(" + this.mName + ")");
    }
}
