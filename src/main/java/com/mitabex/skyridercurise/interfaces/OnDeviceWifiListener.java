/*
 * Single-method callback that hands over a WifiInfo object.
 */
package com.mitabex.skyridercurise.interfaces;

import android.net.wifi.WifiInfo;

public interface OnDeviceWifiListener {
    //设备Wifi连接成功
    void onDeviceWifiConnected(WifiInfo info);
}
