/*
 * Stand-in for the maker's web library (com.galnovex.web), written from its callers in this project.
 */
package com.galnovex.web.cache.session;

import java.io.Serializable;

/**
 * What the session cache keeps for a console login token: who logged in, and when.
 */
public class BpmLoginCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;

	private long loginTs;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getLoginTs() {
		return loginTs;
	}

	public void setLoginTs(long loginTs) {
		this.loginTs = loginTs;
	}
}
