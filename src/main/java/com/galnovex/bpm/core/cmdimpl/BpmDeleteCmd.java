/*
 * Delete command run by the Activiti command executor; setNamespace is optional and must be called
 * before execution for the database-specific statement lookup to happen.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.TenantData;

import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 删除一个实体: 以实体为参数执行给定的 MyBatis 删除语句, 返回删除的行数. 设置了命名空间时, 该命名空间下有
 * "语句_数据库类型" 的语句则用它.
 */
public class BpmDeleteCmd<T extends TenantData> implements Command<Integer> {

	private TenantData entity;
	private String statement;
	private String namespace;

	public BpmDeleteCmd(T entity, String statement) {
		this.entity = entity;
		this.statement = statement;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public Integer execute(CommandContext commandContext) {
		// A null entity is rejected before any session is opened.
		if (entity == null) {
			throw new ActivitiIllegalArgumentException("entity不能为空！");
		}
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.delete(getStatement(commandContext), entity);
	}

	protected String getStatement(CommandContext commandContext) {
		String dbType = commandContext.getProcessEngineConfiguration().getDatabaseType();
		// E.g. namespace Foo, statement deleteX and database type MySQL look for
		// Foo.deleteX_mysql; when that mapped name exists, deleteX_mysql is used, otherwise
		// deleteX, and a null namespace or database type always gives deleteX.
		if (namespace != null && dbType != null && commandContext.getProcessEngineConfiguration()
				.getSqlSessionFactory().getConfiguration().getMappedStatementNames()
				.contains(namespace + "." + statement + "_" + dbType.toLowerCase())) {
			return statement + "_" + dbType.toLowerCase();
		}
		return statement;
	}
}
