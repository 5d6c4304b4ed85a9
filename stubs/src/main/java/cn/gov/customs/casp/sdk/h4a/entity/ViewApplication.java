/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * An application as published in one view (app_ouview_id is the view-application's own id, view_id the view's guid).
 * Not mapped to XML itself (@XmlTransient): the JAXB classes of com.galnovex.bpm.helper.entity that extend it
 * take its fields as their own.
 */
package cn.gov.customs.casp.sdk.h4a.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class ViewApplication implements Serializable {

	private static final long serialVersionUID = 1L;

	private String app_ouview_id;
	private String app_id;
	private String name;
	private String view_id;
	private String view_code;

	public String getApp_ouview_id() {
		return app_ouview_id;
	}

	public void setApp_ouview_id(String app_ouview_id) {
		this.app_ouview_id = app_ouview_id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getView_id() {
		return view_id;
	}

	public void setView_id(String view_id) {
		this.view_id = view_id;
	}

	public String getView_code() {
		return view_code;
	}

	public void setView_code(String view_code) {
		this.view_code = view_code;
	}
}
