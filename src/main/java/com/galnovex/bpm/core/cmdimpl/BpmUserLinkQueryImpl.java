/*
 * User link query over user, type and target filters, plus a list of UserLinkTemp triples for
 * matching several exact links at once; the object itself is the statement parameter for count and
 * list. UserLinkTemp gives value equality over its three strings, so a set or map holds each
 * triple once.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.base.Query;
import com.galnovex.bpm.core.user.UserLink;

import java.io.Serializable;
import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 用户关联查询（语句 selectUserLinks / selectUserLinkCount）
 */
public class BpmUserLinkQueryImpl extends AbstractQueryImpl<BpmUserLinkQueryImpl, UserLink>
		implements Query<BpmUserLinkQueryImpl, UserLink> {

	private static final long serialVersionUID = 1L;

	protected String userId;

	protected String type;

	protected String targetId;

	/**
	 * targetIds has a fluent method, while userLinkTemps is filled only through setUserLinkTemps.
	 */
	protected List<String> targetIds;

	/** 与其中任一个（用户, 对象, 类型）相同的关联 */
	protected List<UserLinkTemp> userLinkTemps;

	public BpmUserLinkQueryImpl userId(String userId) {
		this.userId = userId;
		return this;
	}

	public BpmUserLinkQueryImpl type(String type) {
		this.type = type;
		return this;
	}

	public BpmUserLinkQueryImpl targetId(String targetId) {
		this.targetId = targetId;
		return this;
	}

	public BpmUserLinkQueryImpl targetIds(List<String> targetIds) {
		this.targetIds = targetIds;
		return this;
	}

	@Override
	public long executeCount(CommandContext commandContext) {
		Object count = commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("selectUserLinkCount", this);
		// Any non-Long result, null included, yields 0.
		if (count instanceof Long) {
			return (Long) count;
		}
		return 0;
	}

	@Override
	public List<UserLink> executeList(CommandContext commandContext, Page page) {
		// Paging goes through getRowBounds like the other queries.
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.<UserLink> selectList("selectUserLinks", this, getRowBounds(page));
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public List<String> getTargetIds() {
		return targetIds;
	}

	public void setTargetIds(List<String> targetIds) {
		this.targetIds = targetIds;
	}

	public List<UserLinkTemp> getUserLinkTemps() {
		return userLinkTemps;
	}

	public void setUserLinkTemps(List<UserLinkTemp> userLinkTemps) {
		this.userLinkTemps = userLinkTemps;
	}

	/**
	 * 一个关联的（用户, 对象, 类型）: 用来查找重复的关联; 三者都相同即相等.
	 */
	public static class UserLinkTemp implements Serializable {

		private static final long serialVersionUID = 1L;

		private String userId;

		private String targetId;

		private String type;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getTargetId() {
			return targetId;
		}

		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public boolean equals(Object obj) {
			// Identity shortcut; null or any other type fails the instanceof test and gives false.
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof UserLinkTemp)) {
				return false;
			}
			UserLinkTemp other = (UserLinkTemp) obj;
			// Fields compare by value with two nulls counted equal, e.g. (u1, null, org) equals
			// (u1, null, org) but not (u1, t1, org).
			return same(userId, other.userId) && same(targetId, other.targetId) && same(type, other.type);
		}

		@Override
		public int hashCode() {
			// Uses the same fields as equals, combined with factor 31 and null as 0, so equal
			// triples hash alike; e.g. all three null gives 0.
			int result = userId == null ? 0 : userId.hashCode();
			result = 31 * result + (targetId == null ? 0 : targetId.hashCode());
			return 31 * result + (type == null ? 0 : type.hashCode());
		}

		private static boolean same(String a, String b) {
			// Null-aware string equality used by equals.
			return a == null ? b == null : a.equals(b);
		}

	}

}
