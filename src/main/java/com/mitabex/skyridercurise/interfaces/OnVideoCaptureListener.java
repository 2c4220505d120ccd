/*
 * Three parameterless callbacks that report capture completion, finish or failure.
 */
package com.mitabex.skyridercurise.interfaces;

public interface OnVideoCaptureListener {
    void onCompleted();

    void onFinished();

    void onFailed();
}
