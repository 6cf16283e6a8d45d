/*
 * One daily article entry; createTs and posterUrl are declared as aliases for ts and url.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

public class AskDaily implements IJsonModel {
    public long id;
    @JsonAlias(value = "createTs")
    public long ts;
    public String title;
    @JsonAlias("posterUrl")
    public String url;
    public String summary;
    public String uri;
}
