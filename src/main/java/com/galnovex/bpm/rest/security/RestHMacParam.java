/*
 * Request data fixed at construction, with operator and tenant set afterwards through setters;
 * DigestUtils reads all of these values to build the signed string.
 */
package com.galnovex.bpm.rest.security;

/**
 * REST请求签名的数据（RestFulSecurityFilter按请求构建）：请求路径（不含查询串）、租户、操作人，
 * 可选的有效期起止时间戳（毫秒）和IP认证（ipAuth有值时签名包含调用方的IP，即服务端看到的remoteAddr）。
 */
public class RestHMacParam {

	private final String requestPath;
	private final String beginTs;
	private final String expireTs;
	/**
	 * Acts only as a switch: when it is not blank, DigestUtils signs remoteAddr, and the value of
	 * ipAuth itself is never part of the signed data.
	 */
	private final String ipAuth;
	private final String remoteAddr;
	/**
	 * Unlike the fields above, these two can change, so they must be set before DigestUtils.hmac
	 * runs in order to be signed.
	 */
	private String operatorID;
	private String tenant;

	public RestHMacParam(String requestPath, String beginTs, String expireTs, String ipAuth, String remoteAddr) {
		this.requestPath = requestPath;
		this.beginTs = beginTs;
		this.expireTs = expireTs;
		this.ipAuth = ipAuth;
		this.remoteAddr = remoteAddr;
	}

	public String getRequestPath() {
		return requestPath;
	}

	public String getBeginTs() {
		return beginTs;
	}

	public String getExpireTs() {
		return expireTs;
	}

	public String getIpAuth() {
		return ipAuth;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(String operatorID) {
		this.operatorID = operatorID;
	}

	public String getTenant() {
		return tenant;
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}
}
