/*
 * Gathers organization filters as the parameter object for MyBatis statements and runs count,
 * paged list and lookup by id through sessions from the engine's SqlSessionFactory. The
 * organization id and id list live in the inherited id and ids fields, so orgId and getOrgId, and
 * orgIds and getOrgIds, are aliases for them. Child, level, parent, user and creator criteria are
 * kept in their own fields and exposed through getters for the mapping.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.org.OrgQuery;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

public class BpmOrgQueryImpl extends AbstractQueryImpl<OrgQuery, Org> implements OrgQuery, TenantLimit<OrgQuery> {

	private static final long serialVersionUID = 1L;

	protected String childId;

	protected List<String> childIds;

	/**
	 * Boxed so an unset level stays null, which is distinct from level 0; level(int) boxes its
	 * argument.
	 */
	protected Integer level;

	protected String parent;

	protected List<String> parents;

	protected String userId;

	protected String creator;

	@Override
	public long executeCount(CommandContext commandContext) {
		Object count = commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("bpmSelectOrgCountByQueryCriteria", this);
		// instanceof is already false for null, so any null or non-Long result returns 0.
		if (count != null && count instanceof Long) {
			return (Long) count;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Org> executeList(CommandContext commandContext, Page page) {
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectList("bpmSelectOrgsByQueryCriteria", this, getRowBounds(page));
	}

	@Override
	public Org executeSingleResult(CommandContext commandContext) {
		// Looks up by getId() alone; the other criteria play no part.
		return (Org) commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("extbpmselectOrgById", getId());
	}

	public OrgQuery orgId(String orgId) {
		// Writes the inherited id, which executeSingleResult reads.
		this.id = orgId;
		return this;
	}

	public OrgQuery orgIds(List<String> orgIds) {
		// Stores the caller's list reference itself, so later changes to that list are seen by the
		// query.
		this.ids = orgIds;
		return this;
	}

	public OrgQuery childId(String childId) {
		this.childId = childId;
		return this;
	}

	public OrgQuery childIds(List<String> childIds) {
		this.childIds = childIds;
		return this;
	}

	public OrgQuery level(int level) {
		this.level = level;
		return this;
	}

	public OrgQuery parent(String parent) {
		this.parent = parent;
		return this;
	}

	public OrgQuery parents(List<String> parents) {
		this.parents = parents;
		return this;
	}

	public OrgQuery userId(String userId) {
		this.userId = userId;
		return this;
	}

	public OrgQuery creator(String creator) {
		this.creator = creator;
		return this;
	}

	public String getOrgId() {
		return this.id;
	}

	public void setOrgId(String orgId) {
		this.id = orgId;
	}

	public List<String> getOrgIds() {
		return this.ids;
	}

	public void setOrgIds(List<String> orgIds) {
		this.ids = orgIds;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public List<String> getChildIds() {
		return childIds;
	}

	public void setChildIds(List<String> childIds) {
		this.childIds = childIds;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public List<String> getParents() {
		return parents;
	}

	public void setParents(List<String> parents) {
		this.parents = parents;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

}
