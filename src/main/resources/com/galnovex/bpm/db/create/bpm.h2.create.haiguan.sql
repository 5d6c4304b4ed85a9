-- China Customs (HaiGuan) plug-in tables (com.galnovex.bpm.filter.role.entity)

-- role and department limits of an activity (HGRoleInfo)
CREATE TABLE IF NOT EXISTS bpm_role_info (
  id VARCHAR(64) NOT NULL,
  model_id VARCHAR(64),
  process_definition_id VARCHAR(64),
  activity_id VARCHAR(255),
  role_code VARCHAR(255),
  role_name VARCHAR(255),
  dept_code VARCHAR(255),
  dept_name VARCHAR(255),
  all_path_name VARCHAR(1000),
  limit_type VARCHAR(32)
);

-- departments configured for an application in a view (HGAppDept)
CREATE TABLE IF NOT EXISTS bpm_app_dept (
  fld_app_code VARCHAR(255),
  fld_app_view VARCHAR(255),
  fld_dept_path VARCHAR(1000)
);

-- department dictionary (HGDeptDict)
CREATE TABLE IF NOT EXISTS bpm_dept_dict (
  dict_id VARCHAR(64)
);
