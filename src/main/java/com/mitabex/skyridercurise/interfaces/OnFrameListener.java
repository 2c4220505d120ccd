/*
 * Single-method callback that hands over each delivered frame as a Bitmap.
 */
package com.mitabex.skyridercurise.interfaces;

import android.graphics.Bitmap;

public interface OnFrameListener {
    void onFrame(Bitmap bitmap);
}
