/*
 * Withdraws a finished task. It first checks that the historic task exists and has ended. It then
 * checks that no other finished task of the same instance ended at the same time or later. Only
 * after that does it run BaseJumpToActivityCmd, inside the same command context, with the withdraw
 * reason.
 */
package com.galnovex.bpm.engine.cmd;

import java.io.Serializable;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.HistoricTaskInstanceQueryImpl;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;

/**
 * 撤回已完成的任务：流程实例跳回该任务的活动（结束的任务删除原因为withdraw），新任务的办理人按该环节取得。
 * 任务完成之后流程实例中已有任务结束（后续环节已处理）时不能撤回。
 */
public class RetreatCmd implements Command<Void>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DELETE_REASON_WITHDRAW = "withdraw";

	protected String taskId;

	public RetreatCmd(String taskId) {
		this.taskId = taskId;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		HistoricTaskInstanceEntity task = commandContext.getHistoricTaskInstanceEntityManager()
				.findHistoricTaskInstanceById(taskId);
		if (task == null) {
			throw new ActivitiObjectNotFoundException("找不到ID为'" + taskId + "'的任务！", HistoricTaskInstance.class);
		}
		if (task.getEndTime() == null) {
			throw new ActivitiException("任务'" + taskId + "'还未完成，不能撤回！");
		}
		HistoricTaskInstanceQueryImpl endedTasks = new HistoricTaskInstanceQueryImpl();
		// The query is built and run directly in this command context, with no paging.
		endedTasks.processInstanceId(task.getProcessInstanceId()).finished();
		for (HistoricTaskInstance endedTask : endedTasks.executeList(commandContext, null)) {
			// If this task ended at time t, any other finished task ending at t or later blocks
			// the withdrawal, ties included. Tasks that ended before t are ignored.
			if (!taskId.equals(endedTask.getId()) && !endedTask.getEndTime().before(task.getEndTime())) {
				throw new ActivitiException("任务'" + taskId + "'的后续环节已处理，不能撤回！");
			}
		}
		// The comment is null, so no comment is added to the tasks being ended.
		BaseJumpToActivityCmd jump = new BaseJumpToActivityCmd(task.getProcessInstanceId(), task.getTaskDefinitionKey(), null);
		jump.setDeleteReason(DELETE_REASON_WITHDRAW);
		jump.execute(commandContext);
		return null;
	}

}
