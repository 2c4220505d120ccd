/*
 * Reports a finished result as bytes plus MediaMeta, or an error message.
 */
package com.mitabex.skyridercurise.interfaces;

import com.jieli.media.codec.bean.MediaMeta;

public interface OnAviThumbListener {
    void onCompleted(byte[] data, MediaMeta mediaMeta);

    void onError(String message);

}
