/*
 * registerSensorListener subscribes this object to the accelerometer through the fragment's
 * activity, and each sample is scaled to two percentages for onChange. Registering does nothing
 * while the fragment has no activity. unRegisterListener must be called to stop the updates.
 */
package com.mitabex.skyridercurise.models;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns the tilt of the phone, held in landscape, into a stick position in percent of the stick's
 * reach (x right, y up): tilting right or forward by 30 degrees or more gives full travel.
 */
public class GravityModel implements SensorEventListener {
    /**
     * About 9.81 × 0.5 ≈ 4.90 m/s², the gravity reading along an axis tilted 30 degrees.
     */
    private static final double FULL_TILT = SensorManager.GRAVITY_EARTH * Math.sin(Math.toRadians(30));
    private final Fragment fragment;
    private SensorManager sensorManager;
    private OnOperationListener listener;

    public interface OnOperationListener {
        void onChange(int x, int y);
    }

    public GravityModel(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    public void registerSensorListener() {
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unRegisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            // Clearing the manager makes a repeated call do nothing and leaves registering
            // possible again.
            sensorManager = null;
        }
    }

    /**
     * In landscape the screen's right is the device's -y axis and its top the device's x axis; a
     * side tipped down reads less along its axis.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) return;
        // Without a listener the samples are dropped. x comes from values[1] and y from the
        // negated values[0].
        listener.onChange(percent(event.values[1]), percent(-event.values[0]));
    }

    private static int percent(float acceleration) {
        // Example: 2.45 / 4.90 × 100 rounds to 50, and 9.8 gives 200, which is clamped to 100.
        // Math.round of a double returns a long, so the clamp works on the long before the cast.
        return (int) Math.max(-100, Math.min(100, Math.round(acceleration / FULL_TILT * 100)));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
