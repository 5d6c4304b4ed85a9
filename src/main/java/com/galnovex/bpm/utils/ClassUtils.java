/*
 * Creates objects reflectively from a Class or a class name, returning null instead of throwing.
 * The name form resolves the class with Spring's ClassUtils and the default class loader, then
 * delegates to the Class form.
 */
package com.galnovex.bpm.utils;

import org.apache.log4j.Logger;

/**
 * 类的工具: 创建实例, 失败时记录日志并返回 null.
 */
public class ClassUtils {

	private static final Logger LOGGER = Logger.getLogger(ClassUtils.class);

	public static <T> T newInstance(Class<T> clazz) {
		if (clazz == null) {
			return null;
		}
		try {
			// Class.newInstance needs an accessible no-arg constructor. Any exception it raises,
			// including one thrown by the constructor, is logged and turns into null.
			return clazz.newInstance();
		} catch (Exception e) {
			LOGGER.error("can not create instance of " + clazz.getName(), e);
			return null;
		}
	}

	public static Object newInstance(String className) {
		if (className == null || className.trim().equals("")) {
			return null;
		}
		Class<?> clazz;
		try {
			clazz = org.springframework.util.ClassUtils.forName(className.trim(),
					org.springframework.util.ClassUtils.getDefaultClassLoader());
		} catch (Throwable e) {
			LOGGER.error("can not find class " + className, e);
			return null;
		}
		return newInstance(clazz);
	}

}
