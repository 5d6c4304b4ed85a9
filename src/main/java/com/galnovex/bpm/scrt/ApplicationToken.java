/*
 * Holds a client token and a server credential as one pair. Both fields are final and set once in
 * the constructor, so the pair never changes after creation.
 */
package com.galnovex.bpm.scrt;

/**
 * 为租户（或流程目录的应用）生成的一对凭据：交给客户端的token，及存在它旁边的服务端凭据
 */
public class ApplicationToken {

	private final String clientToken;
	private final String serverCredential;

	public ApplicationToken(String clientToken, String serverCredential) {
		this.clientToken = clientToken;
		this.serverCredential = serverCredential;
	}

	/**
	 * 客户端的token（导出为app.token），即客户端与RestFulSecurityFilter签名用的种子
	 */
	public String clientToken() {
		return clientToken;
	}

	/**
	 * 服务端凭据：以token对id做的HMAC-SHA1，即服务方式（restservice头）请求的签名
	 */
	public String serverCredential() {
		return serverCredential;
	}
}
