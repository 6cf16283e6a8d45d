/*
 * Lets a request write its own body straight to an output stream.
 */
package com.ixrorex.shouxiner.net;

import java.io.OutputStream;

public interface IOuterWriteRequest {
	public void writeToStream(OutputStream stream);
}
