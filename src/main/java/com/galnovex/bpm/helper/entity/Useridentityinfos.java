/*
 * Extends the SDK UserIdentityInfos entity, adding only the root-element annotation and a serial
 * version.
 */
package com.galnovex.bpm.helper.entity;

import cn.gov.customs.casp.sdk.h4a.entity.UserIdentityInfos;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回用户与组机构关联信息]</p>
 * 
 */
@XmlRootElement
public class Useridentityinfos extends UserIdentityInfos {

	private static final long serialVersionUID = 1L;
	
}
