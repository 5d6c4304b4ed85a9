/*
 * Moves a process instance to a given activity. execute loads the instance and the target through
 * initParam. It then deletes every open task of the instance with deleteReason, adding the comment
 * to each task first if one is given. Next it records the activity end in history for the root and
 * all descendants, removing the child executions as it goes. Finally it points the root execution
 * at the target and runs TRANSITION_CREATE_SCOPE so the engine enters that activity. The reason
 * can be changed before execute, as RetreatCmd does.
 */
package com.galnovex.bpm.engine.cmd;

import java.io.Serializable;
import java.util.ArrayList;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.impl.cmd.AddCommentCmd;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.runtime.AtomicOperation;
import org.activiti.engine.runtime.ProcessInstance;

/**
 * 流程实例跳转到指定活动：结束实例当前的任务（删除原因deleteReason，有意见时记为任务意见）与活动，从目标活动继续执行
 */
public class BaseJumpToActivityCmd implements Command<ExecutionEntity>, Serializable {

	private static final long serialVersionUID = 1L;

	/** 跳转结束任务的默认删除原因（调整） */
	public static final String DELETE_REASON_JUMP = "jump";

	protected String processInstanceId;
	protected String activityId;
	protected String comment;
	protected String deleteReason = DELETE_REASON_JUMP;

	protected ExecutionEntity processInstance;
	protected ActivityImpl activity;

	public BaseJumpToActivityCmd(String processInstanceId, String activityId, String comment) {
		this.processInstanceId = processInstanceId;
		this.activityId = activityId;
		this.comment = comment;
	}

	/**
	 * 取流程实例与目标活动
	 */
	protected void initParam(CommandContext commandContext) {
		// If the instance is already set, the activity is taken as set too, so the lookup runs at
		// most once per command object.
		if (processInstance != null) {
			return;
		}
		// processInstanceId both loads this execution and selects the tasks, so it is expected to
		// be the instance's root execution id.
		processInstance = commandContext.getExecutionEntityManager().findExecutionById(processInstanceId);
		if (processInstance == null) {
			throw new ActivitiObjectNotFoundException("找不到ID为'" + processInstanceId + "'的流程实例！", ProcessInstance.class);
		}
		if (processInstance.isSuspended()) {
			throw new ActivitiException("流程实例已挂起！");
		}
		// The deployment manager supplies the parsed definition, which has activities that
		// findActivity can search.
		ProcessDefinitionEntity processDefinition = commandContext.getProcessEngineConfiguration()
				.getDeploymentManager().findDeployedProcessDefinitionById(processInstance.getProcessDefinitionId());
		activity = processDefinition.findActivity(activityId);
		if (activity == null) {
			throw new ActivitiException("流程定义中找不到活动'" + activityId + "'！");
		}
	}

	@Override
	public ExecutionEntity execute(CommandContext commandContext) {
		initParam(commandContext);
		// Each comment is added before its task is deleted, so it attaches while the task still
		// exists. The false argument to deleteTask means no cascade.
		for (TaskEntity task : commandContext.getTaskEntityManager().findTasksByProcessInstanceId(processInstanceId)) {
			if (comment != null) {
				new AddCommentCmd(task.getId(), processInstanceId, comment).execute(commandContext);
			}
			commandContext.getTaskEntityManager().deleteTask(task, deleteReason, false);
		}
		// Ending runs before the root is re-pointed, so history also records the end of the root's
		// old activity.
		end(commandContext, processInstance);
		// TRANSITION_CREATE_SCOPE starts from the execution's current activity, so active and the
		// activity must be set first.
		processInstance.setActive(true);
		processInstance.setActivity(activity);
		processInstance.performOperation(AtomicOperation.TRANSITION_CREATE_SCOPE);
		return processInstance;
	}

	/**
	 * 结束执行的当前活动，删除其子执行
	 */
	private void end(CommandContext commandContext, ExecutionEntity execution) {
		// Iterates over a copy because child.remove() takes the child out of the parent's list.
		// The recursion records the deepest executions before their parents.
		for (ExecutionEntity child : new ArrayList<ExecutionEntity>(execution.getExecutions())) {
			end(commandContext, child);
			child.remove();
		}
		// Executions without an activity, such as scope parents, get no history end entry.
		if (execution.getActivity() != null) {
			commandContext.getHistoryManager().recordActivityEnd(execution);
		}
	}

	/**
	 * Takes effect only when called before execute.
	 */
	public void setDeleteReason(String deleteReason) {
		this.deleteReason = deleteReason;
	}

}
