/*
 * Sends log lines under a single tag; v prefixes each message with the uptime in milliseconds and
 * the calling thread's name, while e logs it unchanged.
 */
package com.cylalix.wicity.core.net.http;

import android.os.SystemClock;
import android.util.Log;

public class HttpLog {

    private static final String LOGTAG = "http";
    private static final boolean DEBUG = true;
    public static final boolean LOGV = true;

    public static void v(String logMe) {
        Log.v(LOGTAG, SystemClock.uptimeMillis() + " " +
              Thread.currentThread().getName() + " " +
              logMe);
    }

    public static void e(String logMe) {
        Log.e(LOGTAG, logMe);
    }
}
