/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * Details of a directory object (a user).
 */
package cn.gov.customs.casp.sdk.h4a.entity;

import java.io.Serializable;

public class ObjectsDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_guid;
	private String display_name;
	private String original_sort;
	private String all_path_name;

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

	public String getAll_path_name() {
		return all_path_name;
	}

	public void setAll_path_name(String all_path_name) {
		this.all_path_name = all_path_name;
	}
}
