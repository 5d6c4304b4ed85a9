/*
 * Describes one activity a task can be rejected to. Its id and name are fixed at construction,
 * while type, process instance and participants are set afterwards.
 */
package com.galnovex.bpm.core.reject;

import com.galnovex.bpm.participant.Participant;

/**
 * 可驳回到的一个环节：环节、所在流程实例（activityType为main_workflow时是主流程的环节）及其办理人。
 * 驳回（RejectToActivityCmd）时新任务交给这些参与者。
 */
public class RejectInfoItem {

	private String activityId;

	private String activityName;

	private String activityType;

	private String processInstanceId;

	/**
	 * Stored and returned as the same array reference, so changing the array outside this object
	 * also changes this item.
	 */
	private Participant[] participants;

	/**
	 * Only id and name are required; the other fields stay null until their setters run.
	 */
	public RejectInfoItem(String activityId, String activityName) {
		this.activityId = activityId;
		this.activityName = activityName;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public Participant[] getParticipants() {
		return participants;
	}

	public void setParticipants(Participant[] participants) {
		this.participants = participants;
	}

}
