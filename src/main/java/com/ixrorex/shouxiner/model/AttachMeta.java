package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/**
 * Each field maps from the JSON key of the same name. Serializable, so it can be written with Java
 * serialization.
 */
public class AttachMeta implements IJsonModel,Serializable {
    public String type;
    public int duration;
    public int size;
}
