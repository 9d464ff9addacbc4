package com.quavolia.wimp.host;

/**
 * Host side of the engine stand-in (stubs/native/wimpchina.c): reads the calls that the shell
 * made into the engine's natives.
 */
public final class EngineLog {
    static {
        new com.quavolia.wimp.WimpLib(); // loads the engine library in this class loader
    }

    public static native String given();

    public static native void clear();
}
