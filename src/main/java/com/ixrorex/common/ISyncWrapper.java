/*
 * Supplies a value of type T from a single parameterless run call.
 */
package com.ixrorex.common;

public interface ISyncWrapper<T> {
	T run();
}
