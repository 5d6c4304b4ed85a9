/*
 * Declares getter and setter pairs for one access entry: tenant, process, model, access type, and
 * the authorised party's type and id.
 */
package com.galnovex.bpm.core.processaccess;

/**
 * 流程的访问权限: 哪个授权对象（authtype + authid, 如用户组）可以对流程做什么（accesstype: start, view, edit ...）.
 */
public interface ProcessesAccess {

	void setTenantid(String tenantid);

	String getTenantid();

	void setProcessid(String processid);

	String getProcessid();

	void setModelid(String modelid);

	String getModelid();

	void setAccesstype(String accesstype);

	String getAccesstype();

	void setAuthtype(String authtype);

	String getAuthtype();

	void setAuthid(String authid);

	String getAuthid();

}
