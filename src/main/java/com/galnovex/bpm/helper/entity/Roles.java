/*
 * JAXB root wrapper holding an array of Role entries; the array stays null until it is set.
 */
package com.galnovex.bpm.helper.entity;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回角色数据集]</p>
 * 
 */
@XmlRootElement
public class Roles {
	private Role[] role;

	public Role[] getRole() {
		return role;
	}

	public void setRole(Role[] role) {
		this.role = role;
	}

}
