/*
 * Tenant-owned delegation setting, read and written through its getters and setters: a user, the
 * agent user acting for them, an enable flag, a name and type, and scope fields for category,
 * process definition key or id, and process instance.
 */
package com.galnovex.bpm.core.agent;

import com.galnovex.bpm.core.TenantData;

/**
 * 代理设置: 用户（userId）的任务由代理人（agentUserId）代办, 可限定到目录、流程定义或流程实例.
 */
public interface Agent extends TenantData {

	String getName();

	void setName(String name);

	String getType();

	void setType(String type);

	/**
	 * 被代理的用户
	 * 
	 * @return
	 */
	String getUserId();

	void setUserId(String userId);

	/**
	 * 代理人
	 * 
	 * @return
	 */
	String getAgentUserId();

	void setAgentUserId(String agentUserId);

	boolean isEnable();

	void setEnable(boolean enable);

	String getCategoryId();

	void setCategoryId(String categoryId);

	String getProcessDefinitionKey();

	void setProcessDefinitionKey(String processDefinitionKey);

	String getProcessDefinitionId();

	void setProcessDefinitionId(String processDefinitionId);

	String getProcessInstanceId();

	void setProcessInstanceId(String processInstanceId);

}
