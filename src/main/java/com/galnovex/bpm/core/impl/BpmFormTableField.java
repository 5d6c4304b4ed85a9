/*
 * Describes one column of a business table. It holds the column's name, type and constraints and,
 * for row work, the value to write or match. status marks a change to be applied to the column.
 */
package com.galnovex.bpm.core.impl;

import java.io.Serializable;

/**
 * 业务表的列: 列名、类型（FieldType 的名称）及值; status 为 Add/Modify/Delete 时 modifyFormTableColumns 调整该列.
 */
public class BpmFormTableField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tableName;

	private String fieldName;

	/** FieldType 的名称 */
	private String fieldType;

	/**
	 * Held as Object, so its runtime class depends on the column's type; any value, including
	 * null, is stored as given.
	 */
	private Object fieldValue;

	/**
	 * notNull and primaryKey are both false by default, so a new column is nullable and is not a
	 * key.
	 */
	private boolean notNull;

	private boolean primaryKey;

	/** string 类型的长度, 0 取默认长度 */
	private int length;

	/** Add, Modify 或 Delete */
	private String status;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(Object fieldValue) {
		this.fieldValue = fieldValue;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 列类型（表单变量的类型名称; 另有 "boolean", 不能作枚举名）
	 */
	public enum FieldType {
		/**
		 * The constants are lower case because fieldType stores them by name; for example,
		 * FieldType.date.name() gives "date". "boolean" is a Java keyword, so it cannot be a
		 * constant here.
		 */
		string, select, number, date
	}

}
