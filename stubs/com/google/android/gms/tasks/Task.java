// Stand-in for Play services' Task: a completed task, successful when it has a result; listeners are
// called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult mResult;

    public Task(TResult result) {
        this.mResult = result;
    }

    public boolean isSuccessful() {
        // A null result means failure here, unlike Play services tasks.
        return this.mResult != null;
    }

    public TResult getResult() {
        return this.mResult;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
