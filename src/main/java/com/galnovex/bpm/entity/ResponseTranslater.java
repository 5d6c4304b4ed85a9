/*
 * Copies Activiti DelegateTask and DelegateExecution objects into the serializable response beans,
 * field by field. Each toResponse overload returns null for null input and otherwise a new bean
 * that holds no reference to the engine object. The task overload also splits the task's candidate
 * identity links into separate user and group id lists.
 */
package com.galnovex.bpm.entity;

import java.util.ArrayList;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.task.IdentityLink;

/**
 * 把引擎的任务、执行转成可序列化（发往MQ）的数据
 */
public class ResponseTranslater {

	/**
	 * Reads the task's getters once, at the moment of the call, so the response reflects the
	 * task's state at that point.
	 */
	public static DelegateTaskResponse toResponse(DelegateTask task) {
		if (task == null) {
			return null;
		}
		DelegateTaskResponse response = new DelegateTaskResponse();
		response.setId(task.getId());
		response.setName(task.getName());
		response.setDescription(task.getDescription());
		response.setPriority(task.getPriority());
		response.setOwner(task.getOwner());
		response.setAssignee(task.getAssignee());
		ArrayList<String> users = new ArrayList<String>();
		ArrayList<String> groups = new ArrayList<String>();
		// Each candidate link adds its user id, its group id, or both if both are set. Links with
		// neither are dropped, and duplicates are kept. For example, links (u1, null), (null, g1)
		// and (u1, g2) give users [u1, u1] and groups [g1, g2].
		for (IdentityLink link : task.getCandidates()) {
			if (link.getUserId() != null) {
				users.add(link.getUserId());
			}
			if (link.getGroupId() != null) {
				groups.add(link.getGroupId());
			}
		}
		// Both lists are always set, even when empty, so receivers see an empty list rather than
		// null.
		response.setCandidateUsers(users);
		response.setCandidateGroups(groups);
		response.setProcessInstanceId(task.getProcessInstanceId());
		response.setExecutionId(task.getExecutionId());
		response.setProcessDefinitionId(task.getProcessDefinitionId());
		response.setTaskDefinitionKey(task.getTaskDefinitionKey());
		response.setEventName(task.getEventName());
		response.setCreateTime(task.getCreateTime());
		response.setDueDate(task.getDueDate());
		response.setCategory(task.getCategory());
		response.setFormKey(task.getFormKey());
		response.setTenantId(task.getTenantId());
		return response;
	}

	/**
	 * Same null handling as the task overload; only the eight listed execution fields are copied.
	 */
	public static DelegateExecutionResponse toResponse(DelegateExecution execution) {
		if (execution == null) {
			return null;
		}
		DelegateExecutionResponse response = new DelegateExecutionResponse();
		response.setId(execution.getId());
		response.setProcessInstanceId(execution.getProcessInstanceId());
		response.setProcessBusinessKey(execution.getProcessBusinessKey());
		response.setProcessDefinitionId(execution.getProcessDefinitionId());
		response.setParentId(execution.getParentId());
		response.setCurrentActivityId(execution.getCurrentActivityId());
		response.setCurrentActivityName(execution.getCurrentActivityName());
		response.setTenantId(execution.getTenantId());
		return response;
	}

}
