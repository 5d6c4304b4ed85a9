/*
 * Subclass of the project's shared BeanUtils, adding no members.
 */
package com.galnovex.bpm.rest.utils;

public class BeanUtils extends com.galnovex.bpm.utils.BeanUtils{

}
