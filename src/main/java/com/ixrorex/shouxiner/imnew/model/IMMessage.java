package com.ixrorex.shouxiner.imnew.model;

import com.ixrorex.shouxiner.db.DbAlias;
import com.ixrorex.shouxiner.db.IDbModel;

import java.io.Serializable;

/**
 * A message that travels between users through the IM server: the server gives it its id and ts
 * (seconds); from is the sender's id as a string (uid, or the account id of a publish message).
 * stats: 0 new, 1 read, 2 kept only locally (sent and not yet confirmed by the server).
 */
public abstract class IMMessage extends SXIMMessage implements IDbModel, Serializable {
    @DbAlias("fromid")
    public String from;
    public long id;
    public int stats;
    public long ts;
}
