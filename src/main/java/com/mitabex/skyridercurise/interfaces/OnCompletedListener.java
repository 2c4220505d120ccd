/*
 * Generic single-method callback that receives one completed result of type T.
 */
package com.mitabex.skyridercurise.interfaces;

public interface OnCompletedListener<T> {

    void onCompleted(T t);
}
