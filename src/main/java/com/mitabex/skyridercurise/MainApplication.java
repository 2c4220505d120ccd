/*
 * Keeps process-wide values that the screens reach through the cast in BaseFragment.onAttach: a
 * resolution number and a device UUID, both only stored and returned. The memory-card check always
 * answers false. The values last only as long as the process.
 */
package com.mitabex.skyridercurise;

import android.app.Application;

/**
 * Application state shared by the screens: the resolution number last reported by the drone and
 * the device UUID derived from it.
 */
public class MainApplication extends Application {
    /**
     * 0 until the drone reports a resolution number.
     */
    private int fakeResolutionNumber = 0;
    /**
     * Null until setDeviceUUID is first called.
     */
    private String deviceUUID;

    public int getFakeResolutionNumber() {
        return fakeResolutionNumber;
    }

    public void setFakeResolutionNumber(int fakeResolutionNumber) {
        this.fakeResolutionNumber = fakeResolutionNumber;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    /**
     * Whether the drone has a memory card. The drone link reports none, so photos and videos are
     * taken from the stream on the phone.
     */
    public boolean isSdcardExist() {
        return false;
    }
}
