/*
 * Runs inside the Activiti command context, taking the clock, id generator and SqlSessionFactory
 * from the engine configuration. Entities are changed in place before the single insert call, so
 * the caller's objects keep the assigned ids, times and tenant.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Date;
import java.util.List;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 批量插入: 给没有 id 的实体分配 id, 设置创建时间, 再以列表为参数执行给定的 MyBatis 插入语句,
 * 返回插入的行数. 限定了租户时（同 {@link BpmSaveCmd}）实体都设为该租户.
 */
public class BpmBatchSaveCmd implements Command<Integer>, TenantLimit<Void> {

	private List<? extends TenantData> entities;
	private String statement;
	private String tenantId;

	public BpmBatchSaveCmd(List<? extends TenantData> entities, String statement) {
		this.entities = entities;
		this.statement = statement;
	}

	@Override
	public Void tenantId(String tenantId) {
		this.tenantId = tenantId;
		return null;
	}

	@Override
	public Integer execute(CommandContext commandContext) {
		// A null or empty list returns 0 without touching the database.
		if (entities == null || entities.isEmpty()) {
			return 0;
		}
		// One clock read, so every entity in the batch gets the same creation time.
		Date date = commandContext.getProcessEngineConfiguration().getClock().getCurrentTime();
		for (TenantData entity : entities) {
			if (entity.getId() == null || entity.getId().equals("")) {
				entity.setId(commandContext.getProcessEngineConfiguration().getIdGenerator().getNextId());
			}
			if (entity instanceof TimeTagData) {
				((TimeTagData) entity).setCreateTime(date);
			}
			// A null or empty tenantId leaves each entity's own tenant unchanged.
			if (tenantId != null && !"".equals(tenantId)) {
				entity.setTenantId(tenantId);
			}
		}
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.insert(statement, entities);
	}
}
