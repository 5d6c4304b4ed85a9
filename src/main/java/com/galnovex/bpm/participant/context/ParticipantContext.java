/*
 * Carries the items to resolve, plus accessors that read runtime state from Activiti's
 * thread-bound contexts. The items are set only through ParticipantContextBuilder. The other
 * getters query the engine on every call and return null outside a command or an execution
 * context.
 */
package com.galnovex.bpm.participant.context;

import com.galnovex.bpm.participant.ProcessParticipantItem;

import java.lang.reflect.Field;

import org.activiti.engine.impl.cmd.NeedsActiveTaskCmd;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ProcessDefinitionImpl;

/**
 * 参与者查找的上下文：要查找的参与者描述项，及运行时的信息（当前用户、命令、任务、执行实例、流程定义）。
 * <p>
 * 运行时的信息取自引擎当前的命令上下文，不在命令中（如控制台、REST响应中转换用户）时为空。
 */
public class ParticipantContext {

	protected ProcessParticipantItem[] processParticipantItems;

	public ProcessParticipantItem[] getProcessParticipantItems() {
		return processParticipantItems;
	}

	/**
	 * 当前用户（流程的操作人）
	 */
	public static String getAssignee() {
		return Authentication.getAuthenticatedUserId();
	}

	/**
	 * 正在执行的命令
	 */
	public static Command<?> getCommand() {
		CommandContext commandContext = Context.getCommandContext();
		return commandContext == null ? null : commandContext.getCommand();
	}

	/**
	 * 正在办理的任务（命令针对某个任务时，如完成任务）
	 */
	public static TaskEntity getTask() {
		Command<?> command = getCommand();
		// Only commands that act on one active task carry a task id; any other command, or no
		// command at all, gives null.
		if (!(command instanceof NeedsActiveTaskCmd)) {
			return null;
		}
		String taskId;
		try {
			// Reads the taskId field declared on NeedsActiveTaskCmd by reflection; if that field
			// is missing or not accessible, null is returned and the lookup does not fail.
			Field field = NeedsActiveTaskCmd.class.getDeclaredField("taskId");
			field.setAccessible(true);
			taskId = (String) field.get(command);
		} catch (ReflectiveOperationException e) {
			return null;
		}
		// The command context is not null here, because getCommand() has just returned a command
		// from it.
		return taskId == null ? null : Context.getCommandContext().getTaskEntityManager().findTaskById(taskId);
	}

	/**
	 * 当前执行实例
	 */
	public ExecutionEntity getExecution() {
		// Checks isExecutionContextActive first, because there is no execution context when the
		// lookup runs outside process execution.
		return Context.isExecutionContextActive() ? Context.getExecutionContext().getExecution() : null;
	}

	/**
	 * 当前流程定义
	 */
	public ProcessDefinitionImpl getProcessDefinition() {
		return Context.isExecutionContextActive() ? Context.getExecutionContext().getProcessDefinition() : null;
	}

}
