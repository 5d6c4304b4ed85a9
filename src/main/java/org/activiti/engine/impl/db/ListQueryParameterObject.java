/*
 * The parameter object of Activiti 5.16.4's list queries, as the engine's own class has it (paging, parameter,
 * database type), with the extension this project's query classes rely on: the extra conditions a query puts with
 * addParam(key, value) into queryParams, which the mapping statements read as queryParams.key.
 * It takes the place of the engine jar's class of the same name (the classes of the webapp come first).
 */
package org.activiti.engine.impl.db;

import java.util.HashMap;
import java.util.Map;

public class ListQueryParameterObject {

	/**
	 * Integer.MAX_VALUE stands for no limit, and getLastRow passes it through unchanged.
	 */
	protected int maxResults = Integer.MAX_VALUE;
	protected int firstResult = 0;
	protected Object parameter;
	protected String databaseType;

	/** 扩展查询条件 */
	protected Map<String, Object> queryParams;

	public ListQueryParameterObject() {
	}

	public ListQueryParameterObject(Object parameter, int firstResult, int maxResults) {
		this.parameter = parameter;
		this.firstResult = firstResult;
		this.maxResults = maxResults;
	}

	public int getFirstResult() {
		return firstResult;
	}

	/**
	 * Row numbers are 1-based: firstResult 20 gives first row 21.
	 */
	public int getFirstRow() {
		return firstResult + 1;
	}

	/**
	 * One past the last 1-based row: firstResult 20 with maxResults 10 gives 31, covering rows 21
	 * to 30. The MAX_VALUE case is returned as is so the sum cannot overflow.
	 */
	public int getLastRow() {
		if (maxResults == Integer.MAX_VALUE) {
			return maxResults;
		}
		return firstResult + maxResults + 1;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public Object getParameter() {
		return parameter;
	}

	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public void setParameter(Object parameter) {
		this.parameter = parameter;
	}

	public String getOrderBy() {
		// the default order, for queries that have none
		return "RES.ID_ asc";
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public String getDatabaseType() {
		return databaseType;
	}

	/**
	 * 增加一个扩展查询条件
	 */
	public void addParam(String key, Object value) {
		// The map is created on first use, so getQueryParams returns null until addParam is
		// called. A repeated key keeps the last value.
		if (queryParams == null) {
			queryParams = new HashMap<String, Object>();
		}
		queryParams.put(key, value);
	}

	public Map<String, Object> getQueryParams() {
		return queryParams;
	}

}
