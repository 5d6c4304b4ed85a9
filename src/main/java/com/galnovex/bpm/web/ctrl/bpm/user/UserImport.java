/*
 * Carries an uploaded import file's name together with a description of each of its columns;
 * UserImportMappingUtils later maps these columns to user fields.
 */
package com.galnovex.bpm.web.ctrl.bpm.user;

import java.util.List;

/**
 * 用户导入: 导入的文件及其各列
 */
public class UserImport {

	/** 文件名 */
	private String name;

	/** 文件的各列 */
	private List<UserImportDedail> userImportDedails;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<UserImportDedail> getUserImportDedails() {
		return userImportDedails;
	}

	public void setUserImportDedails(List<UserImportDedail> userImportDedails) {
		this.userImportDedails = userImportDedails;
	}

}
