/*
 * Field annotation listing extra JSON keys for a field; JsonMappingManager lowercases the value,
 * splits it on commas and uses the first alias present.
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
public @interface JsonAlias {
	/**
	 * 别名，不区分大小写, 以逗号分割, 如: alias1,Alias2,aLias3
	 * @return 别名字符串
	 */
	String value();
}
