/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * An object below an organisation: objectclass is ORGANIZATIONS, USERS, SIDELINE (a user's side post) or GROUPS,
 * and the matching guid (org_guid, user_guid or group_guid) is set.
 * Not mapped to XML itself (@XmlTransient): the JAXB classes of com.galnovex.bpm.helper.entity that extend it
 * take its fields as their own.
 */
package cn.gov.customs.casp.sdk.h4a.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class OrganizationChildren implements Serializable {

	private static final long serialVersionUID = 1L;

	private String objectclass;
	private String org_guid;
	private String user_guid;
	private String group_guid;
	private String display_name;
	private String original_sort;
	private String parent_guid;
	private String view_guid;

	public String getObjectclass() {
		return objectclass;
	}

	public void setObjectclass(String objectclass) {
		this.objectclass = objectclass;
	}

	public String getOrg_guid() {
		return org_guid;
	}

	public void setOrg_guid(String org_guid) {
		this.org_guid = org_guid;
	}

	public String getUser_guid() {
		return user_guid;
	}

	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}

	public String getGroup_guid() {
		return group_guid;
	}

	public void setGroup_guid(String group_guid) {
		this.group_guid = group_guid;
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
}
