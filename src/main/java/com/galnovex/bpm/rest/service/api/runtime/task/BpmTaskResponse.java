/*
 * Extends Activiti's TaskResponse, built from a Task, with details that are filled in separately.
 * These are the activity the task sits in, the process definition name, the full process instance
 * response, the assignee and candidate participants, and the task's comments. The constructor
 * fills only the inherited fields, and each added field stays null until its setter runs.
 */
package com.galnovex.bpm.rest.service.api.runtime.task;

import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.rest.service.api.repository.BpmActivityResponse;
import com.galnovex.bpm.rest.service.api.runtime.process.BpmProcessInstanceResponse;

import java.util.List;

import org.activiti.engine.task.Task;
import org.activiti.rest.service.api.engine.CommentResponse;
import org.activiti.rest.service.api.runtime.task.TaskResponse;

/**
 * 任务信息，附带任务的环节、流程定义名称、流程实例、参与者及评论
 */
public class BpmTaskResponse extends TaskResponse {

	protected BpmActivityResponse activity;
	protected String processDefinitionName;
	protected BpmProcessInstanceResponse processInstance;
	protected Participant assigneeParticipant;
	/**
	 * The assignee is a single Participant and the candidates a list; either stays null if never
	 * set.
	 */
	protected List<Participant> candidateParticipants;
	protected List<CommentResponse> taskComments;

	/**
	 * Passes the task to the base class, which reads the standard task fields; the added fields
	 * are left for the setters.
	 */
	public BpmTaskResponse(Task task) {
		super(task);
	}

	public BpmActivityResponse getActivity() {
		return activity;
	}

	public void setActivity(BpmActivityResponse activity) {
		this.activity = activity;
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
	}

	public BpmProcessInstanceResponse getProcessInstance() {
		return processInstance;
	}

	public void setProcessInstance(BpmProcessInstanceResponse processInstance) {
		this.processInstance = processInstance;
	}

	public Participant getAssigneeParticipant() {
		return assigneeParticipant;
	}

	public void setAssigneeParticipant(Participant assigneeParticipant) {
		this.assigneeParticipant = assigneeParticipant;
	}

	public List<Participant> getCandidateParticipants() {
		return candidateParticipants;
	}

	public void setCandidateParticipants(List<Participant> candidateParticipants) {
		this.candidateParticipants = candidateParticipants;
	}

	public List<CommentResponse> getTaskComments() {
		return taskComments;
	}

	public void setTaskComments(List<CommentResponse> taskComments) {
		this.taskComments = taskComments;
	}
}
