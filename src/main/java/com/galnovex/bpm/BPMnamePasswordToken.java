/*
 * Shiro login token: one constructor carries a username and password, the other a username plus a
 * parameter map with a null password.
 */
package com.galnovex.bpm;

import java.util.Map;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 控制台登录的token：表单登录时为用户名与密码，无状态登录时（{@link BpmStatelessToken}）为请求参数与请求token
 */
public class BPMnamePasswordToken extends UsernamePasswordToken {

	private static final long serialVersionUID = 1L;

	private Map<String, ?> params;

	public BPMnamePasswordToken(String username, String password, boolean rememberMe, String host) {
		super(username, password, rememberMe, host);
	}

	public BPMnamePasswordToken(String username, Map<String, ?> params) {
		// The cast picks the char[] overload, so the password stays null.
		super(username, (char[]) null);
		this.params = params;
	}

	public Map<String, ?> getParams() {
		return params;
	}
}
