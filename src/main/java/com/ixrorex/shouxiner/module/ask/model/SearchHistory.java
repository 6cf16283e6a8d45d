/*
 * Search history row stored in the database and read from JSON; typeName is the stored text, and
 * after a database fill it is converted into the Type enum, which is not stored itself.
 */
package com.ixrorex.shouxiner.module.ask.model;

import android.database.Cursor;

import com.ixrorex.shouxiner.db.DbCustomFill;
import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.db.DbRowId;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;

@DbDataPrimaryKey("id")
@JsonCustomFill
@DbCustomFill
public class SearchHistory implements IJsonModel, IDbModel, Serializable {
    public enum Type {
        ASK,
    }

    @DbRowId
    public int id;
    public String text;
    public int times;
    public int ts;

    public String typeName;
    @DbIgnore
    @JsonIgnore
    public Type type;

    private void onAfterFillDbModel(Cursor cursor) {
        this.type = convertType(this.typeName);
    }

    /**
     * Inverse of the String overload; a null type throws NullPointerException in the switch.
     */
    public static String convertType(Type type) {
        switch (type) {
            case ASK:
                return "ask";
            default:
                return null;
        }
    }

    /**
     * Only "ask" maps to ASK, and any other string gives null; type must be non-null, since
     * switching on a null String throws NullPointerException.
     */
    public static Type convertType(String type) {
        switch (type) {
            case "ask":
                return Type.ASK;
            default:
                return null;
        }
    }
}
