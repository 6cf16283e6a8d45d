/*
 * Sign-in result: NoviceTaskBase data plus the points spent signing in.
 */
package com.ixrorex.shouxiner.model;

public class UserSignin extends NoviceTaskBase {
	/** 签到消耗的数量 */
	public int expendSxPoints;
}
