/*
 * Carries a single position, kept in mPosition unchanged from the constructor argument.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message.inner;

public class SendRestoreImgMsgEvent {
    public long mPosition;

    public SendRestoreImgMsgEvent(long pos) {
        mPosition = pos;
    }
}
