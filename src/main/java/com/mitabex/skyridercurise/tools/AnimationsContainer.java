/*
 * Reads the drawable ids of an array resource into an int array and plays them on an ImageView by
 * reposting one Runnable through the view's queue. Each frame stays up for 1000 / fps
 * milliseconds, and the stop listener runs once, one delay after the last frame. The Runnable, the
 * index and the listener belong to each FramesSequenceAnimation, so one container can build
 * animations for several views.
 */
package com.mitabex.skyridercurise.tools;

import android.content.res.TypedArray;
import android.widget.ImageView;

/**
 * Frame animations from an array resource of drawables, shown once at a given rate.
 */
public class AnimationsContainer {
    private final int arrayRes;
    private final int fps;

    private AnimationsContainer(int arrayRes, int fps) {
        this.arrayRes = arrayRes;
        this.fps = fps;
    }

    public static AnimationsContainer getInstance(int arrayRes, int fps) {
        return new AnimationsContainer(arrayRes, fps);
    }

    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
        // The TypedArray must be recycled once read. Entries that are not resources become 0.
        TypedArray array = imageView.getResources().obtainTypedArray(arrayRes);
        int[] frames = new int[array.length()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        // Integer division: fps 12 gives 83 ms per frame, fps above 1000 gives 0, and fps 0 throws
        // ArithmeticException.
        return new FramesSequenceAnimation(imageView, frames, 1000 / fps);
    }

    public interface OnAnimationStoppedListener {
        void AnimationStopped();
    }

    public static class FramesSequenceAnimation {
        private final ImageView imageView;
        private final int[] frames;
        private final int delayMillis;
        private int index;
        private OnAnimationStoppedListener listener;

        private final Runnable nextFrame = new Runnable() {
            @Override
            public void run() {
                // With 3 frames at 100 ms, frames show at 0, 100 and 200 ms, and the listener runs
                // at about 300 ms. An empty frame array calls the listener at once from start.
                if (index < frames.length) {
                    imageView.setImageResource(frames[index++]);
                    imageView.postDelayed(this, delayMillis);
                } else if (listener != null) {
                    listener.AnimationStopped();
                }
            }
        };

        FramesSequenceAnimation(ImageView imageView, int[] frames, int delayMillis) {
            this.imageView = imageView;
            this.frames = frames;
            this.delayMillis = delayMillis;
        }

        public void setOnAnimStopListener(OnAnimationStoppedListener listener) {
            this.listener = listener;
        }

        public void start() {
            // Drops a chain still pending from an earlier start, so two chains never run at once
            // and double the rate.
            imageView.removeCallbacks(nextFrame);
            index = 0;
            nextFrame.run();
        }

        public void stop() {
            // Removes the pending frame without calling the listener. The index is kept, but start
            // resets it to 0.
            imageView.removeCallbacks(nextFrame);
        }
    }
}
