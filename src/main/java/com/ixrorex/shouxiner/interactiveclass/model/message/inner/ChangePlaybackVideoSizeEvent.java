/*
 * Empty event type; it holds no data, so its class is the signal.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message.inner;

public class ChangePlaybackVideoSizeEvent {
}
