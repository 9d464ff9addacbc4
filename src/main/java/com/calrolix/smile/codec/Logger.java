package com.calrolix.smile.codec;

import android.util.Log;

/**
 * Log output of the push client. The callers' log texts were stripped, so the argument-free
 * calls log the place they were called from.
 */
public final class Logger {

    private static final String TAG = "smile";

    public static void verbose() {
        print(Log.VERBOSE);
    }

    public static void debug() {
        print(Log.DEBUG);
    }

    public static void info() {
        print(Log.INFO);
    }

    public static void warn() {
        print(Log.WARN);
    }

    public static void error() {
        print(Log.ERROR);
    }

    public static void log() {
        print(Log.INFO);
    }

    /**
     * Unlike the others, this uses the caller's tag and text, always at INFO.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * traceStart and traceEnd log only the calling place, at VERBOSE.
     */
    public static void traceStart() {
        print(Log.VERBOSE);
    }

    public static void traceEnd() {
        print(Log.VERBOSE);
    }

    private static void print(int priority) {
        // [0] print, [1] the Logger method, [2] its caller
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // A stack shorter than three frames logs an empty line.
        Log.println(priority, TAG, trace.length > 2 ? trace[2].toString() : "");
    }
}
