/*
 * Adds the created topic's id to the shared NoviceTaskBase result fields.
 */
package com.ixrorex.shouxiner.model;

public class CreateTopicResult extends NoviceTaskBase {
	public long topicid;
}
