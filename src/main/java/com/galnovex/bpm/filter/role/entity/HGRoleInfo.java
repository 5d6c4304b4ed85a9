/*
 * A bean and a Spring RowMapper in one class, used to read rows of the role info table. Each row
 * links a model or process definition and an activity to a role, a department and a limitType. The
 * getters and setters contain no logic.
 */
package com.galnovex.bpm.filter.role.entity;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * 角色部门对应关系（表bpm_role_info）：某模型/流程定义的活动上，角色按部门限定的方式（limitType）
 */
public class HGRoleInfo implements RowMapper<HGRoleInfo>, Serializable {

	/**
	 * Fixed serialization version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key, read from column id.
	 */
	private String id;
	/**
	 * Read from column model_id; a row may be keyed by model, by process definition, or by both.
	 */
	private String modelId;
	private String processDefinitionId;
	/**
	 * Read from column activity_id: the activity within the model or definition that the role rule
	 * applies to.
	 */
	private String activityId;
	/** 角色编码（列role_code） */
	private String roleId;
	private String roleName;
	/**
	 * Department code and name, read from dept_code and dept_name.
	 */
	private String deptCode;
	private String deptName;
	/**
	 * Read from all_path_name and stored as text without parsing.
	 */
	private String allPathName;
	/**
	 * Stored as the raw string from column limit_type; no values are checked or converted here.
	 */
	private String limitType;

	/**
	 * Builds a new instance per row, so one instance can act as the mapper for a whole query. All
	 * ten columns must be present in the result set, or getString throws SQLException.
	 */
	@Override
	public HGRoleInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
		HGRoleInfo info = new HGRoleInfo();
		info.setId(rs.getString("id"));
		info.setModelId(rs.getString("model_id"));
		info.setProcessDefinitionId(rs.getString("process_definition_id"));
		info.setActivityId(rs.getString("activity_id"));
		// The field name and the column name differ: the role_code column goes into roleId.
		info.setRoleId(rs.getString("role_code"));
		info.setRoleName(rs.getString("role_name"));
		info.setDeptCode(rs.getString("dept_code"));
		info.setDeptName(rs.getString("dept_name"));
		info.setAllPathName(rs.getString("all_path_name"));
		info.setLimitType(rs.getString("limit_type"));
		return info;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getAllPathName() {
		return allPathName;
	}

	public void setAllPathName(String allPathName) {
		this.allPathName = allPathName;
	}

	public String getLimitType() {
		return limitType;
	}

	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}

}
