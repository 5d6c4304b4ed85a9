/*
 * Collects historic identity links for several tasks in one command. It looks up each task id in
 * turn and concatenates the results in the set's iteration order. A null set yields an empty list,
 * and links are not de-duplicated.
 */
package com.galnovex.bpm.engine.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 一次取多个任务的历史身份关联
 */
public class BpmGetHistoricIdentityLinksForTasksCmd implements Command<List<HistoricIdentityLink>>, Serializable {

	private static final long serialVersionUID = 1L;

	private Set<String> taskIds;

	public BpmGetHistoricIdentityLinksForTasksCmd(Set<String> taskIds) {
		this.taskIds = taskIds;
	}

	@Override
	public List<HistoricIdentityLink> execute(CommandContext commandContext) {
		List<HistoricIdentityLink> links = new ArrayList<HistoricIdentityLink>();
		if (taskIds != null) {
			for (String taskId : taskIds) {
				links.addAll(commandContext.getHistoricIdentityLinkEntityManager().findHistoricIdentityLinksByTaskId(taskId));
			}
		}
		return links;
	}

}
