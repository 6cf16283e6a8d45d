package com.ixrorex.common.net;

/**
 * Progress of a transfer: the total once known, then the amount done so far.
 */
public interface IProgressChanged {
	void onMaxValue(int maxValue);

	void onValueChanged(int currentValue);
}
