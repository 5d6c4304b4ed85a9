/*
 * Lets a response collect historic task instances and runtime tasks one at a time, independent of
 * the concrete response class.
 */
package com.galnovex.bpm.rest.service.api;

import org.activiti.rest.service.api.history.HistoricTaskInstanceResponse;
import org.activiti.rest.service.api.runtime.task.TaskResponse;

/**
 * 带任务信息的响应（BpmRestResponseFactory.bindTaskInfoResponse填入）
 */
public interface TaskInfoResponse {

	void addHistoricTaskInstance(HistoricTaskInstanceResponse historicTaskInstance);

	void addTask(TaskResponse task);
}
