/*
 * Turns on control mode through the tab bar after the fake drone has been heard, then reads the
 * 8-byte packets at the drone's end and waits for byte values that follow sticks, power levels,
 * trim buttons, one-key pulses and tilt. Because packets keep coming every 50 ms, awaitPacket
 * skips stale ones until the expected value appears.
 */
package com.mitabex.skyridercurise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mitabex.skyridercurise.libs.RockerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToneGenerator;

import java.net.SocketTimeoutException;

public class FlightTest extends AppTestBase {
    /**
     * Packet byte indexes: 1 to 4 are the sticks and 5 is the flag mask.
     */
    private static final int ROLL = 1, PITCH = 2, THROTTLE = 3, YAW = 4, FLAGS = 5;

    /**
     * Opens the live view, lets the app hear the drone and turns control mode on.
     */
    private void startControl() throws Exception {
        openLiveView();
        // StreamClient sends nothing until it has heard the drone. The 100 ms sleep gives its
        // receiver thread time to record the address.
        droneSendNumber(720);
        Thread.sleep(100);
        tapTab(R.string.tab_control_mode);
    }

    /**
     * Waits for a packet whose byte at index has the value.
     */
    private byte[] awaitPacket(int index, int value) throws Exception {
        // Up to 100 packets, about 5 s at one per 50 ms. Each receive still has the 2 s timeout.
        for (int i = 0; i < 100; i++) {
            byte[] packet = nextPacket();
            if ((packet[index] & 0xFF) == value) return packet;
        }
        throw new AssertionError("no packet with byte " + index + " = " + value);
    }

    private void drag(RockerView stick, float x, float y) {
        long now = SystemClock.uptimeMillis();
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN then MOVE at the same point, so the stick registers both a press and a position.
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    @Test
    public void controlModeSendsTheDocumentedPacketUntilTurnedOff() throws Exception {
        startControl();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_control_mode).getVisibility());
        byte[] packet = nextPacket();
        assertEquals(8, packet.length);
        assertEquals(0x66, packet[0] & 0xFF);
        for (int i = ROLL; i <= YAW; i++) assertEquals(128, packet[i] & 0xFF);
        assertEquals(0, packet[FLAGS]);
        // Checks the XOR checksum over bytes 1 to 5; all 128 with flags 0 gives 0.
        assertEquals(packet[1] ^ packet[2] ^ packet[3] ^ packet[4] ^ packet[5], packet[6]);
        assertEquals(0x99, packet[7] & 0xFF);

        tapTab(R.string.tab_control_mode);
        // The 200 ms lets packets already sent land; the loop drains them. Only a 300 ms silence
        // then ends it.
        Thread.sleep(200);
        drone.setSoTimeout(300);
        try {
            while (true) nextPacket();
        } catch (SocketTimeoutException expected) {
            // no more packets once control mode is off
        }
    }

    @Test
    public void sticksFollowThePowerLevel() throws Exception {
        startControl();
        RockerView left = activity.findViewById(R.id.view_control_device_left_rocker);
        RockerView right = activity.findViewById(R.id.view_control_device_right_rocker);
        // The left stick pushed to the top edge sends full throttle, 255.
        drag(left, left.getWidth() / 2f, 0);
        awaitPacket(THROTTLE, 255);
        // The roll expected with the right stick pushed fully right at each power level; each tap
        // on the power tab moves to the next level.
        int[] fullRoll = {178, 188, 255};
        for (int level = 0; level < 3; level++) {
            if (level > 0) tapTab(R.string.tab_power);
            drag(right, right.getWidth(), right.getHeight() / 2f);
            awaitPacket(ROLL, fullRoll[level]);
            // Recentring between levels keeps one drag from carrying over into the next level's
            // reading.
            drag(right, right.getWidth() / 2f, right.getHeight() / 2f);
        }
    }

    @Test
    public void trimStepsSendTheirOffsetAndBeepAtTheCentre() throws Exception {
        startControl();
        ShadowToneGenerator.reset();
        activity.findViewById(R.id.view_control_device_horizontal_add).performClick();
        // One add step moves yaw from 128 to 132 with no beep.
        awaitPacket(YAW, 132);
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        activity.findViewById(R.id.view_control_device_vertical_del).performClick();
        awaitPacket(PITCH, 130);
        activity.findViewById(R.id.view_control_device_horizontal_del).performClick();
        // One del step brings yaw back to 128, and only that return to the centre beeps.
        awaitPacket(YAW, 128);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void takeOffFlagClearsAfterItsPulse() throws Exception {
        startControl();
        View takeOff = activity.findViewById(R.id.view_control_device_take_off);
        takeOff.performClick();
        awaitPacket(FLAGS, 0x01);
        assertTrue(takeOff.isSelected());
        // Moves the main looper past FlyController's 1000 ms pulse, which runs the runnable that
        // clears the bit and deselects the view.
        idleFor(1100);
        awaitPacket(FLAGS, 0);
        assertFalse(takeOff.isSelected());
    }

    @Test
    public void tiltMovesRollAndPitchWithGravityOn() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        startControl();
        tapTab(R.string.tab_gravity_sensor);
        // Half a g of tilt on x (negative) and y makes both roll and pitch read 178.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{-SensorManager.GRAVITY_EARTH / 2, SensorManager.GRAVITY_EARTH / 2, 8f}).build());
        byte[] packet = awaitPacket(ROLL, 178);
        assertEquals(178, packet[PITCH] & 0xFF);
    }
}
