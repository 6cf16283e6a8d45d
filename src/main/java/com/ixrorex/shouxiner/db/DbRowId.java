/*
 * Field-level marker annotation with no values, kept at runtime for reflective lookup.
 */
package com.ixrorex.shouxiner.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DbRowId {
}
