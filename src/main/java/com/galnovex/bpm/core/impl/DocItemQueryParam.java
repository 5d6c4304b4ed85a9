/*
 * Carries the document id filter and the paging window for document item queries. The defaults,
 * firstResult 0 and maxResults Integer.MAX_VALUE, mean all rows, and neither has a setter here.
 */
package com.galnovex.bpm.core.impl;

import java.io.Serializable;

/**
 * 文档项查询条件（映射文件直接读取这些字段）.
 */
public class DocItemQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String docId;

	protected int firstResult = 0;
	protected int maxResults = Integer.MAX_VALUE;

	/**
	 * 某个文档的文档项
	 * 
	 * @param docId
	 * @return
	 */
	public DocItemQueryParam docId(String docId) {
		this.docId = docId;
		return this;
	}

	public int getFirstResult() {
		return firstResult;
	}

	public int getMaxResults() {
		return maxResults;
	}

}
