/*
 * Recording callbacks for prepared, completed with a file path, stopped, or failed with a message.
 */
package com.mitabex.skyridercurise.interfaces;

public interface OnRecordStateListener {
    void onPrepared();
    void onCompletion(String filePath);
    void onStop();
    void onError(String errorMessage);
}
