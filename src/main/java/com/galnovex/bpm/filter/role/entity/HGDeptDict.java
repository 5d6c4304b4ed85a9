/*
 * A bean and a Spring RowMapper in one class, reading only the dict_id column of the department
 * dictionary table.
 */
package com.galnovex.bpm.filter.role.entity;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * 部门字典（表bpm_dept_dict）
 */
public class HGDeptDict implements RowMapper<HGDeptDict>, Serializable {

	private static final long serialVersionUID = 1L;

	private String dictId;

	@Override
	public HGDeptDict mapRow(ResultSet rs, int rowNum) throws SQLException {
		HGDeptDict deptDict = new HGDeptDict();
		deptDict.setDictId(rs.getString("dict_id"));
		return deptDict;
	}

	public String getDictId() {
		return dictId;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
	}

}
