package com.quavolia.wimp.host;

/**
 * Host side of the engine stand-in (stubs/native/wimpchina.c): reads the calls that the shell
 * made into the engine's natives. Load com.quavolia.wimp.WimpLib first (the library binds there).
 */
public final class EngineLog {
    public static native String given();

    public static native void clear();
}
