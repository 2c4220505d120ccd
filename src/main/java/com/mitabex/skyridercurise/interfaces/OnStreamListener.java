package com.mitabex.skyridercurise.interfaces;

/**
 * onReceiver gets the drone's resolution number, or 77 or 88 for its keys; onVideo gets raw video bytes.
 */
public interface OnStreamListener {

    void onReceiver(int resolutionNumber);

    void onVideo(byte[] btData);
}
