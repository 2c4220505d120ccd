/*
 * Keeps the knob as fractions of the radius. Touch drags, setPosition and release all go through
 * moveKnob, which clamps the knob to a circle (or to a square in custom mode), redraws, and then
 * reports onMove followed by direction. In gravity mode touch is refused, so only setPosition
 * moves the knob.
 */
package com.mitabex.skyridercurise.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A control stick. Dragging the knob calls OnShakeListener.onMove with x to the right and y
 * upwards from the centre and the radius, so that x / radius is in -1..1. On release the knob
 * returns to the centre (with fixed height off it keeps its height) and onFinish is called.
 */
public class RockerView extends View {
    /**
     * The only value. setOnShakeListener ignores the mode it is given.
     */
    public enum DirectionMode {
        DIRECTION_4_ROTATE_45
    }

    public enum CallBackMode {
        CALL_BACK_MODE_MOVE,
        /**
         * MOVE reports every call to moveKnob, and the other mode reports only when the position
         * changed.
         */
        CALL_BACK_MODE_STATE_DISTANCE_CHANGE
    }

    public enum Direction {
        DIRECTION_RIGHT,
        DIRECTION_UP,
        DIRECTION_LEFT,
        DIRECTION_DOWN
    }

    public interface OnShakeListener {
        void onFinish(RockerView rockerView);

        void onMove(RockerView rockerView, float x, float y, int angle);

        void direction(RockerView rocker, Direction direction, double angle, int distance, int factor);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnShakeListener listener;
    private CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    /**
     * The default is true, so the knob rests at the centre until setFixHeight(false).
     */
    private boolean fixHeight = true;
    private boolean johnCustomMode = false;
    private boolean gravityMode = false;
    /**
     * Knob position as fractions of the radius, x right and y up.
     */
    private float knobX = 0;
    private float knobY = 0;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
        this.listener = listener;
    }

    public void setCallBackMode(CallBackMode callBackMode) {
        this.callBackMode = callBackMode;
    }

    /**
     * With fixed height the knob rests at the centre; without it, it rests at the bottom and keeps
     * its height when let go.
     */
    public void setFixHeight(boolean fixHeight) {
        this.fixHeight = fixHeight;
        knobX = 0;
        // With y pointing up, -1 is the bottom of the travel.
        knobY = fixHeight ? 0 : -1;
        invalidate();
    }

    /**
     * In custom mode each axis reaches its full travel on its own (a square area).
     */
    public void setIsJohnCustomMode(boolean johnCustomMode) {
        this.johnCustomMode = johnCustomMode;
    }

    /**
     * In gravity mode touch gives way to setPosition.
     */
    public void setIsGravityMode(boolean gravityMode) {
        this.gravityMode = gravityMode;
    }

    /**
     * Moves the knob to x, y in percent of the radius (-100..100, x right, y up) as a drag would.
     */
    public void setPosition(int x, int y) {
        // Example: setPosition(50, -100) gives (0.5, -1.0). Its length of about 1.118 exceeds 1,
        // so in circle mode it is scaled to about (0.447, -0.894).
        moveKnob(x / 100f, y / 100f);
    }

    private int radius() {
        int radius = Math.min(getWidth(), getHeight()) / 2;
        // Before layout the width or height is 0, and the fallback of 100 keeps the callbacks'
        // pixel values nonzero.
        return radius > 0 ? radius : 100;
    }

    private void moveKnob(float x, float y) {
        if (johnCustomMode) {
            x = Math.max(-1, Math.min(1, x));
            y = Math.max(-1, Math.min(1, y));
        } else {
            // Only a point outside the unit circle is scaled back onto it. For example, (1.2, 1.6)
            // has length 2 and becomes (0.6, 0.8).
            float length = (float) Math.hypot(x, y);
            if (length > 1) {
                x /= length;
                y /= length;
            }
        }
        // The comparison is made before the new position is stored, so the distance-change mode
        // can skip repeats.
        boolean changed = x != knobX || y != knobY;
        knobX = x;
        knobY = y;
        invalidate();
        if (listener == null) return;
        if (changed || callBackMode == CallBackMode.CALL_BACK_MODE_MOVE) {
            int radius = radius();
            // The third argument carries the radius, even though the interface names it angle.
            listener.onMove(this, x * radius, y * radius, radius);
            double angle = Math.toDegrees(Math.atan2(y, x));
            // Adding 360 turns the negative results of atan2 positive, and adding 45 centres each
            // 90-degree sector on an axis. For example, 30° gives 75/90 = 0 (RIGHT), 100° gives
            // 145/90 = 1 (UP), 180° gives 2 (LEFT) and -100° gives 305/90 = 3 (DOWN). The centre
            // point, where atan2 gives 0, reports RIGHT.
            int sector = (int) Math.floor(((angle + 360 + 45) % 360) / 90);
            // The distance is in pixels from the centre, and the last argument is the radius.
            listener.direction(this, Direction.values()[sector], angle,
                    (int) (Math.hypot(x, y) * radius), radius);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture, so no further events of it come to this view.
        if (gravityMode) return false;
        int radius = radius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Screen y grows downward, so y is taken from the centre minus the touch to make
                // it point up.
                moveKnob((event.getX() - getWidth() / 2f) / radius, (getHeight() / 2f - event.getY()) / radius);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // x always returns to 0. Moving the knob before onFinish means the listener's last
                // onMove is the resting position.
                moveKnob(0, fixHeight ? 0 : knobY);
                if (listener != null) listener.onFinish(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setColor(Color.argb(120, 255, 255, 255));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        float knobRadius = radius / 3;
        // The knob's centre travels the radius minus its own radius, so at full travel its edge
        // meets the base circle. For example, radius 90 gives a knob of 30 and a reach of 60.
        float reach = radius - knobRadius;
        canvas.drawCircle(cx + knobX * reach, cy - knobY * reach, knobRadius, paint);
    }
}
