/*
 * JAXB root wrapper holding an array of Application entries; the array stays null until it is set.
 */
package com.galnovex.bpm.helper.entity;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回应用数据集]</p>
 * 
 */
@XmlRootElement
public class Applications {
	/**
	 * Read and written through the getter and setter pair.
	 */
	private Application[] application;

	public Application[] getApplication() {
		return application;
	}

	public void setApplication(Application[] application) {
		this.application = application;
	}

}
