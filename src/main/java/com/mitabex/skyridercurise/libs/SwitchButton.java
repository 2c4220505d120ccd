/*
 * Keeps its own reference to the listener so setCheckedImmediatelyNoEvent can detach it, set the
 * state, skip the thumb animation and reattach it. Only a listener set through this class is
 * reattached.
 */
package com.mitabex.skyridercurise.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch whose state can be restored without calling its listener.
 */
public class SwitchButton extends Switch {
    /**
     * Null until a listener is set, and null is then reattached as null.
     */
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedImmediatelyNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        jumpDrawablesToCurrentState();
        super.setOnCheckedChangeListener(listener);
    }
}
