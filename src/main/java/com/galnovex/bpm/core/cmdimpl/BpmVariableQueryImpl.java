/*
 * Form variable query with single and array filters on variable, organization key and model. Count
 * and list send the whole object to their statements, while single result sends only the inherited
 * id.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.entity.BpmVariable;
import com.galnovex.bpm.core.form.VariableQuery;

import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 表单变量查询: 语句在 com/galnovex/bpm/db/mapping/BpmForm.xml.
 */
public class BpmVariableQueryImpl extends AbstractQueryImpl<VariableQuery, BpmVariable> implements VariableQuery {

	private static final long serialVersionUID = 1L;

	/**
	 * Array filters are stored by reference, so later edits by the caller change the filter.
	 */
	protected String variableId;

	protected String[] variableIds;

	protected String organizationKey;

	protected String[] organizationKeys;

	protected String modelId;

	protected String[] modelIds;

	/**
	 * Each fluent method returns this typed as VariableQuery.
	 */
	public VariableQuery variableId(String variableId) {
		this.variableId = variableId;
		return this;
	}

	public VariableQuery variableIds(String[] variableIds) {
		this.variableIds = variableIds;
		return this;
	}

	public VariableQuery organizationKey(String organizationKey) {
		this.organizationKey = organizationKey;
		return this;
	}

	public VariableQuery organizationKeys(String[] organizationKeys) {
		this.organizationKeys = organizationKeys;
		return this;
	}

	public VariableQuery modelId(String modelId) {
		this.modelId = modelId;
		return this;
	}

	public VariableQuery modelIds(String[] modelIds) {
		this.modelIds = modelIds;
		return this;
	}


	@Override
	public long executeCount(CommandContext commandContext) {
		// The count is unboxed from Long directly, so the statement must return a Long.
		return (Long) commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("queryVariableCountByParam", this);
	}

	@Override
	public List<BpmVariable> executeList(CommandContext commandContext, Page page) {
		// Rows are bounded by getRowBounds: the engine Page when present, else this query's first
		// result and max results.
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.<BpmVariable> selectList("queryVariablesByParam", this, getRowBounds(page));
	}

	@Override
	public BpmVariable executeSingleResult(CommandContext commandContext) {
		// Filters other than the id are ignored here; MyBatis selectOne gives null for no row and
		// throws for more than one.
		return (BpmVariable) commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("queryVariableById", getId());
	}

	/**
	 * The getters expose the filters to MyBatis, which reads parameter properties through them.
	 */
	public String getVariableId() {
		return variableId;
	}

	public void setVariableId(String variableId) {
		this.variableId = variableId;
	}

	public String[] getVariableIds() {
		return variableIds;
	}

	public void setVariableIds(String[] variableIds) {
		this.variableIds = variableIds;
	}

	public String getOrganizationKey() {
		return organizationKey;
	}

	public void setOrganizationKey(String organizationKey) {
		this.organizationKey = organizationKey;
	}

	public String[] getOrganizationKeys() {
		return organizationKeys;
	}

	public void setOrganizationKeys(String[] organizationKeys) {
		this.organizationKeys = organizationKeys;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String[] getModelIds() {
		return modelIds;
	}

	public void setModelIds(String[] modelIds) {
		this.modelIds = modelIds;
	}

}
