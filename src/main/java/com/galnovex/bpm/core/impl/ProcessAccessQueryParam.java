/*
 * Serializable criteria holder for process access lookups, built by chaining the fluent setters,
 * each of which stores one filter and returns the same object. ProcessAccessServiceImpl passes the
 * whole object to its query statement and itself reads only the two paging getters.
 */
package com.galnovex.bpm.core.impl;

import java.io.Serializable;

public class ProcessAccessQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String tenantid;
	protected String processid;
	protected String modelid;
	protected String accesstype;
	
	protected String authtype;
	protected String authid;
	protected String id;
	
	/**
	 * The defaults, offset 0 and Integer.MAX_VALUE rows, mean no paging: the service queries
	 * without RowBounds when the maximum is exactly that value or is not positive.
	 */
	protected int firstResult = 0;
	protected int maxResults = Integer.MAX_VALUE;
	
	public ProcessAccessQueryParam id(String id) {
		this.id = id;
		return this;
	}
	
	public ProcessAccessQueryParam tenantid(String tenantid) {
		this.tenantid = tenantid;
		return this;
	}

	public ProcessAccessQueryParam processid(String processid) {
		this.processid = processid;
		return this;
	}

	public ProcessAccessQueryParam modelid(String modelid) {
		this.modelid = modelid;
		return this;
	}
	public ProcessAccessQueryParam accesstype(String accesstype) {
		this.accesstype = accesstype;
		return this;
	}

	public ProcessAccessQueryParam authtype(String authtype) {
		this.authtype= authtype;
		return this;
	}
	
	public ProcessAccessQueryParam authid(String authid) {
		this.authid = authid;
		return this;
	}
	
	public int getFirstResult() {
		return firstResult;
	}
	
	public ProcessAccessQueryParam firstResult(int firstResult) {
		this.firstResult = firstResult;
		return this;
	}

	public int getMaxResults() {
		return maxResults;
	}
	
	public ProcessAccessQueryParam maxResults(int maxResults) {
		this.maxResults = maxResults;
		return this;
	}
	
	

	
}
