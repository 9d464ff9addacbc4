/*
 * Declares the JNI entry points into the native WimpChina library, through which the game's native
 * code is set up, stepped, paused and told about points, achievements and purchases.
 */
package com.quavolia.wimp;

import android.content.res.AssetManager;

public class WimpLib {

    static {
    	// Loads the library once, when the class is first used, before any native method can be
    	// called.
    	System.loadLibrary("WimpChina");
    }
    
    public static native void setApkPath(String path);

    public static native void setAssetManager(AssetManager assetManager);
    
    public static native void init(int w, int h);

    public static native void initApp();
    
    public static native void step();

    public static native void onPause(boolean paused);
    
    public static native boolean onBackPressed();

    public static native void beforeExit();
    
    public static native void earnedPoints();
    
    public static native void earnedPointsPoints(int score);
    
    public static native void achievementsReady();
    
    public static native void purchaseCallback(String productID, boolean purchased);

    public static native int getSecondsLeft();
}
