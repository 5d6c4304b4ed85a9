/*
 * Query object for posts built on AbstractQueryImpl. The filter methods store values and return
 * this for chaining. Each execute method opens a MyBatis session and passes this object as the
 * statement parameter, so the mapped SQL reads the filters through the getters below.
 * PostServiceImpl fills a new instance by bean-property copy, which goes through these getters and
 * setters.
 */
package com.galnovex.bpm.core.entity.post;

import com.galnovex.bpm.core.cmdimpl.AbstractQueryImpl;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

public class PostQueryImpl extends AbstractQueryImpl<PostQuery, Post> implements PostQuery, TenantLimit<PostQuery> {

	private static final long serialVersionUID = 1L;

	
	protected List<String> orgIds;
	protected String org;
	protected String source;
	
	
	public PostQuery orgIds(List<String> orgIds) {
		this.orgIds = orgIds;
		return this;
	}

	public PostQuery org(String org) {
		this.org = org;
		return this;
	}
	
	public PostQuery source(String source) {
		this.source = source;
		return this;
	}

	/**
	 * Sets the order column to CREATE_TIME_ and then ascending; the Desc variant differs only in
	 * calling desc().
	 */
	public PostQueryImpl orderByCreateTime() {
		orderBy("CREATE_TIME_").asc();
		return this;
	}

	public PostQueryImpl orderByCreateTimeDesc() {
		orderBy("CREATE_TIME_").desc();
		return this;
	}

	public long executeCount(CommandContext commandContext) {

		Object o = commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession().selectOne("selectPostCount", this);
		// Any result other than a Long, including null, yields 0.
		if (o instanceof Long) {
			return (Long) o;
		}

		return 0;
	}

	@SuppressWarnings("unchecked")
	public List<Post> executeList(CommandContext commandContext, Page page) {
		// getRowBounds turns the page into MyBatis row bounds, so only that slice of rows is
		// returned.
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectList("selectPosts", this, getRowBounds(page));
	}

	@Override
	public Post executeSingleResult(CommandContext commandContext) {
		return (Post) commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("bpmselectUserById", getId());
	}

	public List<String> getOrgIds() {
		return orgIds;
	}

	public void setOrgIds(List<String> orgIds) {
		this.orgIds = orgIds;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
