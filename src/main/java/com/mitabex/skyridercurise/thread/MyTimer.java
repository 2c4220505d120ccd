/*
 * A background thread that sleeps one second at a time and after each sleep posts the incremented
 * count to the handler until stopTimer clears the flag and interrupts it. setTimer must run before
 * start to count on from an earlier value; a Thread starts only once, so each run needs a new
 * MyTimer.
 */
package com.mitabex.skyridercurise.thread;

import android.os.Handler;

/**
 * Counts recording seconds: each second it sends MSG_UPDATE_RECORDING_UI with the elapsed
 * seconds as an Integer.
 */
public class MyTimer extends Thread {
    public static final int MSG_UPDATE_RECORDING_UI = 0xabc3;
    private final Handler handler;
    /**
     * Volatile because stopTimer writes it on the caller's thread while run reads it on this one.
     */
    private volatile boolean running;
    private int seconds;

    public MyTimer(Handler handler) {
        super("MyTimer");
        this.handler = handler;
    }

    /**
     * The seconds to count on from.
     */
    public void setTimer(int seconds) {
        this.seconds = seconds;
    }

    @Override
    public synchronized void start() {
        // Raised before the thread exists, so isTimerRunning is already true when start returns.
        running = true;
        super.start();
    }

    public void stopTimer() {
        running = false;
        interrupt();
    }

    public boolean isTimerRunning() {
        return running;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // The interrupt from stopTimer cuts the sleep short, and returning ends the thread
                // without a last tick.
                return;
            }
            if (running) {
                // The pre-increment makes the first message one more than the value given to
                // setTimer; e.g. setTimer(59) sends 60 after one second.
                handler.obtainMessage(MSG_UPDATE_RECORDING_UI, ++seconds).sendToTarget();
            }
        }
    }
}
