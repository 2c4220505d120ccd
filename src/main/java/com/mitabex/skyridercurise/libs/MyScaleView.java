/*
 * Draws 25 ticks, one for each value 0..24, along the view's longer side. The tick at currentValue
 * is drawn full length, one step thick and in amber. setCurrentValue accepts any int and redraws,
 * so a value outside 0..24 leaves no tick marked.
 */
package com.mitabex.skyridercurise.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A trim bar of 0..24 that starts at the centre, 12, and marks its value. It runs along its
 * longer side: left to right, or top to bottom.
 */
public class MyScaleView extends View {
    private static final int MAX_VALUE = 24;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentValue = MAX_VALUE / 2;

    public MyScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    public int getMaxValue() {
        return MAX_VALUE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean vertical = getHeight() > getWidth();
        float length = vertical ? getHeight() : getWidth();
        float across = vertical ? getWidth() : getHeight();
        // Dividing by 26 leaves one step of margin at each end. For example, a length of 260 gives
        // step 10 and ticks at 10 through 250.
        float step = length / (MAX_VALUE + 2);
        for (int i = 0; i <= MAX_VALUE; i++) {
            float along = step * (i + 1);
            boolean mark = i == currentValue;
            paint.setColor(mark ? Color.rgb(0xFF, 0xC1, 0x07) : Color.WHITE);
            // The marked tick is one step thick, so it reaches halfway to each neighbouring tick.
            paint.setStrokeWidth(mark ? step : 2);
            // Values 0, 12 and 24 get 70% ticks and the rest get 40%. Every tick is centred across
            // the bar through start.
            float tick = mark ? across : (i % 12 == 0 ? across * 0.7f : across * 0.4f);
            float start = (across - tick) / 2;
            if (vertical) {
                canvas.drawLine(start, along, start + tick, along, paint);
            } else {
                canvas.drawLine(along, start, along, start + tick, paint);
            }
        }
    }
}
