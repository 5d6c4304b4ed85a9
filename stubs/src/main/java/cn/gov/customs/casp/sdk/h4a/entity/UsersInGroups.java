/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * A member of a user group (parent_guid is the group's guid).
 * Not mapped to XML itself (@XmlTransient): the JAXB classes of com.galnovex.bpm.helper.entity that extend it
 * take its fields as their own.
 */
package cn.gov.customs.casp.sdk.h4a.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class UsersInGroups implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_guid;
	private String display_name;
	private String person_id;
	private String parent_guid;
	private String view_guid;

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

	public String getPerson_id() {
		return person_id;
	}

	public void setPerson_id(String person_id) {
		this.person_id = person_id;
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
