/*
 * Adds a JAXB root-element annotation to the SDK UsersInGroups entity; no fields or behavior
 * change.
 */
package com.galnovex.bpm.helper.entity;

import cn.gov.customs.casp.sdk.h4a.entity.UsersInGroups;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回用户组信息]</p>
 * 
 */
@XmlRootElement
public class Usersingroups extends UsersInGroups {

	private static final long serialVersionUID = 1L;
	
}
