/*
 * JSON model that wraps a single task award object.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class NoviceTaskBase implements IJsonModel {
    /** 任务奖励 */
    public UserTaskAward userTaskAward;
  
}
