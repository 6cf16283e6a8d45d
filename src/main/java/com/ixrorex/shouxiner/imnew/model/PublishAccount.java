package com.ixrorex.shouxiner.imnew.model;

import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/**
 * Service (publish) account that sends PublishMessages; pid is the account's id, also the from of
 * its messages.
 */
@DbDataPrimaryKey("pid")
public class PublishAccount implements IJsonModel, IDbModel, Serializable {
    public long pid;
    public String name = "";
    public String logo;
    public String introduction;
}
