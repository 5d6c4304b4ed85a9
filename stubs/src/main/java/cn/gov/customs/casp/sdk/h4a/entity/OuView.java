/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * An organisation view (OU view) of the directory; treeroot is the guid of the view's root organisation.
 * Not mapped to XML itself (@XmlTransient): the JAXB classes of com.galnovex.bpm.helper.entity that extend it
 * take its fields as their own.
 */
package cn.gov.customs.casp.sdk.h4a.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class OuView implements Serializable {

	private static final long serialVersionUID = 1L;

	private String view_guid;
	private String view_code;
	private String display_name;
	private String treeroot;

	public String getView_guid() {
		return view_guid;
	}

	public void setView_guid(String view_guid) {
		this.view_guid = view_guid;
	}

	public String getView_code() {
		return view_code;
	}

	public void setView_code(String view_code) {
		this.view_code = view_code;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getTreeroot() {
		return treeroot;
	}

	public void setTreeroot(String treeroot) {
		this.treeroot = treeroot;
	}
}
