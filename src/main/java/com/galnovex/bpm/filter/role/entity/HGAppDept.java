/*
 * A bean and a Spring RowMapper in one class, used to read rows of the application department
 * table into appCode, viewCode and deptPath.
 */
package com.galnovex.bpm.filter.role.entity;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * 应用的部门配置（表bpm_app_dept）：某应用在某视图下配置的部门全路径
 */
public class HGAppDept implements RowMapper<HGAppDept>, Serializable {

	private static final long serialVersionUID = 1L;

	/** 应用编码（列fld_app_code） */
	private String appCode;
	/** 视图编码（列fld_app_view） */
	private String viewCode;
	/** 部门全路径（列fld_dept_path） */
	private String deptPath;

	/**
	 * Builds a new instance from the current row instead of filling this one, so a single instance
	 * can serve as the mapper for many rows without changing its own fields. A column missing from
	 * the result set throws SQLException.
	 */
	@Override
	public HGAppDept mapRow(ResultSet rs, int rowNum) throws SQLException {
		HGAppDept appDept = new HGAppDept();
		appDept.setAppCode(rs.getString("fld_app_code"));
		appDept.setViewCode(rs.getString("fld_app_view"));
		appDept.setDeptPath(rs.getString("fld_dept_path"));
		return appDept;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getViewCode() {
		return viewCode;
	}

	public void setViewCode(String viewCode) {
		this.viewCode = viewCode;
	}

	public String getDeptPath() {
		return deptPath;
	}

	public void setDeptPath(String deptPath) {
		this.deptPath = deptPath;
	}

}
