/*
 * Names the target of an assignment check by one of three routes: a task id, a process definition
 * id, or a process definition key with a tenant. An optional execution id comes with them. The
 * class only stores these five Strings and does not pick a route or check that one is given. That
 * choice, and the precedence among filled fields, belong to the code that reads the request.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

/**
 * POST runtime/ext/assigncheck: 指派检查的对象，按先后取其一：任务（taskId），流程定义（processDefinitionId），
 * 或流程定义key（processDefinitionKey，及租户tenantId）的最新版本；executionId 是流程定义检查时的执行实例
 */
public class BpmAssignCheckRequest {

	protected String taskId;

	protected String processDefinitionId;

	protected String processDefinitionKey;

	protected String tenantId;

	protected String executionId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

}
