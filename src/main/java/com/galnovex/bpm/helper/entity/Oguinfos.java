/*
 * JAXB root element that reuses every field of QueryOguByCondition and adds no members of its own.
 */
package com.galnovex.bpm.helper.entity;

import cn.gov.customs.casp.sdk.h4a.entity.QueryOguByCondition;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回按条件查询到的机构、人员、用户组]</p>
 * 
 */
@XmlRootElement
public class Oguinfos extends QueryOguByCondition {

	private static final long serialVersionUID = 1L;

}
