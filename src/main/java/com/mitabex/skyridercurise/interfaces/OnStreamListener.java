package com.mitabex.skyridercurise.interfaces;

/**
 * onReceiver gets a byte count; onVideo gets raw video bytes.
 */
public interface OnStreamListener {

    void onReceiver(int nDataLen);

    void onVideo(byte[] btData);
}
