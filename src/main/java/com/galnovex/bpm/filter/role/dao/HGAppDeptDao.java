/*
 * Looks up bpm_app_dept rows matching an app code and a view code, on the engine's data source or
 * a given one, by building a quoted, escaped where clause for BaseDao.queryList.
 */
package com.galnovex.bpm.filter.role.dao;

import com.galnovex.bpm.filter.role.entity.HGAppDept;

import java.text.MessageFormat;
import java.util.List;

import javax.sql.DataSource;

/**
 * 角色部门对应关系 sql映射dao类
 *
 */
public class HGAppDeptDao {public HGAppDeptDao(){}

	/*
	 * 查询列表
	 */
	public List<HGAppDept> queryList(HGAppDept appDept){
		
		// Each value is escaped and wrapped in quotes before formatting, so app code A1 and view
		// V'1 give where fld_app_code = 'A1' and fld_app_view = 'V''1'.
		String sql = MessageFormat.format("where fld_app_code = {0} and fld_app_view = {1}"
				,new StringBuilder("'").append(BaseDao.escape(appDept.getAppCode())).append("'").toString()
				,new StringBuilder("'").append(BaseDao.escape(appDept.getViewCode())).append("'").toString());
		
		return BaseDao.queryList(new HGAppDept(), "bpm_app_dept", sql);
	}
	
	public List<HGAppDept> queryList(HGAppDept appDept,DataSource dataSource){
		
		String sql = MessageFormat.format("where fld_app_code = {0} and fld_app_view = {1}"
				,new StringBuilder("'").append(BaseDao.escape(appDept.getAppCode())).append("'").toString()
				,new StringBuilder("'").append(BaseDao.escape(appDept.getViewCode())).append("'").toString());
		
		return BaseDao.queryList(new HGAppDept(), "bpm_app_dept", sql,dataSource);
	}

	
}
