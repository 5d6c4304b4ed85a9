/*
 * Resolves the participants who hold a role in a department derived from the current user's place
 * in the organization tree. find reads the user's full department path in the given view, with
 * segments separated by backslashes, then picks one strategy from the role info's limit type: a
 * configured top-level department, the level just below it, the parent department, or the path cut
 * to a fixed depth of one to four segments. Each strategy turns the user's path into a target path
 * and calls getUserInOrg, which runs a "getUserInRole" list query keyed by full path name and maps
 * the JSON through convert. getRealPathName does the cutting, and the two top-level strategies
 * read configured department paths from HGAppDeptDao, falling back to a fixed-depth cut when none
 * are configured.
 */
package com.galnovex.bpm.filter.role.query;

import cn.gov.customs.casp.sdk.h4a.entity.ObjectsDetail;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ListObjectCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetObjectsDetailCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.ObjectCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.OrganizationCategory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.query.BpmQueryCategory;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.filter.role.dao.HGAppDeptDao;
import com.galnovex.bpm.filter.role.entity.HGAppDept;
import com.galnovex.bpm.filter.role.entity.HGRoleInfo;
import com.galnovex.bpm.filter.role.enu.RelDepartment;
import com.galnovex.bpm.helper.HGOguBeanReaderHelper;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.service.util.ListQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelativeDepartment {
	/**
	 * 
	 * @param userId 用户id
	 * @param hgRoleInfo HGRoleInfo实体
	 * @param roleValue 角色编码
	 * @param viewValue 业务视图code
	 * @param appCode 应用code
	 */
	public List<Participant> find(String userId,HGRoleInfo hgRoleInfo,String roleValue,String viewValue,String appCode){
		//参与者查询实现
		List<Participant> ptlist = new ArrayList<Participant>();
		// Holds the result of whichever strategy matched before it is merged into ptlist.
		List<Participant> temp = null;
		HGOguBeanReaderHelper hbrh = new HGOguBeanReaderHelper();
		// Stays empty when the reader returns no details, so the strategies then work on an empty
		// path.
		String all_path_name = "";
		String limitType = hgRoleInfo.getLimitType();
		try {
			// The user is looked up by GUID in the view named by its code; only the first detail's
			// full path name is used.
			ObjectsDetail[] objectDetail = hbrh.getBeanObjectsDetail(viewValue, ViewCategory.ViewCode, userId, ObjectCategory.USER_GUID, "", OrganizationCategory.NONE, "");
			if(objectDetail!=null && objectDetail.length>0){
				all_path_name = objectDetail[0].getAll_path_name();
			}
			//当前部门之最顶级科目(不含不固定科目)
			if(limitType.equals(RelDepartment.CURR_TOP_LEVEL_DEPT)){
				temp = currTopLevelDept(all_path_name,appCode,viewValue,roleValue);
				if(temp.size() > 0){
					ptlist.addAll(temp);
				}
			}
			//当前部门的(不含不固定科目)顶级的下一级部门
			if(limitType.equals(RelDepartment.CURR_TOP_LEVEL_NEXT_DEPT)){
				temp = currTopLevelNextDept(all_path_name,appCode,viewValue,roleValue);
				if(temp.size()>0){
					ptlist.addAll(temp);
				}
			}
			//当前部门的上一级部门
			if(limitType.equals(RelDepartment.CURR_PARENT_DEPT)){
				temp = currParentDept(all_path_name,appCode,viewValue,roleValue);
				// The fixed-depth and parent strategies return null when no user is found, hence
				// the null checks here instead of size checks.
				if(temp != null){
					ptlist.addAll(temp);
				}
			}
			//组装树形结构的一级部门
			if(limitType.equals(RelDepartment.FIRST_LEVEL_DEPT)){
				temp = firstLevelDept(all_path_name,appCode,viewValue,roleValue);
				if(temp != null){
					ptlist.addAll(temp);
				}
			}
			//组装树形结构的二级部门
			if(limitType.equals(RelDepartment.SECOND_LEVEL_DEPT)){
				temp = secondLevelDept(all_path_name,appCode,viewValue,roleValue);
				if(temp != null){
					ptlist.addAll(temp);
				}
			}
			//组装树形结构的三级部门
			if(limitType.equals(RelDepartment.THIRD_LEVEL_DEPT)){
				temp = thirdLevelDept(all_path_name,appCode,viewValue,roleValue);
				if(temp != null){
					ptlist.addAll(temp);
				}
			}
			//组装树形结构的四级部门
			if(limitType.equals(RelDepartment.FOURTH_LEVEL_DEPT)){
				temp = fourthLevelDept(all_path_name,appCode,viewValue,roleValue);
				if(temp != null){
					ptlist.addAll(temp);
				}
			}
			
		} catch (IOguReaderGetObjectsDetailCupaaFaultArgsFaultFaultMessage e) {
			// Failures are printed and swallowed, and the caller still gets whatever had been
			// collected, possibly an empty list.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ptlist;		
	}
	
	/**
	 * 当前部门之最顶级科目(不含不固定科目)
	 * @param all_path_name 部门全路径
	 * @param appCode
	 * @param viewValue
	 * @param roleValue
	 * @throws Exception 
	 */
	private List<Participant> currTopLevelDept(String all_path_name,String appCode,String viewValue,String roleValue) throws Exception{
		List<Participant> ptlist = new ArrayList<Participant>();
		
		HGAppDeptDao appDeptDao = new HGAppDeptDao();
		HGAppDept appDept = new HGAppDept();
		appDept.setAppCode(appCode);
		appDept.setViewCode(viewValue);
		// Configured department rows are filtered by both application and view.
		List<HGAppDept> list = appDeptDao.queryList(appDept);
		if(list.size()>0){
			for(int l=0;l<list.size();l++){
				HGAppDept hd = list.get(l);
				String deptPath = hd.getDeptPath();
				//all_path_name 是否包含配置的顶级部门
				if(all_path_name.contains(deptPath)){
					List<Participant> lis = getUserInOrg(deptPath,viewValue,appCode,roleValue);
					if(lis != null && lis.size()>0){
						ptlist.addAll(lis);					
					}
				}
			}
			return ptlist;  
		}else{
			// With no configured rows the path is cut to three segments, e.g. "A\B\C\D" becomes
			// "A\B\C".
			ptlist.addAll(thirdLevelDept(all_path_name,appCode,viewValue,roleValue));
		}	
		return ptlist;
	}
	
	/**
	 * 当前部门的(不含不固定科目)顶级的下一级部门
	 * @param all_path_name 部门全路径
	 * @param appCode
	 * @param viewValue
	 * @param roleValue
	 */
	private List<Participant> currTopLevelNextDept(String all_path_name,String appCode,String viewValue,String roleValue){
		List<Participant> ptlist = new ArrayList<Participant>();
		
		HGAppDeptDao appDeptDao = new HGAppDeptDao();
		HGAppDept appDept = new HGAppDept();
		appDept.setAppCode(appCode);
		// Unlike currTopLevelDept, the configured rows are filtered by application only, not by
		// view.
		List<HGAppDept> list = appDeptDao.queryList(appDept);
		if(list.size()>0){
			for(int l=0;l<list.size();l++){
				HGAppDept hd = list.get(l);
				String deptPath = hd.getDeptPath();
				//all_path_name 是否包含配置的顶级部门
				if(all_path_name.contains(deptPath)){
					//去掉顶级部门前缀，取剩余路径的第一段拼到顶级部门之后
					String restPath = all_path_name.replaceAll(deptPath.replaceAll("\\\\","\\\\\\\\")+"\\\\", "");
					int sep = restPath.indexOf("\\");
					// Keeps only the first remaining segment: "C\D" gives "A\B\C"; if the user
					// sits exactly at deptPath the configured path itself is used.
					String top_next_level_path = all_path_name.equals(deptPath) ? deptPath : deptPath + "\\"+ (sep < 0 ? restPath : restPath.substring(0,sep));
					List<Participant> lis =getUserInOrg(top_next_level_path,viewValue,appCode,roleValue);
					if(lis != null && lis.size()>0){
						ptlist.addAll(lis);					
					}
				}
			}
			return ptlist;  
		}else{
			// With no configured rows the path is cut to four segments instead.
			ptlist.addAll(fourthLevelDept(all_path_name,appCode,viewValue,roleValue));
		}	
		return ptlist;
	}
	
	/**
	 * 当前部门的上一级部门
	 * @param all_path_name 部门全路径
	 * @param appCode
	 * @param viewValue
	 * @param roleValue
	 */
	private List<Participant> currParentDept(String all_path_name,String appCode,String viewValue,String roleValue){
		// Cutting at one less than the segment count drops the last segment: "A\B\C" splits into 3
		// parts and becomes "A\B".
		String[] levels = all_path_name.split("\\\\");
		String real_path = getRealPathName(all_path_name,levels.length-1);
			
		return getUserInOrg(real_path,viewValue,appCode,roleValue);
	}
	
	/**
	 * 组装树形结构的一级部门
	 * @param all_path_name 部门全路径
	 * @param appCode
	 * @param viewValue
	 * @param roleValue
	 */
	private List<Participant> firstLevelDept(String all_path_name,String appCode,String viewValue,String roleValue){
		// Level 1 keeps only the first segment, so "A\B\C" becomes "A"; a path without enough
		// segments gives null.
		String real_path = getRealPathName(all_path_name,RelDepartment.FIRSTLEVEL);
		return getUserInOrg(real_path,viewValue,appCode,roleValue);
	}
	
	/**
	 * 组装树形结构的二级部门
	 * @param all_path_name 部门全路径
	 * @param appCode
	 * @param viewValue
	 * @param roleValue
	 */
	private List<Participant> secondLevelDept(String all_path_name,String appCode,String viewValue,String roleValue){
		String real_path = getRealPathName(all_path_name,RelDepartment.SECONDLEVEL);
		return getUserInOrg(real_path,viewValue,appCode,roleValue);
	}

	/**
	 * 组装树形结构的三级部门
	 * @param all_path_name 部门全路径
	 * @param appCode
	 * @param viewValue
	 * @param roleValue
	 */
	private List<Participant> thirdLevelDept(String all_path_name,String appCode,String viewValue,String roleValue){
		String real_path = getRealPathName(all_path_name,RelDepartment.THIRDLEVEL);
		return getUserInOrg(real_path,viewValue,appCode,roleValue);
	}
	
	/**
	 * 组装树形结构的四级部门
	 * @param all_path_name 部门全路径
	 * @param appCode
	 * @param viewValue
	 * @param roleValue
	 */
	private List<Participant> fourthLevelDept(String all_path_name,String appCode,String viewValue,String roleValue){
		String real_path = getRealPathName(all_path_name,RelDepartment.FOURTHLEVEL);
		return getUserInOrg(real_path,viewValue,appCode,roleValue);
	}
	
	/**
	 * Runs a "getUserInOrg" query that lists users only directly under the root organization
	 * (depth 1), with the root given by full path name, instead of the role query used by the
	 * four-argument overload.
	 */
	private List<Participant> getUserInOrg(String deptPath, String viewValue,
			String appValue, String roleValue,String variable) {
		IListQuery query = ListQueryUtil.getQuery(QueryKey.userQuery);
		Map<String, Object> queryConditions = new HashMap<String,Object>(10,1);
		queryConditions.put("queryType", "getUserInOrg");//获取某个组织的当前用户
		queryConditions.put("viewValue", viewValue);
		AccreditCategory viewCategory = AccreditCategory.Code;
		queryConditions.put("viewCategory", viewCategory);
		queryConditions.put("roleValue", roleValue);
		AccreditCategory roleCategory = AccreditCategory.Guid;
		queryConditions.put("roleCategory", roleCategory);
		queryConditions.put("listObjectCategory", ListObjectCategories.Users);
		queryConditions.put("objectStatusCategory", ObjectStatusCategories.None);
		queryConditions.put("depth", 1);
		queryConditions.put("rootOrgValue", deptPath);
		queryConditions.put("rootOrgCategory", BpmQueryCategory.HGOrganizationCategory.OrgAllPathName);
		queryConditions.put("extAttrs", "");
		ObjectNode on = query.loadDatas(null, queryConditions);
        List<Participant> temp = convert(on);
		// An empty result is turned into null, so callers must check for null rather than for
		// size.
		if(null != temp && temp.size()!=0){
			return temp;
		}
		return null;
	}
	
	private List<Participant> getUserInOrg(String deptPath, String viewValue,
			String appValue, String roleValue) {
		IListQuery query = ListQueryUtil.getQuery(QueryKey.userQuery);
		Map<String, Object> queryConditions = new HashMap<String,Object>(10,1);
		queryConditions.put("queryType", "getUserInRole");
		queryConditions.put("viewValue", viewValue);
		AccreditCategory viewCategory = AccreditCategory.Code;
		queryConditions.put("viewCategory", viewCategory);
		queryConditions.put("roleValue", roleValue);
		AccreditCategory roleCategory = AccreditCategory.Guid;
		queryConditions.put("roleCategory", roleCategory);
		queryConditions.put("appValue", appValue);
		AccreditCategory appCategory = AccreditCategory.Code;
		queryConditions.put("appCategory", appCategory);
		// The organization is matched by full path name, so a cut path must equal an
		// organization's complete path exactly.
		queryConditions.put("orgValue", deptPath);
		queryConditions.put("orgCategory", BpmQueryCategory.HGOrganizationCategory.OrgAllPathName);
		queryConditions.put("extAttrs", "");
		ObjectNode on = query.loadDatas(null, queryConditions);
        List<Participant> temp = convert(on);
		// As with the other overload, no matching users gives null, not an empty list.
		if(null != temp && temp.size()!=0){
			return temp;
		}
		return null;
	}
	
    private List<Participant> convert(ObjectNode result) {
        // A null result or a missing "content" gives an empty list, which getUserInOrg then turns
        // into null.
        if (result == null || result.get("content") == null) {
            return new ArrayList<Participant>(0);
        }
        JsonNode jn = result.get("content");
        if (jn instanceof ArrayNode) {
            ArrayNode arrays = (ArrayNode) jn;
            int size = arrays.size();
            List<Participant> list = new ArrayList<Participant>(size);
			for (int i = 0; i < size; i++) {
				// Non-object elements are skipped; each kept element supplies "pk", "name" and
				// "code" as text.
				if (arrays.get(i) instanceof ObjectNode) {
            		ObjectNode node = (ObjectNode) arrays.get(i);
            		Participant participant = new Participant();
					participant.setId(node.get("pk").asText());
					participant.setName(node.get("name").asText());
					participant.setCode(node.get("code").asText());
					list.add(participant);
				}
        	}
            return list;
        }
        return new ArrayList<Participant>(0);

    }
    
    //截取全路径到第level个分隔符之前，层级不足时返回null
    private String getRealPathName(String all_path_name,int level){
		// levels.length is the segment count; a cut at level needs more segments than level,
		// otherwise null is returned.
		String[] levels = all_path_name.split("\\\\");
		Pattern slashes = Pattern.compile("\\\\");
		Matcher slashMatcher = slashes.matcher(all_path_name);
		int slashCount =0;
		if(level<levels.length){
			// Stops on the level-th backslash, e.g. "A\B\C" with level 2 stops at the second
			// separator.
			while(slashMatcher.find()){
				slashCount ++;
				if(slashCount ==level){
					break;
				}
			}
			// Everything before that separator is returned, "A\B" in the example; with level 3 the
			// same path gives null.
			return all_path_name.substring(0,slashMatcher.start());
		}else{
			return null;
		}
	}

}
