/*
 * Runnable base holding one untyped parameter that callers set before running and subclasses read
 * from mParameter.
 */
package com.ixrorex.common;

public abstract class ParameterRunnable implements Runnable {
	public void setParameter(Object parameter){
		mParameter = parameter;
	}
	
	protected Object mParameter;
}
