/*
 * Marker for classes that JsonMappingManager fills, recursing into fields and list items of this
 * type.
 */
package com.ixrorex.shouxiner.json;

public interface IJsonModel {

}
