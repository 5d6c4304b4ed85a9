/*
 * Historic task response that adds process and task finished flags, a state string, resolved
 * assignee and candidate participants, task comments, the activity, the process definition name
 * and the historic process instance. The copy constructor copies the stock fields through their
 * setters and leaves the added fields at their defaults, false or null. The paginated list fills
 * the flags, state, participants and comments after the response is built.
 */
package com.galnovex.bpm.rest.service.api.history;

import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.rest.service.api.repository.BpmActivityResponse;

import java.util.List;

import org.activiti.rest.service.api.engine.CommentResponse;
import org.activiti.rest.service.api.history.HistoricTaskInstanceResponse;

public class BpmHistoricTaskInstanceResponse extends HistoricTaskInstanceResponse {

  /** 流程实例是否结束 */
  protected boolean processFinished;

  /** 任务是否结束 */
  protected boolean finished;
  
  /**
   * Holds one of the state strings chosen by setProcessInstanceState, such as "run" or
   * "completed_processFinished". It stays null when no process instance was found.
   */
  protected String state; 


  /**
   * These fields are public and also have accessors, so they can be changed either way.
   */
  public Participant assigneeParticipant;
  public BpmActivityResponse activity;
  public List<Participant> candidateParticipants;
  public List<CommentResponse> taskComments;
  public String processDefinitionName;
  public BpmHistoricProcessInstanceResponse historicProcessInstance;

  public BpmHistoricTaskInstanceResponse() {
  }

  /**
   * Copies each stock field through its setter. processFinished, finished, state and the public
   * fields are left unset for the caller to fill.
   */
  public BpmHistoricTaskInstanceResponse(HistoricTaskInstanceResponse historicTaskInstanceResponse) {
    setId(historicTaskInstanceResponse.getId());
    setAssignee(historicTaskInstanceResponse.getAssignee());
    setClaimTime(historicTaskInstanceResponse.getClaimTime());
    setDeleteReason(historicTaskInstanceResponse.getDeleteReason());
    setDescription(historicTaskInstanceResponse.getDescription());
    setDueDate(historicTaskInstanceResponse.getDueDate());
    setDurationInMillis(historicTaskInstanceResponse.getDurationInMillis());
    setEndTime(historicTaskInstanceResponse.getEndTime());
    setExecutionId(historicTaskInstanceResponse.getExecutionId());
    setFormKey(historicTaskInstanceResponse.getFormKey());
    setId(historicTaskInstanceResponse.getId());
    setName(historicTaskInstanceResponse.getName());
    setOwner(historicTaskInstanceResponse.getOwner());
    setParentTaskId(historicTaskInstanceResponse.getParentTaskId());
    setPriority(historicTaskInstanceResponse.getPriority());
    setProcessDefinitionId(historicTaskInstanceResponse.getProcessDefinitionId());
    setTenantId(historicTaskInstanceResponse.getTenantId());
    setCategory(historicTaskInstanceResponse.getCategory());
    setProcessDefinitionUrl(historicTaskInstanceResponse.getProcessDefinitionUrl());
    setProcessInstanceId(historicTaskInstanceResponse.getProcessInstanceId());
    setProcessInstanceUrl(historicTaskInstanceResponse.getProcessInstanceUrl());
    setStartTime(historicTaskInstanceResponse.getStartTime());
    setTaskDefinitionKey(historicTaskInstanceResponse.getTaskDefinitionKey());
    setWorkTimeInMillis(historicTaskInstanceResponse.getWorkTimeInMillis());
    setUrl(historicTaskInstanceResponse.getUrl());
    setVariables(historicTaskInstanceResponse.getVariables());
  }

  /**
   * Read back by setProcessInstanceState right after it is set, to choose between the finished and
   * unfinished states.
   */
  public boolean isProcessFinished() {
    return processFinished;
  }

  public void setProcessFinished(boolean processFinished) {
    this.processFinished = processFinished;
  }

  public boolean isFinished() {
    return finished;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public Participant getAssigneeParticipant() {
    return assigneeParticipant;
  }

  public void setAssigneeParticipant(Participant assigneeParticipant) {
    this.assigneeParticipant = assigneeParticipant;
  }

  /**
   * Null unless participants were requested and candidate links exist. It can then be an empty
   * list when none of the links belongs to this task.
   */
  public List<Participant> getCandidateParticipants() {
    return candidateParticipants;
  }

  public void setCandidateParticipants(List<Participant> candidateParticipants) {
    this.candidateParticipants = candidateParticipants;
  }

  public BpmHistoricProcessInstanceResponse getHistoricProcessInstance() {
    return historicProcessInstance;
  }

  public void setHistoricProcessInstance(BpmHistoricProcessInstanceResponse historicProcessInstance) {
    this.historicProcessInstance = historicProcessInstance;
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
  
  /**
   * Set only when comments were requested and at least one was loaded for the page. It may then be
   * an empty list for a task without comments.
   */
  public List<CommentResponse> getTaskComments() {
    return taskComments;
  }
  public void setTaskComments(List<CommentResponse> taskComments) {
    this.taskComments = taskComments;
  }

}
