/*
 * Extends Ad with an isNew flag for discover services.
 */
package com.ixrorex.shouxiner.model;

public class DiscoverService extends Ad {
	public boolean isNew;
}
