/*
 * Finds a process definition in two steps. findProcessDefinition reads the stored entity by id, or
 * else the latest version by key, with or without a tenant. execute then passes that entity to the
 * deployment manager to get the parsed form with its activities. Other commands call execute
 * directly inside their own command context.
 */
package com.galnovex.bpm.engine.cmd;

import java.io.Serializable;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntityManager;

/**
 * 取已部署（解析过、含活动）的流程定义：有id按id，否则按key（有租户时按key与租户）取最新版本；找不到返回null
 */
public class GetProcessDefinitionCmd implements Command<ProcessDefinitionEntity>, Serializable {

	private static final long serialVersionUID = 1L;

	protected String processDefinitionKey;
	protected String processDefinitionId;
	protected String tenantId;

	public GetProcessDefinitionCmd(String processDefinitionKey, String processDefinitionId, String tenantId) {
		this.processDefinitionKey = processDefinitionKey;
		this.processDefinitionId = processDefinitionId;
		this.tenantId = tenantId;
	}

	@Override
	public ProcessDefinitionEntity execute(CommandContext commandContext) {
		ProcessDefinitionEntity processDefinition = findProcessDefinition(commandContext);
		if (processDefinition == null) {
			return null;
		}
		return commandContext.getProcessEngineConfiguration().getDeploymentManager()
				.resolveProcessDefinition(processDefinition);
	}

	/**
	 * 库中的流程定义（未解析）
	 */
	public ProcessDefinitionEntity findProcessDefinition(CommandContext commandContext) {
		ProcessDefinitionEntityManager manager = commandContext.getProcessDefinitionEntityManager();
		// An id is used even when a key and tenant are also given.
		if (processDefinitionId != null) {
			return manager.findProcessDefinitionById(processDefinitionId);
		}
		// A null tenant and an empty tenant both use the key-only lookup, which is also the case
		// when the key itself is null.
		if (tenantId == null || tenantId.isEmpty()) {
			return manager.findLatestProcessDefinitionByKey(processDefinitionKey);
		}
		return manager.findLatestProcessDefinitionByKeyAndTenantId(processDefinitionKey, tenantId);
	}

}
