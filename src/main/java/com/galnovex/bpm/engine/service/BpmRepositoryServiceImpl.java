/*
 * Extends Activiti's repository service so that its three query factories return this project's
 * query classes. It also adds process definition lookups that run through the engine's command
 * executor. getProcessDefinition runs either the whole GetProcessDefinitionCmd or only its
 * findProcessDefinition step, depending on resolve.
 */
package com.galnovex.bpm.engine.service;

import com.galnovex.bpm.engine.cmd.GetProcessDefinitionCmd;
import com.galnovex.bpm.engine.impl.BpmDeploymentQueryImpl;
import com.galnovex.bpm.engine.impl.BpmModelQueryImpl;
import com.galnovex.bpm.engine.impl.BpmProcessDefinitionQueryImpl;

import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.repository.DeploymentQuery;
import org.activiti.engine.repository.ModelQuery;
import org.activiti.engine.repository.ProcessDefinitionQuery;

public class BpmRepositoryServiceImpl extends RepositoryServiceImpl {

	public ProcessDefinitionQuery createProcessDefinitionQuery() {
		// Each query is built on the service's commandExecutor, so its list and count calls run as
		// engine commands.
		return new BpmProcessDefinitionQueryImpl(commandExecutor);
	}

	public DeploymentQuery createDeploymentQuery() {
		return new BpmDeploymentQueryImpl(commandExecutor);
	}

	public ModelQuery createModelQuery() {
		return new BpmModelQueryImpl(commandExecutor);
	}

	/**
	 * 流程定义：有id按id，否则按key（有租户时按key与租户）取最新版本；找不到返回null
	 * 
	 * @param resolve
	 *            true：已部署（解析过、含活动）的定义；false：库中的定义
	 */
	public ProcessDefinitionEntity getProcessDefinition(String processDefinitionKey, String processDefinitionId,
			String tenantId, boolean resolve) {
		GetProcessDefinitionCmd cmd = new GetProcessDefinitionCmd(processDefinitionKey, processDefinitionId, tenantId);
		if (resolve) {
			// Runs the full command, which per the doc comment yields the deployed definition with
			// its activities.
			return commandExecutor.execute(cmd);
		}
		// Only the database lookup runs, wrapped in a lambda command so that a command context is
		// open for it.
		return commandExecutor.execute(commandContext -> cmd.findProcessDefinition(commandContext));
	}

	/**
	 * 查询得到的流程定义换成已部署（解析过、含活动）的定义
	 */
	public ProcessDefinitionEntity resolveProcessDefinition(ProcessDefinitionEntity processDefinition) {
		// The deployment manager is reached through the command context, so the call has to run
		// inside a command.
		return commandExecutor.execute(commandContext -> commandContext.getProcessEngineConfiguration()
				.getDeploymentManager().resolveProcessDefinition(processDefinition));
	}

}
