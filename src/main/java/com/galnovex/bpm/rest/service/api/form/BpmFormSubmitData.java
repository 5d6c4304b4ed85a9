/*
 * Holds one submitted column as three Strings, name, type and value. The value stays text whatever
 * the type says, so any conversion happens where it is read.
 */
package com.galnovex.bpm.rest.service.api.form;

/**
 * 提交的表单数据的一列：列名、类型（string, select, boolean, date, number）及值
 */
public class BpmFormSubmitData {

	protected String name;

	protected String type;

	protected String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
