/*
 * User query adding phone, organization, organization-list, group-list and link-type filters to
 * the inherited ones; the object is the parameter for selectUsers and selectUserCount. It declares
 * TenantLimit, and the tenantId(String) that satisfies it comes from the base class and returns
 * the query itself.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.base.Query;
import com.galnovex.bpm.core.tenant.TenantLimit;
import com.galnovex.bpm.core.user.User;

import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 用户查询（语句 selectUsers / selectUserCount）
 */
public class BpmUserQueryImpl extends AbstractQueryImpl<BpmUserQueryImpl, User> implements Query<BpmUserQueryImpl, User>,
		TenantLimit<BpmUserQueryImpl> {

	private static final long serialVersionUID = 1L;

	/**
	 * phone and targetType have no fluent method; only their setters fill them.
	 */
	protected String phone;

	/** 所属组织（用户的 org 字段） */
	protected String org;

	/** 通过关联（类型 org）属于这些组织的用户 */
	protected List<String> orgIds;

	/** 通过关联（类型 usergroup）属于这些用户组的用户 */
	protected List<String> groupIds;

	/** orgIds/groupIds 所用的关联类型 */
	protected String targetType;

	public BpmUserQueryImpl org(String org) {
		this.org = org;
		return this;
	}

	public BpmUserQueryImpl orgIds(List<String> orgIds) {
		this.orgIds = orgIds;
		return this;
	}

	public BpmUserQueryImpl groupIds(List<String> groupIds) {
		this.groupIds = groupIds;
		return this;
	}

	@Override
	public long executeCount(CommandContext commandContext) {
		Object count = commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("selectUserCount", this);
		// A count that is not a Long, null included, becomes 0.
		if (count instanceof Long) {
			return (Long) count;
		}
		return 0;
	}

	@Override
	public List<User> executeList(CommandContext commandContext, Page page) {
		// Rows are bounded by getRowBounds, from the Page or this query's own limits.
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.<User> selectList("selectUsers", this, getRowBounds(page));
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public List<String> getOrgIds() {
		return orgIds;
	}

	public void setOrgIds(List<String> orgIds) {
		this.orgIds = orgIds;
	}

	public List<String> getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(List<String> groupIds) {
		this.groupIds = groupIds;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

}
