/*
 * Holds one position, stored in mPosition exactly as passed in.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message.inner;

public class RestorePositionEvent {
    public long mPosition;

    public RestorePositionEvent(long pos) {
        mPosition = pos;
    }
}
