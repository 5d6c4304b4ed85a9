/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * A role granted to a user (same shape as Roles).
 */
package cn.gov.customs.casp.sdk.h4a.entity;

import java.io.Serializable;

public class RolesOfUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String role_id;
	private String role_name;
	private String code_name;
	private String parent_id;
	private String app_ouview_id;

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getRole_name() {
		return role_name;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public String getCode_name() {
		return code_name;
	}

	public void setCode_name(String code_name) {
		this.code_name = code_name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getApp_ouview_id() {
		return app_ouview_id;
	}

	public void setApp_ouview_id(String app_ouview_id) {
		this.app_ouview_id = app_ouview_id;
	}
}
