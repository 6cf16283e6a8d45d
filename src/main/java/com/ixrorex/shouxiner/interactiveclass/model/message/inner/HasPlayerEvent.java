/*
 * Marker event with no fields; only its type matters to receivers.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message.inner;

public class HasPlayerEvent {
}
