/*
 * Extends Activiti's task service with a project task query, withdrawal of completed tasks, full
 * reassignment, batched lookups and assignment checks, each run through the command executor. The
 * batched lookups loop over the given task ids inside a single command and concatenate the
 * per-task results, so all lookups share one command context.
 */
package com.galnovex.bpm.engine.service;

import com.galnovex.bpm.core.assign.AssignCheckResult;
import com.galnovex.bpm.engine.cmd.AssignCheckCmd;
import com.galnovex.bpm.engine.cmd.RetreatCmd;
import com.galnovex.bpm.engine.impl.BpmTaskQueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.activiti.engine.impl.TaskServiceImpl;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.cmd.NeedsActiveTaskCmd;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.TaskQuery;

public class BpmTaskServiceImpl extends TaskServiceImpl {

	public BpmTaskServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	public TaskQuery createTaskQuery() {
		// Unlike the runtime queries, the task query also receives the configured database type.
		return new BpmTaskQueryImpl(commandExecutor, processEngineConfiguration.getDatabaseType());
	}

	/**
	 * 撤回已完成的任务，交回原办理人
	 */
	public void withdrawTask(String taskId) {
		commandExecutor.execute(new RetreatCmd(taskId));
	}

	/**
	 * 改派：任务完全交给userId办理（不再是委托，无需交回）
	 */
	public void delegateTaskCompletely(String taskId, final String userId) {
		// NeedsActiveTaskCmd loads the task by id and hands it to execute. In Activiti it rejects
		// an unknown or suspended task before execute runs.
		commandExecutor.execute(new NeedsActiveTaskCmd<Void>(taskId) {

			private static final long serialVersionUID = 1L;

			@Override
			protected Void execute(CommandContext commandContext, TaskEntity task) {
				// Clearing the delegation state before setting the assignee means the new assignee
				// completes the task directly instead of resolving it back to the owner.
				task.setDelegationState(null);
				task.setAssignee(userId);
				return null;
			}
		});
	}

	/**
	 * 一次取多个任务的身份关联
	 */
	public List<IdentityLink> getIdentityLinksForTasks(Set<String> taskIds) {
		return commandExecutor.execute(commandContext -> {
			List<IdentityLink> links = new ArrayList<IdentityLink>();
			// Links are appended in the set's iteration order. An empty set gives an empty list.
			for (String taskId : taskIds) {
				links.addAll(commandContext.getIdentityLinkEntityManager().findIdentityLinksByTaskId(taskId));
			}
			return links;
		});
	}

	/**
	 * 一次取多个任务的意见
	 */
	public List<Comment> getTaskComments(Set<String> taskIds) {
		return commandExecutor.execute(commandContext -> {
			List<Comment> comments = new ArrayList<Comment>();
			for (String taskId : taskIds) {
				// Same pattern as the identity links: one command, comments appended task by task
				// in set order.
				comments.addAll(commandContext.getCommentEntityManager().findCommentsByTaskId(taskId));
			}
			return comments;
		});
	}

	/**
	 * 指派检查：任务之后的环节及其参与者
	 */
	public AssignCheckResult assignCheck(String taskId) {
		// The single-argument form starts the check from a task rather than from a process
		// definition.
		return commandExecutor.execute(new AssignCheckCmd(taskId));
	}

}
