/*
 * Field annotation naming a list's element class; it marks the field as a list and overrides the
 * type read from the generic signature.
 */
package com.ixrorex.shouxiner.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface JsonList {
	//list泛型的类型
	Class<?> itemType();
}
