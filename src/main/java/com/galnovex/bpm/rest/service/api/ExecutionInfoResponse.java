/*
 * Callback interface that lets a response collect historic activity instances and executions one
 * at a time, so the code filling it needs no concrete response class.
 */
package com.galnovex.bpm.rest.service.api;

import org.activiti.rest.service.api.history.HistoricActivityInstanceResponse;
import org.activiti.rest.service.api.runtime.process.ExecutionResponse;

/**
 * 带执行信息的响应（BpmRestResponseFactory.bindExecutionInfoResponse填入）
 */
public interface ExecutionInfoResponse {

	void addHistoricActivityInstance(HistoricActivityInstanceResponse historicActivityInstance);

	void addExecution(ExecutionResponse execution);
}
