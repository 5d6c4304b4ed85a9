/*
 * Stand-in for the maker's web library (com.galnovex.web), written from its callers in this project;
 * hands on to commons-lang3.
 */
package com.galnovex.web.utils;

public class StringUtils {

	private StringUtils() {
	}

	public static boolean isBlank(String str) {
		return org.apache.commons.lang3.StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return org.apache.commons.lang3.StringUtils.isNotBlank(str);
	}

	public static boolean isNotEmpty(String str) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(str);
	}

	public static String join(String[] array, String separator) {
		return org.apache.commons.lang3.StringUtils.join(array, separator);
	}
}
