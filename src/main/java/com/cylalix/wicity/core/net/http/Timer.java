/*
 * Measures elapsed uptime: each mark logs the time since the previous mark (or construction) and
 * since construction, then starts a new lap.
 */
package com.cylalix.wicity.core.net.http;

import android.os.SystemClock;

class Timer {
    private long mStart;
    private long mLast;

    public Timer() {
        mStart = mLast = SystemClock.uptimeMillis();
    }

    public void mark(String message) {
        long now = SystemClock.uptimeMillis();
        HttpLog.v(message + " " + (now - mLast) + " total " + (now - mStart));
        mLast = now;
    }
}
