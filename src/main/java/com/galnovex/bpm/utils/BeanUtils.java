/*
 * Copies properties between beans and maps through Spring's BeanWrapper, logging failures at debug
 * level instead of throwing. copyProperties takes one of three paths: map destination, map source
 * into a bean, or bean to bean. The last two share copyProperty for the write and its null and
 * error handling.
 */
package com.galnovex.bpm.utils;

import java.beans.PropertyDescriptor;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Bean 属性复制（不抛受检异常）.
 */
public class BeanUtils {

	private static final Logger LOGGER = Logger.getLogger(BeanUtils.class);

	/**
	 * 把 orig 的属性复制到 dest 的同名属性上（按需转换类型）. orig 可以是 bean 或 Map（键为属性名）;
	 * orig 为 null 时什么也不做; dest 没有的、不可写的或无法转换的属性跳过.
	 * dest 是 Map 时把 orig 的各个属性（或键值）放入其中（如 REST 的 BpmBaseResponse）.
	 * 
	 * @param dest
	 *            目标 bean 或 Map
	 * @param orig
	 *            来源 bean 或 Map
	 */
	public static void copyProperties(Object dest, Object orig) {
		if (dest == null || orig == null) {
			return;
		}
		if (dest instanceof Map) {
			// Checked before the source type, so a Map destination receives entries whether orig
			// is a bean or a Map.
			putProperties((Map<String, Object>) dest, orig);
			return;
		}
		BeanWrapper target = PropertyAccessorFactory.forBeanPropertyAccess(dest);
		if (orig instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) orig).entrySet()) {
				if (entry.getKey() != null) {
					// Null keys are skipped. Other keys pass through String.valueOf and must match
					// a writable property name of dest.
					copyProperty(target, String.valueOf(entry.getKey()), entry.getValue());
				}
			}
			return;
		}
		BeanWrapper source = PropertyAccessorFactory.forBeanPropertyAccess(orig);
		for (PropertyDescriptor pd : source.getPropertyDescriptors()) {
			String name = pd.getName();
			// The descriptors include the class property from getClass, which is excluded here.
			// Write-only properties are skipped as well.
			if ("class".equals(name) || !source.isReadableProperty(name)) {
				continue;
			}
			if (!target.isWritableProperty(name)) {
				continue;
			}
			Object value;
			try {
				value = source.getPropertyValue(name);
			} catch (Exception e) {
				LOGGER.debug("skip property " + name + ": " + e.getMessage());
				continue;
			}
			copyProperty(target, name, value);
		}
	}

	private static void putProperties(Map<String, Object> dest, Object orig) {
		if (orig instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) orig).entrySet()) {
				// Map to map copies every entry; a null key becomes the string key "null".
				dest.put(String.valueOf(entry.getKey()), entry.getValue());
			}
			return;
		}
		BeanWrapper source = PropertyAccessorFactory.forBeanPropertyAccess(orig);
		for (PropertyDescriptor pd : source.getPropertyDescriptors()) {
			String name = pd.getName();
			if (!"class".equals(name) && source.isReadableProperty(name)) {
				try {
					dest.put(name, source.getPropertyValue(name));
				} catch (Exception e) {
					LOGGER.debug("skip property " + name + ": " + e.getMessage());
				}
			}
		}
	}

	private static void copyProperty(BeanWrapper target, String name, Object value) {
		if (!target.isWritableProperty(name)) {
			return;
		}
		// A null cannot be set on a primitive property, so the current value stays. For example,
		// null for an int age leaves age unchanged.
		if (value == null) {
			Class<?> type = target.getPropertyType(name);
			if (type != null && type.isPrimitive()) {
				return;
			}
		}
		try {
			// The wrapper converts types with Spring's property editors, for example the string
			// "42" into an Integer property. A failed conversion is only logged.
			target.setPropertyValue(name, value);
		} catch (Exception e) {
			LOGGER.debug("skip property " + name + ": " + e.getMessage());
		}
	}

}
