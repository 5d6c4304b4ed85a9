/*
 * Extends the SDK OuView entity without new fields so JAXB can bind it as a root element.
 */
package com.galnovex.bpm.helper.entity;

import cn.gov.customs.casp.sdk.h4a.entity.OuView;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回用户与组机构关联信息]</p>
 * 
 */
@XmlRootElement
public class Ouviews extends OuView {

	private static final long serialVersionUID = 1L;
	
}
