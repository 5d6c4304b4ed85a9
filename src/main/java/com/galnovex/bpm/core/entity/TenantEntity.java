/*
 * Holds one tenant: code, name, parent, admin, address, curl, enabled flag, and a token with its
 * credential. Id, revision, tenant id and timestamps are inherited from AbstractTenantEntity.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.tenant.Tenant;

/**
 * 租户（tenantId为创建它的租户）（表 BPM_ID_TENANT）
 */
public class TenantEntity extends AbstractTenantEntity implements Tenant {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	private String parent;

	private String admin;

	private String address;

	private String curl;

	/**
	 * Defaults to false, so a new tenant is disabled until setEnable(true) is called.
	 */
	private boolean enable;

	/** 给客户端的令牌 */
	private String token;

	/** 服务端校验令牌用的凭据 */
	private String credential;

	/**
	 * 修改后的版本
	 */
	public int getRevisionNext() {
		// Computed on each call from the inherited revision without changing it; for example,
		// revision 3 gives 4. At Integer.MAX_VALUE, the int addition wraps to Integer.MIN_VALUE.
		return getRevision() + 1;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getParent() {
		return parent;
	}

	@Override
	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getAdmin() {
		return admin;
	}

	@Override
	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	public String getCurl() {
		return curl;
	}

	@Override
	public void setCurl(String curl) {
		this.curl = curl;
	}

	public boolean isEnable() {
		return enable;
	}

	@Override
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * The token and credential are stored as given; nothing here generates or checks them.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}

}
