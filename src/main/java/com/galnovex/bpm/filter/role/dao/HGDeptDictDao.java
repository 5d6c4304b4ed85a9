/*
 * Reads bpm_dept_dict rows through BaseDao.queryList: filtered by dict_id on the engine's data
 * source, or with an empty where clause on a given data source, so every row is returned.
 */
package com.galnovex.bpm.filter.role.dao;

import com.galnovex.bpm.filter.role.entity.HGDeptDict;

import java.text.MessageFormat;
import java.util.List;

import javax.sql.DataSource;

/**
 * 角色部门对应关系 sql映射dao类
 *
 */
public class HGDeptDictDao {
	
	public HGDeptDictDao(){}

	/*
	 * 查询列表
	 */
	public List<HGDeptDict> queryList(HGDeptDict deptDict){
		
		String sql = MessageFormat.format("where dict_id = {0}"
				,deptDict.getDictId());
		
		return BaseDao.queryList(new HGDeptDict(), "bpm_dept_dict", sql);
	}
	
	public List<HGDeptDict> queryList(HGDeptDict deptDict,DataSource dataSource){
		
		return BaseDao.queryList(new HGDeptDict(), "bpm_dept_dict", "",dataSource);
	}

	
}
