// Stand-in for DataUtil of the old Google API client: clone copies every field of a data object
// into a new instance of its class.
package com.google.api.client.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DataUtil {
	public static Object clone(Object data) {
		try {
			Object copy = data.getClass().getDeclaredConstructor().newInstance();
			for (Class<?> c = data.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						field.set(copy, field.get(data));
					}
				}
			}
			return copy;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
