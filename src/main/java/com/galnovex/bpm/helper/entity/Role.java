/*
 * Reuses the SDK Roles entity unchanged, adding only a root-element annotation and serial version.
 */
package com.galnovex.bpm.helper.entity;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回角色信息]</p>
 * 
 */
@XmlRootElement
public class Role extends cn.gov.customs.casp.sdk.h4a.entity.Roles {

	private static final long serialVersionUID = 1L;
	
}
