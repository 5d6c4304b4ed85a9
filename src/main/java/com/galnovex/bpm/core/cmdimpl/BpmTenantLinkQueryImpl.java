/*
 * Tenant link query: type and targetId are its only filters of its own, on top of the inherited
 * ones, and the whole object is the parameter of the count and list statements.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.tenant.TenantLink;
import com.galnovex.bpm.core.tenant.TenantLinkQuery;

import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 租户关联查询（语句 selectTenantLinks / selectTenantLinkCount）
 */
public class BpmTenantLinkQueryImpl extends AbstractQueryImpl<TenantLinkQuery, TenantLink> implements TenantLinkQuery {

	private static final long serialVersionUID = 1L;

	protected String type;

	protected String targetId;

	@Override
	public TenantLinkQuery type(String type) {
		this.type = type;
		return this;
	}

	@Override
	public TenantLinkQuery targetId(String targetId) {
		this.targetId = targetId;
		return this;
	}

	@Override
	public long executeCount(CommandContext commandContext) {
		Object count = commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("selectTenantLinkCount", this);
		// A count that is not a Long, null included, is reported as 0 rather than failing; e.g. an
		// Integer 3 from the driver reads as 0.
		if (count instanceof Long) {
			return (Long) count;
		}
		return 0;
	}

	@Override
	public List<TenantLink> executeList(CommandContext commandContext, Page page) {
		// Rows are bounded by getRowBounds, from the Page or this query's own limits.
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.<TenantLink> selectList("selectTenantLinks", this, getRowBounds(page));
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

}
