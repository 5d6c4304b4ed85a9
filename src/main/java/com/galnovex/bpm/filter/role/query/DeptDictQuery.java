/*
 * Builds a department-dictionary filter with dictionary id "1001" and returns the matching
 * HGDeptDict rows from HGDeptDictDao.
 */
package com.galnovex.bpm.filter.role.query;

import com.galnovex.bpm.filter.role.dao.HGDeptDictDao;
import com.galnovex.bpm.filter.role.entity.HGDeptDict;

import java.util.List;

public class DeptDictQuery {
	
	public List<HGDeptDict> queryList(){
		HGDeptDictDao dao = new HGDeptDictDao();
		HGDeptDict deptDict = new HGDeptDict();
		deptDict.setDictId("1001");
		return dao.queryList(deptDict);
	}

}
