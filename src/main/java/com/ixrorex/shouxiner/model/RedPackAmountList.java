/*
 * Serializable JSON model whose "list" key fills amounts, each element built as a RedPackAmount.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class RedPackAmountList implements IJsonModel, Serializable {
    @JsonAlias("list")
    @JsonList(itemType = RedPackAmount.class)
    public List<RedPackAmount> amounts;
}
