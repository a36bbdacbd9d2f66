package com.vallenix.artist.utils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reflection helpers.
 */
public class MiscUtils {

	/**
	 * @return every interface the class implements, with those of its superclasses and
	 *         super-interfaces, each once
	 */
	public static Class<?>[] getInterfaces(Class<?> cls) {
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		// Walks up to Object; a null class gives an empty array.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			addInterfaces(c, interfaces);
		}
		return interfaces.toArray(new Class<?>[interfaces.size()]);
	}

	private static void addInterfaces(Class<?> cls, Set<Class<?>> interfaces) {
		for (Class<?> i : cls.getInterfaces()) {
			// add is false for an interface already seen, so shared super-interfaces are walked
			// once.
			if (interfaces.add(i)) {
				addInterfaces(i, interfaces);
			}
		}
	}
}
