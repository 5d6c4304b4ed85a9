/*
 * Bean tying an assignment to one execution and task, with an array of AssignInfoItem entries, one
 * per following activity; the array is stored and returned as given, not copied.
 */
package com.galnovex.bpm.core.assign;

/**
 * 指派信息：为后续环节指定参与者
 */
public class AssignInfo {

	private String executionId;

	private String taskId;

	private AssignInfoItem[] assignInfoItems;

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

	public AssignInfoItem[] getAssignInfoItems() {
		return assignInfoItems;
	}

	public void setAssignInfoItems(AssignInfoItem[] assignInfoItems) {
		this.assignInfoItems = assignInfoItems;
	}

}
