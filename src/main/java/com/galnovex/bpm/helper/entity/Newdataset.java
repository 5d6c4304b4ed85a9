/*
 * Wraps the array of Useridentityinfos records for JAXB binding; the array is null until set and
 * is handed back by reference, not copied.
 */
package com.galnovex.bpm.helper.entity;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回用户与组机构关联信息]</p>
 * 
 */
@XmlRootElement
public class Newdataset {
	private Useridentityinfos[] useridentityinfos;

	public Useridentityinfos[] getUseridentityinfos() {
		return useridentityinfos;
	}

	public void setUseridentityinfos(Useridentityinfos[] useridentityinfos) {
		this.useridentityinfos = useridentityinfos;
	}
	
}
