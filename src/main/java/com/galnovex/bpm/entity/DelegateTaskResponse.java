/*
 * Serializable snapshot of an engine task, filled by ResponseTranslater.toResponse so that task
 * messages can carry it. Besides the plain task fields, it flattens the task's candidate identity
 * links into two string lists, one for users and one for groups. The getters and setters contain
 * no logic and return the stored objects, including the lists, without copying them.
 */
package com.galnovex.bpm.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 任务消息中的任务数据（ResponseTranslater由DelegateTask转来）
 */
public class DelegateTaskResponse implements Serializable {

	/**
	 * Fixed serialization version for instances sent in messages.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String description;

	/**
	 * A primitive int, so a snapshot whose priority was never set reads 0 rather than null.
	 */
	private int priority;

	/**
	 * Copied separately from assignee; after a delegation the two can hold different users.
	 */
	private String owner;

	private String assignee;

	/** 候选人 */
	private List<String> candidateUsers;

	/** 候选组 */
	private List<String> candidateGroups;

	private String processInstanceId;

	/**
	 * The execution the task belongs to, which may differ from processInstanceId.
	 */
	private String executionId;

	private String processDefinitionId;

	/**
	 * Id of the user task element in the process definition, shared by every task created from
	 * that element.
	 */
	private String taskDefinitionKey;

	/** 触发的任务事件，如create */
	private String eventName;

	private Date createTime;

	/**
	 * Null when the task has no due date.
	 */
	private Date dueDate;

	private String category;

	/**
	 * Copied as given from the task and may be null.
	 */
	private String formKey;

	private String tenantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up in this snapshot.
	 */
	public List<String> getCandidateUsers() {
		return candidateUsers;
	}

	public void setCandidateUsers(List<String> candidateUsers) {
		this.candidateUsers = candidateUsers;
	}

	public List<String> getCandidateGroups() {
		return candidateGroups;
	}

	public void setCandidateGroups(List<String> candidateGroups) {
		this.candidateGroups = candidateGroups;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getTaskDefinitionKey() {
		return taskDefinitionKey;
	}

	public void setTaskDefinitionKey(String taskDefinitionKey) {
		this.taskDefinitionKey = taskDefinitionKey;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
