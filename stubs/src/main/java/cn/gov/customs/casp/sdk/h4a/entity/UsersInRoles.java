/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * A user granted a role (parent_guid is the user's organisation, role_value the role as it was asked for).
 * Not mapped to XML itself (@XmlTransient): the JAXB classes of com.galnovex.bpm.helper.entity that extend it
 * take its fields as their own.
 */
package cn.gov.customs.casp.sdk.h4a.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class UsersInRoles implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_guid;
	private String display_name;
	private String original_sort;
	private String parent_guid;
	private String view_guid;
	private String role_value;

	public String getUser_guid() {
		return user_guid;
	}

	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getOriginal_sort() {
		return original_sort;
	}

	public void setOriginal_sort(String original_sort) {
		this.original_sort = original_sort;
	}

	public String getParent_guid() {
		return parent_guid;
	}

	public void setParent_guid(String parent_guid) {
		this.parent_guid = parent_guid;
	}

	public String getView_guid() {
		return view_guid;
	}

	public void setView_guid(String view_guid) {
		this.view_guid = view_guid;
	}

	public String getRole_value() {
		return role_value;
	}

	public void setRole_value(String role_value) {
		this.role_value = role_value;
	}
}
