/*
 * Carries a historic process instance as JSON: the base Activiti fields plus optional lists of
 * historic tasks, current tasks, activity instances, executions, child instances, forms and form
 * table rows. Each list stays null until a setter or an add method fills it, so an absent list
 * marks data that was not requested. The add methods create their list on first use and append
 * after that, so they can be called in any number without a setup step. The copying constructor
 * turns a plain base response into this type, with all extra fields starting null.
 */
package com.galnovex.bpm.rest.service.api.history;

import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.rest.service.api.ExecutionInfoResponse;
import com.galnovex.bpm.rest.service.api.FormInfoResponse;
import com.galnovex.bpm.rest.service.api.TaskInfoResponse;
import com.galnovex.bpm.rest.service.api.form.BpmFormResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.rest.service.api.history.HistoricActivityInstanceResponse;
import org.activiti.rest.service.api.history.HistoricProcessInstanceResponse;
import org.activiti.rest.service.api.history.HistoricTaskInstanceResponse;
import org.activiti.rest.service.api.runtime.process.ExecutionResponse;
import org.activiti.rest.service.api.runtime.task.TaskResponse;

public class BpmHistoricProcessInstanceResponse extends HistoricProcessInstanceResponse implements TaskInfoResponse,ExecutionInfoResponse,FormInfoResponse {

  protected String state;
  protected String name;
  /**
   * Null until set or added to; after a setter runs, the add method appends to the list that was
   * passed in.
   */
  protected List<HistoricTaskInstanceResponse> historicTasks;
  protected List<TaskResponse> tasks;
  protected List<HistoricActivityInstanceResponse> historicActivityInstances;
  protected List<ExecutionResponse> executions;
  /**
   * Child instances are held as base responses without this class's extra lists.
   */
  protected List<HistoricProcessInstanceResponse> subHistoricProcessInstanceResponses;
  protected List<BpmFormResponse> bpmForms;
  /**
   * Public, so it can be read and written without its getter and setter.
   */
  public Participant startParticipant;
  /**
   * Each map is one main-table row; with sub form data requested it also holds, under each sub
   * table's name, the list of that table's child rows.
   */
  protected List<Map<String, Object>> formDataList;
  //业务表数据，和子表数据

  public BpmHistoricProcessInstanceResponse(){

  }

  public List<Map<String, Object>> getFormDataList() {
    return formDataList;
  }

  public void setFormDataList(List<Map<String, Object>> formDataList) {
    this.formDataList = formDataList;
  }

  /**
   * Copies the base fields one by one; the variables list is assigned, not copied, so both objects
   * share it.
   */
  public BpmHistoricProcessInstanceResponse(HistoricProcessInstanceResponse historicProcessInstanceResponse){
    this.businessKey = historicProcessInstanceResponse.getBusinessKey();
    this.deleteReason = historicProcessInstanceResponse.getDeleteReason();
    this.durationInMillis = historicProcessInstanceResponse.getDurationInMillis();
    this.endActivityId = historicProcessInstanceResponse.getEndActivityId();
    this.endTime = historicProcessInstanceResponse.getEndTime();
    this.id = historicProcessInstanceResponse.getId();
    this.processDefinitionId = historicProcessInstanceResponse.getProcessDefinitionId();
    this.processDefinitionUrl = historicProcessInstanceResponse.getProcessDefinitionUrl();
    this.startActivityId = historicProcessInstanceResponse.getStartActivityId();
    this.startTime = historicProcessInstanceResponse.getStartTime();
    this.startUserId = historicProcessInstanceResponse.getStartUserId();
    this.superProcessInstanceId = historicProcessInstanceResponse.getSuperProcessInstanceId();
    this.tenantId = historicProcessInstanceResponse.getTenantId();
    this.url = historicProcessInstanceResponse.getUrl();
    this.variables = historicProcessInstanceResponse.getVariables();
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<HistoricTaskInstanceResponse> getHistoricTasks() {
    return historicTasks;
  }

  public void setHistoricTasks(List<HistoricTaskInstanceResponse> historicTasks) {
    this.historicTasks = historicTasks;
  }

  public List<TaskResponse> getTasks() {
    return tasks;
  }

  public void setTasks(List<TaskResponse> tasks) {
    this.tasks = tasks;
  }

  @Override
  public void addHistoricTaskInstance(HistoricTaskInstanceResponse historicTaskInstanceResponse) {
    // Created on first add so an instance with no historic tasks keeps a null list.
    if (historicTasks == null) {
      historicTasks = new ArrayList<>();
    }
    historicTasks.add(historicTaskInstanceResponse);
  }

  @Override
  public void addTask(TaskResponse taskResponse) {
    // Same lazy creation as for historic tasks; a never-called add leaves tasks null.
    if (tasks == null) {
      tasks = new ArrayList<>();
    }
    tasks.add(taskResponse);
  }

  public List<HistoricActivityInstanceResponse> getHistoricActivityInstances() {
    return historicActivityInstances;
  }

  public void setHistoricActivityInstances(List<HistoricActivityInstanceResponse> historicActivityInstances) {
    this.historicActivityInstances = historicActivityInstances;
  }

  public List<ExecutionResponse> getExecutions() {
    return executions;
  }

  public void setExecutions(List<ExecutionResponse> executions) {
    this.executions = executions;
  }

  @Override
  public void addHistoricActivityInstance(HistoricActivityInstanceResponse historicActivityInstance) {
    // Lazy creation keeps the list null when no activity instance is added.
    if (historicActivityInstances == null) {
      historicActivityInstances = new ArrayList<>();
    }
    historicActivityInstances.add(historicActivityInstance);
  }

  @Override
  public void addExecution(ExecutionResponse execution) {
    // Lazy creation keeps the list null when no execution is added.
    if (executions == null) {
      executions = new ArrayList<>();
    }
    executions.add(execution);
  }

  public List<BpmFormResponse> getBpmForms() {
    return bpmForms;
  }

  public void setBpmForms(List<BpmFormResponse> bpmForms) {
    this.bpmForms = bpmForms;
  }

  @Override
  public void addForm(BpmFormResponse bpmFormResponse) {
    // Created on first form added; forms are kept in the order they are added.
    if (bpmForms == null) {
      bpmForms = new ArrayList<>();
    }
    bpmForms.add(bpmFormResponse);
  }

  public Participant getStartParticipant() {
    return startParticipant;
  }

  public void setStartParticipant(Participant startParticipant) {
    this.startParticipant = startParticipant;
  }

  public List<HistoricProcessInstanceResponse> getSubHistoricProcessInstanceResponses() {
    return subHistoricProcessInstanceResponses;
  }

  public void setSubHistoricProcessInstanceResponses(List<HistoricProcessInstanceResponse> subHistoricProcessInstanceResponses) {
    this.subHistoricProcessInstanceResponses = subHistoricProcessInstanceResponses;
  }
}
