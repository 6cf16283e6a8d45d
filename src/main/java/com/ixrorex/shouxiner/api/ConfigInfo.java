/*
 * Serializable JSON model of the session configuration: suid and sessid, plus the IM server port,
 * domain and IP.
 */
package com.ixrorex.shouxiner.api;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.model.UpgradeInfo;

import java.io.Serializable;

public class ConfigInfo implements IJsonModel, Serializable {

    private static final long serialVersionUID = 2605678687433731191L;

    public String suid;
    public String sessid;
    @JsonAlias("im_server_port")
    public int imServerPort;
    @JsonAlias("im_server_domain")
    public String imServerDomain;
    @JsonAlias("im_server_ip")
    public String imServerIp;

    /**
     * Transient, so Java serialization skips the upgrade info and it is null after
     * deserialization.
     */
    public transient UpgradeInfo Upgrade;
}
