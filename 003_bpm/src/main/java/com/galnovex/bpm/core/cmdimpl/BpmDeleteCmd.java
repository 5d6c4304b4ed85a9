package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.TenantData;

import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 删除一个实体: 以实体为参数执行给定的 MyBatis 删除语句, 返回删除的行数.
 */
public class BpmDeleteCmd<T extends TenantData> implements Command<Integer> {

	private TenantData entity;
	private String statement;

	public BpmDeleteCmd(T entity, String statement) {
		this.entity = entity;
		this.statement = statement;
	}

	@Override
	public Integer execute(CommandContext commandContext) {
		if (entity == null) {
			throw new ActivitiIllegalArgumentException("entity不能为空！");
		}
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.delete(statement, entity);
	}
}
