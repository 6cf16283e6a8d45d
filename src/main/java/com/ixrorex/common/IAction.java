/*
 * Generic function interface: execute maps one Params value to a Result.
 */
package com.ixrorex.common;

public interface IAction<Params, Result> {
	Result execute(Params params);
}
