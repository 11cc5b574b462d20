/*
 * Two shared loggers, info and debug, each write every message to Android's log at its own
 * priority.
 */
package com.valrovan.sdk.util;

import android.util.Log;

import java.util.Map;

/**
 * The SDK's log, at two levels: info and debug.
 */
public class Logger {

    public static final Logger info = new Logger(Log.INFO);
    public static final Logger debug = new Logger(Log.DEBUG);

    private final int priority;

    private Logger(int priority) {
        this.priority = priority;
    }

    public void log(String tag, String msg) {
        // String.valueOf turns a null message into "null", so println always gets text.
        Log.println(priority, tag, String.valueOf(msg));
    }

    public void logMap(String tag, String title, Map<String, String> map) {
        log(tag, title + " " + map);
    }
}
