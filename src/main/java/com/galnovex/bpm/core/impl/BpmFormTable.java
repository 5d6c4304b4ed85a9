/*
 * Describes one business table of a form: its columns with their values, and its child tables. It
 * is used to build the table and to read and write rows. subTables holds the same type, so a form
 * with child forms becomes a tree of these objects, and the paging fields limit row queries.
 */
package com.galnovex.bpm.core.impl;

import java.io.Serializable;
import java.util.List;

/**
 * 表单的业务表（表名 tableName）: 建表、增删改查一行数据时的列（fields）及其值; subTables 是子表单的业务表,
 * 子表的行以 BPM_FK_ 列指向主表行的 BPM_ID_. 查询时有值的列作为条件.
 */
public class BpmFormTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tableName;

	private List<BpmFormTableField> fields;

	/**
	 * Child tables of this table; the list is null when never set, so code that walks the tree has
	 * to check for null.
	 */
	private List<BpmFormTable> subTables;

	/** 建表时是否带外键列 BPM_FK_（子表） */
	private boolean includeForeignKey;

	/**
	 * Row window for queries: from row 0, up to Integer.MAX_VALUE rows, which means all rows
	 * unless set.
	 */
	private int firstResult = 0;

	private int maxResults = Integer.MAX_VALUE;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<BpmFormTableField> getFields() {
		return fields;
	}

	public void setFields(List<BpmFormTableField> fields) {
		this.fields = fields;
	}

	public List<BpmFormTable> getSubTables() {
		return subTables;
	}

	public void setSubTables(List<BpmFormTable> subTables) {
		this.subTables = subTables;
	}

	public boolean isIncludeForeignKey() {
		return includeForeignKey;
	}

	public void setIncludeForeignKey(boolean includeForeignKey) {
		this.includeForeignKey = includeForeignKey;
	}

	public int getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

}
