/*
 * Class annotation that makes JsonMappingManager call the class's declared
 * onAfterFillJsonModel(JSONObject) after its fields are filled.
 */
package com.ixrorex.shouxiner.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface JsonCustomFill {
	// 要求必须实现 onAfterFillJsonModel(JSONObject) 函数
}
