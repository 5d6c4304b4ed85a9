/*
 * Holds the two data sections of a diffgram, a Documentelement and a Newdataset, each bound by
 * JAXB through its getter and setter and left null when absent.
 */
package com.galnovex.bpm.helper.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回用户与组机构关联信息]</p>
 * 
 */
@XmlRootElement
public class Diffgr_diffgram implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private Documentelement documentelement;
	private Newdataset newdataset;
	
	public Documentelement getDocumentelement() {
		return documentelement;
	}
	public void setDocumentelement(Documentelement documentelement) {
		this.documentelement = documentelement;
	}
	public Newdataset getNewdataset() {
		return newdataset;
	}
	public void setNewdataset(Newdataset newdataset) {
		this.newdataset = newdataset;
	}
	
	
}
