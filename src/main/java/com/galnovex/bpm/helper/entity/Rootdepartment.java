/*
 * Subclasses the SDK RootDepartment entity so it binds as an XML root element; it adds no state
 * beyond its serial version.
 */
package com.galnovex.bpm.helper.entity;

import cn.gov.customs.casp.sdk.h4a.entity.RootDepartment;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回根机构信息]</p>
 * 
 */
@XmlRootElement
public class Rootdepartment extends RootDepartment {

	private static final long serialVersionUID = 1L;
	
}
