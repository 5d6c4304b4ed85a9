/*
 * Wraps a single Diffgr_diffgram as an XML root element, adding one level of nesting that JAXB
 * binds through the getter and setter.
 */
package com.galnovex.bpm.helper.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Datatable  implements Serializable{

	private static final long serialVersionUID = 1L;
	private Diffgr_diffgram diffgr_diffgram;
	public Diffgr_diffgram getDiffgr_diffgram() {
		return diffgr_diffgram;
	}
	public void setDiffgr_diffgram(Diffgr_diffgram diffgr_diffgram) {
		this.diffgr_diffgram = diffgr_diffgram;
	}
	
}
