/*
 * Subclass of commons-lang3 StringUtils, adding no members.
 */
package com.galnovex.bpm.rest.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils{
	
}
