/*
 * User group query with no filters of its own: it passes itself, with only the inherited filter
 * fields, to the count and list statements, and is typed on itself rather than on a separate query
 * interface.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.base.Query;
import com.galnovex.bpm.core.usergroup.UserGroup;

import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 用户组查询（语句 selectUserGroups / selectUserGroupCount）
 */
public class BpmUserGroupQueryImpl extends AbstractQueryImpl<BpmUserGroupQueryImpl, UserGroup>
		implements Query<BpmUserGroupQueryImpl, UserGroup> {

	private static final long serialVersionUID = 1L;

	@Override
	public long executeCount(CommandContext commandContext) {
		Object count = commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("selectUserGroupCount", this);
		// Any non-Long result, null included, counts as 0.
		if (count instanceof Long) {
			return (Long) count;
		}
		return 0;
	}

	@Override
	public List<UserGroup> executeList(CommandContext commandContext, Page page) {
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.<UserGroup> selectList("selectUserGroups", this, getRowBounds(page));
	}

}
