/*
 * Holds one process access record as plain fields: the tenant, process and model it applies to,
 * the access type, and the authorization type and id. Every setter stores its value unchanged, and
 * every getter returns it.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.processaccess.ProcessesAccess;

import java.io.Serializable;

public class ProcessAccessEntity implements ProcessesAccess, Serializable {

	/**
	 * Five public string constants, start through casesEdit; no setter checks accesstype or any
	 * other field against them.
	 */
	public static final String start = "start";
	public static final String view = "view";
	public static final String edit = "edit";
	public static final String casesView = "casesView";
	public static final String casesEdit = "casesEdit";

	/**
	 * Fixed at 1, so serialized forms are still accepted after field changes unless this value is
	 * changed.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantid;

	private String processid;

	private String modelid;

	private String accesstype;

	private String authtype;

	private String authid;
	
	public  String getId(){
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}

	@Override
	public String getTenantid() {
		return tenantid;
	}

	@Override
	public void setProcessid(String processid) {
		this.processid = processid;
	}

	@Override
	public String getProcessid() {
		return processid;
	}

	@Override
	public void setAccesstype(String accesstype) {
		this.accesstype = accesstype;
	}

	@Override
	public String getAccesstype() {
		return accesstype;
	}

	@Override
	public void setAuthtype(String authtype) {
		this.authtype = authtype;
	}

	@Override
	public String getAuthtype() {
		return authtype;
	}

	@Override
	public void setAuthid(String authid) {
		this.authid = authid;
	}

	@Override
	public String getAuthid() {
		return authid;
	}

	@Override
	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	@Override
	public String getModelid() {
		return modelid;
	}
}
