/*
 * Two integer load-state constants: idle is 0 and loading is 1.
 */
package com.lanratix.shouxinparent.biz.view;

public interface LoadState {
	public static final int LOADSTATE_IDLE = 0;
	public static final int LOADSTATE_LOADING = 1;
}
