/*
 * Wi-Fi callbacks that pass a connected WifiInfo, an integer error code or an integer network
 * state.
 */
package com.mitabex.skyridercurise.interfaces;

import android.net.wifi.WifiInfo;

public interface OnWifiListener {
    //wifi连接成功
    void onWifiConnected(WifiInfo info);

    //wifi error
    void onWifiError(int code);

    //wifi状态
    void onNetWorkState(int state);
}
