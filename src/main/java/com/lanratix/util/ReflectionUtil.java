package com.lanratix.util;

import java.lang.reflect.Field;

public class ReflectionUtil {

	/**
	 * 读取对象（含父类）的字段值，找不到或读不了时返回 null
	 */
	public static Object getProperty(Object owner, String fieldName) {
		Class<?> cls = owner.getClass();
		while (cls != null) {
			try {
				Field field = cls.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				cls = cls.getSuperclass();
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
