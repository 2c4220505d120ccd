package com.mitabex.skyridercurise.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.ToneGenerator;

/**
 * Feedback sounds from the system: a beep for the trim marks and the camera shutter.
 */
public class SoundUtils {
    /**
     * Made on first use and then kept and shared by all callers for the life of the process.
     */
    private static ToneGenerator toneGenerator;
    private static MediaActionSound shutterSound;

    /**
     * Synchronized so two threads cannot each create a generator.
     */
    public static synchronized void didiSound(boolean canDidi, Activity activity) {
        // When canDidi is false, nothing plays and no generator is made.
        if (!canDidi) return;
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
        // A 150 ms beep on the music stream at full generator volume.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public static synchronized void shootSound(Activity activity) {
        if (shutterSound == null) {
            shutterSound = new MediaActionSound();
        }
        // The platform loads the shutter sound on first play if needed, so the first click may
        // lag.
        shutterSound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
