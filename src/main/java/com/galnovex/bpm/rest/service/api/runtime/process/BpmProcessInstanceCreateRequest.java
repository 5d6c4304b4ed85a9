/*
 * Extends the engine's process-instance start request with an isNext value, an assignee, an
 * instance name, assignment info, a parent process instance ID, and flags that choose what the
 * response returns. It only holds data through getters and setters; nothing here validates or
 * links the fields to each other.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import org.activiti.rest.service.api.runtime.process.ProcessInstanceCreateRequest;

public class BpmProcessInstanceCreateRequest extends ProcessInstanceCreateRequest {
	/**
	 * Held as a String, not a boolean, so any text passes through the setter and getter unchanged.
	 * It is null unless set.
	 */
	private String isNext;
	/**
	 * Null unless set; no method here checks it against assignInfo.
	 */
	private String assignee;
	// 流程实例名字
	private String processInstanceName;
	/**
	 * Stored by reference as given; null until the setter is called.
	 */
	private BpmRestAssignInfo assignInfo;
	// 父流程实例ID
	private String superProcessInstancId;
	
	/**
	 * Explicitly false, which is also Java's default. The four task flags below start false the
	 * same way, with no initializer.
	 */
	private boolean returnProcessInstance = false;
	
	//历史任务参数
	private boolean returnHistoricTasks;
	private boolean returnHistoricTaskParticipants;
	//当前任务参数
	private boolean returnTasks; 
	private boolean returnTaskParticipants;
	
	public void setIsNext(String isNext) {
		this.isNext = isNext;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getIsNext() {
		return isNext;
	}

	public String getProcessInstanceName() {
		return processInstanceName;
	}

	public void setProcessInstanceName(String processInstanceName) {
		this.processInstanceName = processInstanceName;
	}

	public BpmRestAssignInfo getAssignInfo() {
		return assignInfo;
	}

	public void setAssignInfo(BpmRestAssignInfo assignInfo) {
		this.assignInfo = assignInfo;
	}

  /**
   * This flag and the three that follow behave the same way as in the process-instance action
   * request, each a plain boolean that starts false.
   */
  public boolean isReturnHistoricTasks() {
	  return returnHistoricTasks;
  }

  public void setReturnHistoricTasks(boolean returnHistoricTasks) {
	  this.returnHistoricTasks = returnHistoricTasks;
  }

  public boolean isReturnHistoricTaskParticipants() {
	  return returnHistoricTaskParticipants;
  }

  public void setReturnHistoricTaskParticipants(boolean returnHistoricTaskParticipants) {
	  this.returnHistoricTaskParticipants = returnHistoricTaskParticipants;
  }

  public boolean isReturnTasks() {
	  return returnTasks;
  }

  public void setReturnTasks(boolean returnTasks) {
	  this.returnTasks = returnTasks;
  }

  public boolean isReturnTaskParticipants() {
	  return returnTaskParticipants;
  }

  public void setReturnTaskParticipants(boolean returnTaskParticipants) {
	  this.returnTaskParticipants = returnTaskParticipants;
  }

	/**
	 * False unless the request sets it, because of the field's initializer.
	 */
	public boolean isReturnProcessInstance() {
		return returnProcessInstance;
	}

	public void setReturnProcessInstance(boolean returnProcessInstance) {
		this.returnProcessInstance = returnProcessInstance;
	}

	/**
	 * The getter and setter keep the field's spelling, so the property name is
	 * superProcessInstancId as written.
	 */
	public String getSuperProcessInstancId() {
		return superProcessInstancId;
	}

	public void setSuperProcessInstancId(String superProcessInstancId) {
		this.superProcessInstancId = superProcessInstancId;
	}
	
}
