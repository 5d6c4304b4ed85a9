/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * A view in which a user appears.
 */
package cn.gov.customs.casp.sdk.h4a.entity;

import java.io.Serializable;

public class ViewInfosByUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String view_guid;
	private String view_code;
	private String display_name;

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
}
