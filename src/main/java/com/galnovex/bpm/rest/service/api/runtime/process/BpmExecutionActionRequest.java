/*
 * Extends Activiti's ExecutionActionRequest with a processInstanceId, so an action body can name a
 * process instance as well as carry the fields the base class already has.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import org.activiti.rest.service.api.runtime.process.ExecutionActionRequest;

/**
 * PUT runtime/ext/executions/{executionId}: 执行实例的动作；执行实例id为"null"时，signalEventReceived 和
 * messageEventReceived 按流程实例（processInstanceId）及信号名找订阅了该事件的执行实例
 */
public class BpmExecutionActionRequest extends ExecutionActionRequest {

	protected String processInstanceId;

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

}
