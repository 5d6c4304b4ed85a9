/*
 * Carries the code and tenant filters and the paging window for document queries; the fluent
 * methods return this for chaining. The paging fields have no setters, so the defaults 0 and
 * Integer.MAX_VALUE return all rows unless a subclass changes them.
 */
package com.galnovex.bpm.core.impl;

import java.io.Serializable;

/**
 * 文档查询条件（映射文件直接读取这些字段）.
 */
public class DocQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String code;
	protected String tenantId;

	protected int firstResult = 0;
	protected int maxResults = Integer.MAX_VALUE;

	public DocQueryParam code(String code) {
		this.code = code;
		return this;
	}

	public DocQueryParam tenantId(String tenantId) {
		this.tenantId = tenantId;
		return this;
	}

	public int getFirstResult() {
		return firstResult;
	}

	public int getMaxResults() {
		return maxResults;
	}

}
