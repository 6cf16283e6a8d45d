/*
 * Empty marker type used as the key when registering local receivers.
 */
package com.ixrorex.shouxiner.broadCast;

public interface ReceiverListener {
}
