/*
 * Deletes a historic task by id by handing all the work to Activiti's
 * DeleteHistoricTaskInstanceCmd. It adds no behaviour of its own.
 */
package com.galnovex.bpm.engine.cmd;

import org.activiti.engine.impl.cmd.DeleteHistoricTaskInstanceCmd;

/**
 * 删除历史任务（BpmHistoryService.deleteHistoricTaskInstance）
 */
public class BpmDeleteHistoricTaskInstanceCmd extends DeleteHistoricTaskInstanceCmd {

	private static final long serialVersionUID = 1L;

	public BpmDeleteHistoricTaskInstanceCmd(String taskId) {
		super(taskId);
	}

}
