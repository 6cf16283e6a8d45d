/*
 * Adds the new vote's id to the NoviceTaskBase result fields.
 */
package com.ixrorex.shouxiner.model;

/**
 * 新建投票返回结果
 */
public class CreateVoteResult extends NoviceTaskBase {
	public long id;
}
