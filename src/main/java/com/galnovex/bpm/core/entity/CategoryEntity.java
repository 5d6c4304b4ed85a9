/*
 * Holds one process category: its place in the category tree through type and parent, the owning
 * organization and application (each with an id plus code and name copies), an application token
 * and credential, and an enabled flag. Id, tenant, revision and timestamps come from
 * AbstractTenantEntity.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.category.Category;

/**
 * 流程目录（表 BPM_CATEGORY）
 */
public class CategoryEntity extends AbstractTenantEntity implements Category {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	/** 0: 根目录, 1: 子目录 */
	private String type;

	/** 上级目录id */
	private String parent;

	/** 所属机构 */
	private String org;

	/**
	 * The code and name are stored copies beside the org id; nothing here keeps them in step when
	 * the organization changes.
	 */
	private String org_code;

	private String org_name;

	/** 所属应用 */
	private String application;

	/**
	 * Same pattern as the org copies: application_code and application_name sit beside the
	 * application id and are not derived from it.
	 */
	private String application_code;

	private String application_name;

	/** 给应用的令牌 */
	private String applicationToken;

	/** 服务端校验令牌用的凭据 */
	private String applicationCredential;

	/**
	 * Defaults to true, unlike OrgEntity and PostEntity, where a new object starts disabled.
	 */
	private boolean enable = true;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	/**
	 * Because the method name contains an underscore, the bean property is org_code, and any
	 * binding must use that exact name.
	 */
	public String getOrg_code() {
		return org_code;
	}

	public void setOrg_code(String org_code) {
		this.org_code = org_code;
	}

	public String getOrg_name() {
		return org_name;
	}

	public void setOrg_name(String org_name) {
		this.org_name = org_name;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getApplication_code() {
		return application_code;
	}

	public void setApplication_code(String application_code) {
		this.application_code = application_code;
	}

	public String getApplication_name() {
		return application_name;
	}

	public void setApplication_name(String application_name) {
		this.application_name = application_name;
	}

	/**
	 * Returned as stored; this class neither generates nor validates the token or the credential.
	 */
	public String getApplicationToken() {
		return applicationToken;
	}

	public void setApplicationToken(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	public String getApplicationCredential() {
		return applicationCredential;
	}

	public void setApplicationCredential(String applicationCredential) {
		this.applicationCredential = applicationCredential;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
