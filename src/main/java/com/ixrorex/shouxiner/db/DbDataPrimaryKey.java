package com.ixrorex.shouxiner.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * 数据主键
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DbDataPrimaryKey {
    // Class-level and @Inherited; subclasses of an annotated model keep the same key. The first
    // name is the key field.
    String[] value();
}
