/*
 * JAXB root element extending ViewApplication with one extra field, appCode, for the code of the
 * application that the view belongs to.
 */
package com.galnovex.bpm.helper.entity;

import cn.gov.customs.casp.sdk.h4a.entity.ViewApplication;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a应用视图，带所属应用的编码]</p>
 * 
 */
@XmlRootElement
public class Viewapplication extends ViewApplication {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept separately from the inherited fields and null until set.
	 */
	private String appCode;

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

}
