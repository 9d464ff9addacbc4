/*
 * Receives whether a download succeeded and the saved file's path, which is empty on failure.
 */
package com.calrolix.smile.codec;

/**
 * 网络请求结果回调.
 */
public interface ResultCallback {

    void onResult(boolean succeed, String path);
}
