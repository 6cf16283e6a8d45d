/*
 * Implemented by models that expose a numeric long identifier.
 */
package com.ixrorex.shouxiner.json;

public interface IdModel {
	long getId();
}
