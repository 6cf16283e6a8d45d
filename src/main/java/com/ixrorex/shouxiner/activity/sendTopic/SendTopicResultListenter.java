package com.ixrorex.shouxiner.activity.sendTopic;

/**
 * Result of sending a topic. The same callbacks as SendTopicBaseActivity.SendTopicResultListenter,
 * which it extends, so an implementor can be passed to setSucceedListenter.
 */
public interface SendTopicResultListenter extends SendTopicBaseActivity.SendTopicResultListenter {
}
