/*
 * Watches the main thread from a daemon thread that wakes every CHECK_INTERVAL_MS. The only
 * cross-thread state is mAnswered: the watcher clears it and posts a runnable that sets it again,
 * so a flag still false on a later wake means the main looper has not reached that runnable. The
 * setters return this, so the prefix and the listener can be chained ahead of start().
 */
package com.seltavan.africaglam;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Watchdog thread that posts a tick to the main looper and reports once per stall when the tick
 * is not answered within THRESHOLD_MS.
 */
public class ANRObserver {
    private static final long THRESHOLD_MS = 5000;
    private static final long CHECK_INTERVAL_MS = 500;
    /**
     * Left empty, every thread name passes startsWith, so a report carries all threads.
     */
    private String mPrefix = "";
    private ANRListener mListener;
    private volatile boolean mAnswered = true;

    public interface ANRListener {
        void onAppNotResponding(ANREvent event);
    }

    public static class ANREvent {
        public long m_duration;
        public Map<Thread, StackTraceElement[]> m_stackTraces;
    }

    public ANRObserver setReportThreadNamePrefix(String prefix) {
        this.mPrefix = prefix;
        return this;
    }

    public ANRObserver setANRListener(ANRListener listener) {
        this.mListener = listener;
        return this;
    }

    public ANRObserver start() {
        Thread thread = new Thread(this::watch, "HS-ANRObserver");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    private void watch() {
        Handler handler = new Handler(Looper.getMainLooper());
        long posted = 0;
        // Reset only when a new tick is posted, so one stall is reported once however long it
        // lasts.
        boolean reported = false;
        while (true) {
            long now = System.currentTimeMillis();
            if (this.mAnswered) {
                this.mAnswered = false;
                reported = false;
                posted = now;
                handler.post(() -> this.mAnswered = true);
            } else if (!reported && now - posted >= THRESHOLD_MS) {
                reported = true;
                // Wakes fall at 0, 500, ..., 5000 ms after posting, so the first report carries
                // about 5000 ms, or more if sleeps overrun.
                this.report(now - posted);
            }
            try {
                Thread.sleep(CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void report(long duration) {
        ANREvent event = new ANREvent();
        event.m_duration = duration;
        event.m_stackTraces = new HashMap<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey().getName().startsWith(this.mPrefix)) {
                event.m_stackTraces.put(entry.getKey(), entry.getValue());
            }
        }
        this.mListener.onAppNotResponding(event);
    }
}
