/*
 * Wraps an array of Viewapplication records so JAXB can bind repeated elements into one holder;
 * the array is null until set.
 */
package com.galnovex.bpm.helper.entity;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a应用appLocate数据集]</p>
 * 
 */
@XmlRootElement
public class Viewapplications {
	private Viewapplication[] viewapplication;

	public Viewapplication[] getViewapplication() {
		return viewapplication;
	}

	public void setViewapplication(Viewapplication[] viewapplication) {
		this.viewapplication = viewapplication;
	}
	
	
}
