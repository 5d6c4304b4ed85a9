/*
 * Subclasses the SDK UsersInRoles entity unchanged except for JAXB root binding and its serial
 * version.
 */
package com.galnovex.bpm.helper.entity;

import cn.gov.customs.casp.sdk.h4a.entity.UsersInRoles;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回用户与角色关联信息]</p>
 * 
 */
@XmlRootElement
public class Usersinroles extends UsersInRoles {

	private static final long serialVersionUID = 1L;
	
}
