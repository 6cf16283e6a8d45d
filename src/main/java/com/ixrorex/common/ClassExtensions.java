/*
 * Reflection helpers that walk a class's superclass chain: one collects the declared fields of
 * every class up to but excluding Object, the other returns the first declared method matching a
 * name and parameter types, searching the subclass first.
 */
package com.ixrorex.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class ClassExtensions {
	public static List<Field> getAllDeclaredFields(Class<?> type){
		List<Field> res = new LinkedList<Field>();
		
		Class<?> it = type;
		while(it != null){
			if (it == Object.class)
				break;
			
			Field[] t = it.getDeclaredFields();
			for (Field i : t)
				res.add(i);
			
			it = it.getSuperclass();
		}
		
		return res;
	}
	
	public static Method getDeclaredMethod(Class<?> type, String methodName, Class<?>... parameterTypes){
		Class<?> it = type;
		Method m = null;
		while(it != null){
			try{
				m = it.getDeclaredMethod(methodName, parameterTypes);	
			}
			catch(NoSuchMethodException e){
				m = null;
			}
			
			if (m != null)
				return m;
			
			it = it.getSuperclass();
		}
		
		// Reached when no class in the chain, Object included, declares the method; null is
		// returned instead of an exception.
		return null;
	}
}
