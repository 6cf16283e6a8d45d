/*
 * Copies by reflection every field declared by dst's class and its superclasses below Object from
 * src to dst. A field that cannot be read from src or set on dst only has its exception printed
 * and is skipped.
 */
package com.ixrorex.common;

import java.lang.reflect.Field;
import java.util.List;

public class ObjectExtensions {
	public static void copyTo(Object src, Object dst){
		List<Field> l = ClassExtensions.getAllDeclaredFields(dst.getClass());

		for (Field f : l){
			try {
				f.setAccessible(true);	
				f.set(dst, f.get(src));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
