/*
 * Serializable snapshot of an engine execution: its ids, business key, current activity and
 * tenant. ResponseTranslater fills it field by field so task messages can carry execution data
 * without holding engine objects. The getters and setters contain no logic.
 */
package com.galnovex.bpm.entity;

import java.io.Serializable;

/**
 * 任务消息中的执行数据（ResponseTranslater由DelegateExecution转来）
 */
public class DelegateExecutionResponse implements Serializable {

	/**
	 * Fixed serialization version for instances sent in messages.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Id of this execution. It can differ from processInstanceId when the execution is a child of
	 * the process instance.
	 */
	private String id;

	private String processInstanceId;

	private String processBusinessKey;

	private String processDefinitionId;

	/**
	 * Id of the parent execution. For an execution that is itself the process instance, Activiti
	 * leaves this null.
	 */
	private String parentId;

	/**
	 * The activity the execution was at when the snapshot was taken; it does not track later
	 * moves.
	 */
	private String currentActivityId;

	private String currentActivityName;

	/**
	 * Copied as given by the engine and may be null or empty when no tenant is used.
	 */
	private String tenantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProcessBusinessKey() {
		return processBusinessKey;
	}

	public void setProcessBusinessKey(String processBusinessKey) {
		this.processBusinessKey = processBusinessKey;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCurrentActivityId() {
		return currentActivityId;
	}

	public void setCurrentActivityId(String currentActivityId) {
		this.currentActivityId = currentActivityId;
	}

	public String getCurrentActivityName() {
		return currentActivityName;
	}

	public void setCurrentActivityName(String currentActivityName) {
		this.currentActivityName = currentActivityName;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
