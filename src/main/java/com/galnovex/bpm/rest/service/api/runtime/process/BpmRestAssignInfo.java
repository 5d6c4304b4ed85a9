/*
 * Holds an execution id, a task id and a list of BpmRestAssignInfoItem entries, each pairing an
 * activity with its chosen participants. It is the outer level of a three-level tree: assign info,
 * then item, then participant.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import java.util.List;

/**
 * REST请求中的指派信息（BpmRestAssignInfoUtils 转为核心的 AssignInfo）：各环节指定的参与者
 */
public class BpmRestAssignInfo {

	protected String executionId;

	protected String taskId;

	protected List<BpmRestAssignInfoItem> assignInfoItems;

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public List<BpmRestAssignInfoItem> getAssignInfoItems() {
		return assignInfoItems;
	}

	public void setAssignInfoItems(List<BpmRestAssignInfoItem> assignInfoItems) {
		this.assignInfoItems = assignInfoItems;
	}

}
