/*
 * Carries the parameters of a process-instance action on top of the inherited action request: a
 * target process definition and activity, a jump origin, participants, reasons, a comment, a task
 * id and flags choosing which data to send back. It holds no logic, and every field is a plain
 * get/set pair, so unset strings and the participant list stay null and unset flags stay false.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import com.galnovex.bpm.participant.Participant;

import java.util.List;

import org.activiti.rest.service.api.runtime.process.ProcessInstanceActionRequest;

public class BpmProcessInstanceActionRequest extends ProcessInstanceActionRequest{
	
	/**
	 * Action names added beside those of the base request; a client's action string must match one
	 * of these literals character for character.
	 */
	public static final String ACTION_JUMPTOACTIVITY="jumpToActivity";
	public static final String ACTION_REJECTTOACTIVITY="rejectToActivity";
	public static final String ACTION_DELETEPROCESSINSTANCE="deletePorcessInstance";
	
	//驳回标识
	public static final String REJECT_INITIAL="##initial##";
	/**
	 * Fixed marker literals wrapped in double hashes, one for the initial point and one for the
	 * previous point of a reject.
	 */
	public static final String REJECT_PREVIOUS="##previous##";
	
	/**
	 * Definition and activity naming the action's target; both stay null unless the client sends
	 * them.
	 */
	private String processDefinitionId;
	private String activityId;
	private String jumpOrigin;
	
	//驳回初始参数
	private String rejectInitialReason;
	
	private List<Participant> participants;
	
	/**
	 * When omitted from the request, this flag stays false.
	 */
	private boolean createNewProcesInstance;
	
	/**
	 * Each return flag below defaults to false, so a client must set it explicitly to ask for that
	 * data in the reply.
	 */
	private boolean returnVariables;
	
	private boolean returnHistoricTasks;
	
	private boolean returnHistoricTaskParticipants;
	
	private boolean returnTasks;
	
	private boolean returnTaskParticipants;
	
	/**
	 * Free-text reason and comment, both null when the client sends none.
	 */
	private String deleteReason;
	
	private String comments;

	private String taskId;

	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}
	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getJumpOrigin() {
		return jumpOrigin;
	}
	public void setJumpOrigin(String jumpOrigin) {
		this.jumpOrigin = jumpOrigin;
	}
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
	public boolean isReturnVariables() {
		return returnVariables;
	}
	public void setReturnVariables(boolean returnVariables) {
		this.returnVariables = returnVariables;
	}
	public boolean isCreateNewProcesInstance() {
		return createNewProcesInstance;
	}
	public void setCreateNewProcesInstance(boolean createNewProcesInstance) {
		this.createNewProcesInstance = createNewProcesInstance;
	}
	/**
	 * Returns the very list handed to the setter, or null if none was set, so changes made through
	 * either reference are seen by the other.
	 */
	public List<Participant> getParticipants() {
		return participants;
	}
	public void setParticipants(List<Participant> participants) {
		this.participants = participants;
	}

	public String getDeleteReason() {
		return deleteReason;
	}

	public void setDeleteReason(String deleteReason) {
		this.deleteReason = deleteReason;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
		public String getRejectInitialReason() {
		return rejectInitialReason;
	}
	public void setRejectInitialReason(String rejectInitialReason) {
		this.rejectInitialReason = rejectInitialReason;
	}
	
}
