/*
 * Holds the stick values, which the UI sets, and the flag bits. While setController(true) is in
 * force, a single-thread scheduler builds the packet from the volatile fields and passes it to
 * StreamClient every 50 ms. Button actions set a bit through pulse, and the main thread's handler
 * clears it one second later, so about twenty packets carry each one-key command. setNoHeadMode
 * keeps its bit until it is called again.
 */
package com.mitabex.skyridercurise.tools;

import android.os.Handler;
import android.widget.ImageView;

import com.mitabex.skyridercurise.utils.StreamClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds the flight values and, while control mode is on, sends the control packet to the drone
 * every 50 ms off the main thread: 0x66, roll, pitch, throttle, yaw, flags, checksum, 0x99, where
 * the checksum is the XOR of bytes 1 to 5.
 */
public class FlyController {
    private static final int FLAG_TAKE_OFF = 0x01;
    private static final int FLAG_LAND = 0x02;
    private static final int FLAG_EMERGENCY_STOP = 0x04;
    private static final int FLAG_GYRO_CORRECTION = 0x08;
    private static final int FLAG_HEADLESS = 0x10;
    private static final long PULSE_MILLIS = 1000;
    private static final long SEND_INTERVAL_MILLIS = 50;

    private final Handler handler;
    /**
     * 128 is the middle of the 0 to 255 range that clamp allows, so a fresh controller sends
     * sticks at rest.
     */
    private volatile int controlByte1 = 128;
    private volatile int controlByte2 = 128;
    private volatile int controlAccelerator = 128;
    private volatile int controlTurn = 128;
    /**
     * Bit mask of the FLAG_ constants. Several can be set at once, e.g. take-off with headless
     * gives 0x11.
     */
    private volatile int flags = 0;
    private volatile boolean controlMode = false;
    private boolean gravitySensor = false;
    private boolean fixedHeightMode = true;
    private ScheduledExecutorService sender;

    /**
     * @param handler     the main thread's handler that ends the one-key pulses
     * @param controlType the kind of control packet; the link knows one, 1, the 8-byte packet
     */
    public FlyController(Handler handler, int controlType) {
        this.handler = handler;
    }

    public void setControlByte1(int value) {
        controlByte1 = value;
    }

    public void setControlByte2(int value) {
        controlByte2 = value;
    }

    public void setControlAccelerator(int value) {
        controlAccelerator = value;
    }

    public void setControlTurn(int value) {
        controlTurn = value;
    }

    public boolean isControlMode() {
        return controlMode;
    }

    /**
     * Starts or stops sending the control packet.
     */
    public synchronized void setController(boolean on) {
        controlMode = on;
        // The null check keeps a second setController(true) from starting a second scheduler and
        // doubling the packet rate.
        if (on && sender == null) {
            sender = Executors.newSingleThreadScheduledExecutor();
            // Initial delay 0: the first packet goes out at once, then every 50 ms on the
            // scheduler's own thread.
            sender.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    StreamClient.getInstance().send(getControlPacket());
                }
            }, 0, SEND_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        } else if (!on && sender != null) {
            // shutdownNow interrupts the sender. A packet already being sent may still go out.
            sender.shutdownNow();
            sender = null;
        }
    }

    public boolean isGravitySensor() {
        return gravitySensor;
    }

    public void setGravitySensor(boolean gravitySensor) {
        this.gravitySensor = gravitySensor;
    }

    public boolean isFixedHeightMode() {
        return fixedHeightMode;
    }

    public void setFixedHeightMode(boolean fixedHeightMode) {
        this.fixedHeightMode = fixedHeightMode;
    }

    public void setFastFly(ImageView view) {
        pulse(FLAG_TAKE_OFF, view);
    }

    public void setFastDrop(ImageView view) {
        pulse(FLAG_LAND, view);
    }

    public void setEmergencyStop(ImageView view) {
        pulse(FLAG_EMERGENCY_STOP, view);
    }

    public void setGyroCorrection(ImageView view) {
        pulse(FLAG_GYRO_CORRECTION, view);
    }

    /**
     * Toggles headless mode; the button stays selected while it is on.
     */
    public void setNoHeadMode(ImageView view) {
        // XOR toggles the bit, so two calls return to off.
        flags ^= FLAG_HEADLESS;
        view.setSelected((flags & FLAG_HEADLESS) != 0);
    }

    /**
     * Sets the flag and shows the button pressed for about a second.
     */
    private void pulse(final int flag, final ImageView view) {
        flags |= flag;
        view.setSelected(true);
        // The clear runs on the handler's thread one second later and removes only this flag's
        // bit, leaving other bits as they are.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flags &= ~flag;
                view.setSelected(false);
            }
        }, PULSE_MILLIS);
    }

    private byte[] getControlPacket() {
        byte[] packet = new byte[8];
        packet[0] = 0x66;
        packet[1] = clamp(controlByte1);
        packet[2] = clamp(controlByte2);
        packet[3] = clamp(controlAccelerator);
        packet[4] = clamp(controlTurn);
        packet[5] = (byte) flags;
        // With all sticks at 128 and no flags, 128^128^128^128^0 gives 0. Take-off alone (flags 1)
        // gives 1.
        packet[6] = (byte) (packet[1] ^ packet[2] ^ packet[3] ^ packet[4] ^ packet[5]);
        packet[7] = (byte) 0x99;
        return packet;
    }

    private static byte clamp(int value) {
        // Values outside 0 to 255 are pinned, e.g. 300 to 255 and -5 to 0. Above 127 the cast
        // wraps: 200 becomes -56, which the receiver reads back as 200 with & 0xFF.
        return (byte) Math.max(0, Math.min(255, value));
    }
}
