/*
 * Receives running bytes, total bytes and completion from FileRequestBody.writeTo.
 */
package com.fenrorex.livaia.http;

/**
 * 网络请求上传文件时，进度监听器
 */

public interface ProgressListener {

    void onProgress(long current, long total, boolean done);

}
