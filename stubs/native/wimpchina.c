/*
 * Stand-in for the game's native engine (libWimpChina), which is not part of this source.
 * It does no game work: each native of com.quavolia.wimp.WimpLib only notes the call, so a host
 * can show what the engine was given (com.quavolia.wimp.host.EngineLog.given()).
 * onBackPressed answers false (the engine did not use the key) and getSecondsLeft answers a
 * positive number of seconds until the next life.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char given[65536];

static void note(const char *call)
{
    size_t used = strlen(given), len = strlen(call);
    if (used + len + 2 < sizeof(given)) {
        memcpy(given + used, call, len);
        given[used + len] = '\n';
        given[used + len + 1] = 0;
    }
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_quavolia_wimp_WimpLib_##name

NATIVE(void, setApkPath)(JNIEnv *env, jclass c, jstring path) { note("setApkPath"); }
NATIVE(void, setAssetManager)(JNIEnv *env, jclass c, jobject am) { note("setAssetManager"); }
NATIVE(void, init)(JNIEnv *env, jclass c, jint w, jint h)
{
    char buf[64];
    snprintf(buf, sizeof(buf), "init(%d,%d)", w, h);
    note(buf);
}
NATIVE(void, initApp)(JNIEnv *env, jclass c) { note("initApp"); }
NATIVE(void, step)(JNIEnv *env, jclass c) { }
NATIVE(void, onPause)(JNIEnv *env, jclass c, jboolean paused) { note(paused ? "onPause(true)" : "onPause(false)"); }
NATIVE(jboolean, onBackPressed)(JNIEnv *env, jclass c) { note("onBackPressed"); return JNI_FALSE; }
NATIVE(void, beforeExit)(JNIEnv *env, jclass c) { note("beforeExit"); }
NATIVE(void, earnedPoints)(JNIEnv *env, jclass c) { note("earnedPoints"); }
NATIVE(void, earnedPointsPoints)(JNIEnv *env, jclass c, jint score)
{
    char buf[64];
    snprintf(buf, sizeof(buf), "earnedPointsPoints(%d)", score);
    note(buf);
}
NATIVE(void, achievementsReady)(JNIEnv *env, jclass c) { note("achievementsReady"); }
NATIVE(void, purchaseCallback)(JNIEnv *env, jclass c, jstring productID, jboolean purchased)
{
    const char *id = (*env)->GetStringUTFChars(env, productID, NULL);
    char buf[256];
    snprintf(buf, sizeof(buf), "purchaseCallback(%s,%s)", id, purchased ? "true" : "false");
    (*env)->ReleaseStringUTFChars(env, productID, id);
    note(buf);
}
NATIVE(jint, getSecondsLeft)(JNIEnv *env, jclass c) { note("getSecondsLeft"); return 600; }

/* Read and reset by the host (com.quavolia.wimp.host.EngineLog). */
JNIEXPORT jstring JNICALL Java_com_quavolia_wimp_host_EngineLog_given(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, given);
}
JNIEXPORT void JNICALL Java_com_quavolia_wimp_host_EngineLog_clear(JNIEnv *env, jclass c)
{
    given[0] = 0;
}
