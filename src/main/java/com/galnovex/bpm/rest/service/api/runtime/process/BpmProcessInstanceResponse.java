/*
 * Extends Activiti's ProcessInstanceResponse with a name, historic sub-process instances, and the
 * instance's tasks and historic tasks. Through TaskInfoResponse, callers append tasks one at a
 * time with addTask and addHistoricTaskInstance; neither list has a setter.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import com.galnovex.bpm.rest.service.api.TaskInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.activiti.rest.service.api.history.HistoricProcessInstanceResponse;
import org.activiti.rest.service.api.history.HistoricTaskInstanceResponse;
import org.activiti.rest.service.api.runtime.process.ProcessInstanceResponse;
import org.activiti.rest.service.api.runtime.task.TaskResponse;

/**
 * 流程实例信息，附带名称、子流程实例及（历史）任务
 */
public class BpmProcessInstanceResponse extends ProcessInstanceResponse implements TaskInfoResponse {

	protected String name;
	protected List<HistoricProcessInstanceResponse> subHistoricProcessInstanceResponses;
	protected List<HistoricTaskInstanceResponse> historicTasks;
	protected List<TaskResponse> tasks;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<HistoricProcessInstanceResponse> getSubHistoricProcessInstanceResponses() {
		return subHistoricProcessInstanceResponses;
	}

	public void setSubHistoricProcessInstanceResponses(List<HistoricProcessInstanceResponse> subHistoricProcessInstanceResponses) {
		this.subHistoricProcessInstanceResponses = subHistoricProcessInstanceResponses;
	}

	/**
	 * Stays null until the first addHistoricTaskInstance, so an instance with no historic tasks
	 * returns null, not an empty list. getTasks behaves the same way with addTask.
	 */
	public List<HistoricTaskInstanceResponse> getHistoricTasks() {
		return historicTasks;
	}

	public List<TaskResponse> getTasks() {
		return tasks;
	}

	@Override
	public void addHistoricTaskInstance(HistoricTaskInstanceResponse historicTaskInstance) {
		// Creates the list lazily on the first add. For example, two calls leave a two-element
		// ArrayList, and no calls leave null.
		if (historicTasks == null) {
			historicTasks = new ArrayList<>();
		}
		historicTasks.add(historicTaskInstance);
	}

	@Override
	public void addTask(TaskResponse task) {
		if (tasks == null) {
			tasks = new ArrayList<>();
		}
		tasks.add(task);
	}
}
