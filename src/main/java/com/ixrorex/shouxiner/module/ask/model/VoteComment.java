/*
 * Data model for one comment on a vote: its sender, the user it replies to, a time value with
 * alias keys, its text and its id.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.model.UserBase;

import java.io.Serializable;

public class VoteComment implements IJsonModel, Serializable {

    /** 回复人 */
    public UserBase sender;
    /** 回复目标 */
    public UserBase replyto;
    /** 时间表示 */
    @JsonAlias("ts,createTs")
    public long time;
    /** 内容 */
    public String content;
    /** id */
    public long id;

}
