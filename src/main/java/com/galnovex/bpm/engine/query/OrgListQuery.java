/*
 * Builds JSON list results of organization-directory entries, either top-level departments or the
 * children of an organization, read through an IOguBeanReader. Fluent setters store parameters in
 * the inherited queryParams map. loadData and loadDatas merge those parameters with per-call
 * conditions and choose the "root" or children path from the "queryPart" value. They then fetch
 * entries, drop any outside the allowed GUID lists or not matching the search text, and page the
 * rest. Each entry is turned into an ObjectNode through getNeedDatas and addOrgPropertiesToNode.
 * Fetching children also writes each returned Users entry into the BPM user table: missing users
 * are inserted and changed ones updated, in batches of at most 1000.
 */
package com.galnovex.bpm.engine.query;

import cn.gov.customs.casp.sdk.h4a.entity.OrganizationChildren;
import cn.gov.customs.casp.sdk.h4a.entity.RootDepartment;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ListObjectCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.passport.IOguBeanReader;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.entity.UserEntity;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.helper.HGOguBeanReaderHelper;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrgListQuery extends HaiGuanListQuery {

	/**
	 * 组织机构数据读取器
	 */
	protected IOguBeanReader reader = new HGOguBeanReaderHelper();

	/**
	 * Looks up entries tied to the single key pk. A blank pk returns an empty node with no
	 * totalCount or content keys. Stored queryParams are copied over the caller's map, so a stored
	 * value wins on a shared key and the caller's map is changed.
	 */
	public ObjectNode loadData(String pk, Map<String, Object> queryConditions) {
		ObjectNode result = getMapper().createObjectNode();
		if(isBlank(pk)){
			return result;
		}
		if(queryConditions != null){
			if(queryParams != null && queryParams.size()>0){
				queryConditions.putAll(queryParams);
			}
		}else{
			// With no caller map, the stored queryParams map itself is used, so the key put below
			// stays in it for later calls.
			queryConditions = queryParams;
		}
		if(queryConditions == null){
			queryConditions = new HashMap<String, Object>(2, 1.0f);
		}
		String queryPart = getQueryConditionValue(queryConditions, "queryPart");
		if(isBlank(queryPart)){
			queryPart = "children" ;//默认查询子级
		}
		//rootDepartment
		if("root".equalsIgnoreCase(queryPart)){
			queryConditions.put("rootOrgValue", pk);
		}
		//orgChildren
		else{
			queryConditions.put("orgValue", pk);
		}
		return loadDatas(null, queryConditions);
	}
	
	/**
	 * Returns a node holding totalCount (matches after filtering, before paging) and content. Both
	 * keys are present on return even when nothing is found, as 0 and an empty array.
	 */
	public ObjectNode loadDatas(int start, int count, String searchText,
			Map<String, Object> queryConditions) {
		ObjectNode result = getMapper().createObjectNode();
		if(queryConditions != null){
			if(queryParams != null && queryParams.size()>0){
				queryConditions.putAll(queryParams);
			}
		}else{
			queryConditions = queryParams;
		}
		String queryPart = getQueryConditionValue(queryConditions, "queryPart");
		if(isBlank(queryPart)){
			queryPart = "children" ;//默认查询子级
		}
		//rootDepartment
		boolean isQueryRoot = "root".equalsIgnoreCase(queryPart);
		//root
		if(isQueryRoot){
			String rootOrgValue = getQueryConditionValue(queryConditions, "rootOrgValue");
			List<String> rootOrgTemp = getStringList(rootOrgValue);//用来过滤机构和单位guid的
			RootDepartment[] roots = getRootDepartment(queryConditions);
			// getRootDepartment already turns null into an empty array; this guard also covers
			// overrides that return null.
			int len = roots != null ? roots.length : 0;
			if(len > 0){
				List<RootDepartment> list = new ArrayList<RootDepartment>(Arrays.asList(roots));
				//过滤
				int size = list.size();
				// Walks backwards so removing index i never shifts an entry still to be visited;
				// removing index 3 of 5 leaves indices 0 to 2 in place.
				for(int i=size-1; i>=0; i--){
					RootDepartment rd = list.get(i);
					if(rd == null || isBlank(rd.getOrg_guid())){
						list.remove(i);
					}
					else if(rootOrgTemp != null && rootOrgTemp.size()>0
							&& !rootOrgTemp.contains(rd.getOrg_guid().toLowerCase())){
						list.remove(i);
					}
					else if(!filter(rd, new String[]{"getDisplay_name"}, searchText)){
						list.remove(i);
					}
				}
				// Counted before getPageData, so with 25 matches and a page of 10 the client still
				// gets totalCount 25.
				int totalCount = list.size();
				result.put("totalCount", totalCount);
				list = getPageData(list, start, count);//分页
				result = changeListToObjectNode(list, result, queryConditions);
			}
		}
		//children, orgAndSubUser, orgAndUser
		else{
			// Each GUID list restricts only entries of its own objectclass. An entry of any other
			// class, such as Sideline, passes these checks and meets only the search-text filter.
			// An entry of a restricted class with a blank GUID is removed.
			String orgValue = getQueryConditionValue(queryConditions, "orgValue");
			List<String> orgTemp = getStringList(orgValue);//用来过滤机构和单位guid的
			String groupValue = getQueryConditionValue(queryConditions, "userGroupValue");
			List<String> groupTemp = getStringList(groupValue);//用来过滤用户组guid的
			//用来过滤用户guid的
			String userValue = getQueryConditionValue(queryConditions, "userValue");
			List<String> userTemp = getStringList(userValue);
			OrganizationChildren[] ocs = getOrganizationChildren(queryConditions);
			int len = ocs != null ? ocs.length : 0;
			if(len > 0){
				List<OrganizationChildren> list = new ArrayList<OrganizationChildren>(Arrays.asList(ocs));
				int size = list.size();
				//移除不在指定范围内的机构、用户组、用户以及与搜索文本不匹配的对象
				for(int i=size-1; i>=0; i--){
					OrganizationChildren oc = list.get(i);
					if(oc == null){
						list.remove(i);
					}
					else if(orgTemp != null && orgTemp.size()>0
							&& BpmQueryCategory.HGListObjectCategory.Organizations.name().equalsIgnoreCase(oc.getObjectclass())
							&& (isBlank(oc.getOrg_guid()) || !orgTemp.contains(oc.getOrg_guid().toLowerCase()))
						){
						list.remove(i);
					}
					else if(groupTemp != null && groupTemp.size()>0
							&& BpmQueryCategory.HGListObjectCategory.Groups.name().equalsIgnoreCase(oc.getObjectclass())
							&& (isBlank(oc.getGroup_guid()) || !groupTemp.contains(oc.getGroup_guid().toLowerCase()))
						){
						list.remove(i);
					}
					else if(userTemp != null && userTemp.size()>0
							&& BpmQueryCategory.HGListObjectCategory.Users.name().equalsIgnoreCase(oc.getObjectclass())
							&& (isBlank(oc.getUser_guid()) || !userTemp.contains(oc.getUser_guid().toLowerCase()))
						){
						list.remove(i);
					}
					else if(!filter(oc, new String[]{"getDisplay_name"}, searchText)){
						list.remove(i);
					}
				}
				int totalCount = list.size();
				result.put("totalCount", totalCount);
				list = getPageData(list, start, count);//分页
				int orgClass = getOrgClass(queryConditions, "orgClass");//机构属性
				if(queryConditions == null){
					queryConditions = new HashMap<String, Object>(2, 1.0f);
				}
				// Passes orgClass on to changeListToObjectNode under the NodeProperty_orgClass
				// key. The null check above is needed because both the caller map and queryParams
				// can be null.
				queryConditions.put("NodeProperty_orgClass", orgClass);
				result = changeListToObjectNode(list, result, queryConditions);
			}
		}
		// Fills the defaults when a branch found no entries and never reached
		// changeListToObjectNode.
		if(result.get("totalCount") == null){
			result.put("totalCount", 0);
		}
		if(result.get("content") == null){
			result.put("content", getMapper().createArrayNode());
		}
		return result;
	}

	// root
	/**
	 * 返回所有的顶级机构
	 * @param queryConditions
	 * @return
	 */
	protected RootDepartment[] getRootDepartment(Map<String, Object> queryConditions){
		// Any reader exception is logged and becomes an empty array, so callers never receive
		// null.
		RootDepartment[] roots = null;
		String viewValue = getQueryConditionValue(queryConditions, "viewValue");
		ViewCategory viewCategory = getViewCategory(viewValue, queryConditions, "viewCategory");
		String extAttrs = getQueryConditionValue(queryConditions, "extAttrs");
		try {
			roots = reader.getBeanRootDepartment(viewValue, viewCategory, extAttrs);
		} catch (Exception e) {
			logger.error(e);
		}
		if(roots == null){
			roots = new RootDepartment[0];
		}
		return roots;
	}
	
	/**
	 * 视图guid，默认不传即为顶级视图，即确定视图下所有相关组织机构（同一组织机构可能出现在不同的视图下，应作为不同的数据，不合并）
	 * @param value
	 * @return
	 */
	public OrgListQuery rootDepartment_setViewValue(
			String value) {
		// Like every setter here, stores the value in queryParams through putQueryValue and
		// returns this for chaining.
		putQueryValue("viewValue", value);
		return this;
	}
	/**
	 * viewCategory 
	 * @param category
	 * @return
	 */
	public OrgListQuery rootDepartment_setViewCategory(
			BpmQueryCategory.HGAccreditCategory category) {
		// A null category is ignored and leaves any earlier viewCategory in place.
		if(category == null){
			return this;
		}
		putQueryValue("viewCategory", category);
		return this;
	}
	
	/**
	 * 自定义参数,返回相应的扩展属性
	 * @param value
	 * @return
	 */
	public OrgListQuery rootDepartment_setExtAttrs(String value){
		putQueryValue("extAttrs", value);
		return this;
	}
	
	/**
	 * orgChildren<br>
	 * 获取顶级机构的所有子级对象（组织机关、人员、用户组、身份）<br>
	 * @return
	 */
	protected OrganizationChildren[] getOrganizationChildren(Map<String, Object> queryConditions){
		// Reads every reader argument from queryConditions. rootOrgValue is the parent whose
		// children are fetched. After fetching, it removes the parent itself from the result and
		// writes the users it finds into the BPM user table before returning.
		OrganizationChildren[] ocs = null;
		String viewValue = getQueryConditionValue(queryConditions, "viewValue");
		ViewCategory viewCategory = getViewCategory(viewValue, queryConditions, "viewCategory");
		String parentOrgValue = getQueryConditionValue(queryConditions, "rootOrgValue");
		OrganizationCategory orgCategory = getOrgCategory(parentOrgValue, queryConditions, "rootOrgCategory");
		ListObjectCategories listObjectCategories = getListObjectCategories(queryConditions, "listObjectCategory");
		ObjectStatusCategories osc = getObjectStatusCategories(queryConditions, "objectStatusCategory");
		int orgDepth = getOrgDepth(queryConditions, "depth");
		String orgRank = getOrgRank(queryConditions, "orgRank");
		String userRank = getUserRank(queryConditions, "userRank");
		String orgType = getOrgType(queryConditions, "orgType");
		int orgClass = getOrgClass(queryConditions, "orgClass");
		String extAttrs = getQueryConditionValue(queryConditions, "extAttrs");
		try {
			ocs = reader.getBeanOrganizationChildren(viewValue, viewCategory, parentOrgValue, orgCategory, listObjectCategories, osc, orgDepth, orgRank, userRank, orgType, orgClass, extAttrs);
		} catch (Exception e) {
			logger.error(e);
		}
		if(ocs == null){
			ocs = new OrganizationChildren[0];
		}
		//过滤掉与parentOrgValue一样的机构
		List<String> list = getStringList(parentOrgValue);
		if(list != null && list.size()>0){
			List<OrganizationChildren> children = new ArrayList<OrganizationChildren>(Arrays.asList(ocs));
			int size = children.size();
			for(int i=size-1; i>=0; i--){
				OrganizationChildren oc = children.get(i);
				if(oc == null){
					children.remove(i);
				}
				//Organizations
				else if(BpmQueryCategory.HGListObjectCategory.Organizations.name().equalsIgnoreCase(oc.getObjectclass())
						&& (isBlank(oc.getOrg_guid()) || list.contains(oc.getOrg_guid().toLowerCase()))
							){
					children.remove(i);
				}
			}
			ocs = children.toArray(new OrganizationChildren[0]);
		}
		/**并将身份查询到的用户信息插入到BPM用户表中*/
		/**优化：　并修改对应身份里扩展用户信息里面分别获取编号和名称并并与BPM用户表中的数据进行比对，若编号和名称最新则不对数据库表做修改
		否则，将编号和名称修改*/
		
		BpmEngineConfiguration engine = BpmServiceUtils.getBpmEngineConfiguration();
		String databaseType = engine.getDatabaseType();
		IUserService userService = engine.getUserService();
		List<UserEntity> addList = new ArrayList<UserEntity>();
		List<UserEntity> updateList = new ArrayList<UserEntity>();
		for(OrganizationChildren oc:ocs){
			if(BpmQueryCategory.HGListObjectCategory.Users.name().equalsIgnoreCase(oc.getObjectclass())){
				// A user found by user_guid is updated only if its code (original_sort) or name
				// (display_name) differs. A user not found is built from those same fields and
				// queued for insert.
				UserEntity user = userService.findUserById(oc.getUser_guid());
				if(user != null){
					if(!oc.getOriginal_sort().equals(user.getCode())||!oc.getDisplay_name().equals(user.getName())){
						user.setCode(oc.getOriginal_sort());
						user.setName(oc.getDisplay_name());
						updateList.add(user);
					}
				}else{
					user = new UserEntity();
					user.setId(oc.getUser_guid());
					user.setCode(oc.getOriginal_sort());
					user.setName(oc.getDisplay_name());
					addList.add(user);
				}
			}
		}
		//批量添加以及批量修改用户，超过1000条时分批处理
		try {
			if(addList.size() > 0){
				// Lists over 1000 are split first; 2500 users become batches of 1000, 1000 and
				// 500.
				if(addList.size()>1000){
					List<List<UserEntity>> temp = splitOptimizationList(addList, 1000);
					for (int i=0; i<temp.size();i++) {
						if(databaseType == "mssql"){
							userService.sqlserverBatchSaveUser(temp.get(i));
						}
						else if(databaseType == "oracle"){
							userService.oracleBatchSaveUser(temp.get(i));
						}
					}
				} else {
					if(databaseType == "mssql"){
						userService.sqlserverBatchSaveUser(addList);
					}
					else if(databaseType == "oracle"){
						userService.oracleBatchSaveUser(addList);
					}
				}
				
			}
			if(updateList.size() > 0){
				if(updateList.size()>1000){
					List<List<UserEntity>> temp = splitOptimizationList(updateList, 1000);
					for (int i=0; i<temp.size();i++) {
						if(databaseType == "mssql"){
							userService.sqlserverBatchUpdateUser(temp.get(i));
						}
						else if(databaseType == "oracle"){
							userService.oracleBatchUpdateUser(temp.get(i));
						}
					}
				} else {
					if(databaseType == "mssql"){
						userService.sqlserverBatchUpdateUser(updateList);
					}else if(databaseType == "oracle"){
						userService.oracleBatchUpdateUser(updateList);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return ocs;
	}
	
	/**
	 * 视图guid，默认不传即为顶级视图，即确定视图下所有相关组织机构（同一组织机构可能出现在不同的视图下，应作为不同的数据，不合并）
	 * @param value
	 * @return
	 */
	public OrgListQuery orgChildren_setViewValue(
			String value) {
		// The rootDepartment_ and orgChildren_ setters write the same viewValue, viewCategory and
		// extAttrs keys, so whichever is called last wins for both query paths.
		putQueryValue("viewValue", value);
		return this;
	}
	/**
	 * viewCategory 
	 * @param category
	 * @return
	 */
	public OrgListQuery orgChildren_setViewCategory(
			BpmQueryCategory.HGAccreditCategory category) {
		if(category == null){
			return this;
		}
		putQueryValue("viewCategory", category);
		return this;
	}
	
	/**
	 * 父级组织机构值<br>
	 * @param value
	 * @return
	 */
	public OrgListQuery orgChildren_setParentOrgValue(String value){
		// Stored as rootOrgValue, the same key loadData sets for the root path, so the two can
		// overwrite each other.
		putQueryValue("rootOrgValue", value);
		return this;
	}
	
	/**
	 * 父级机构类型<br>
	 * @param category
	 * @return
	 */
	public OrgListQuery orgChildren_setParentOrgCategory(BpmQueryCategory.HGOrganizationCategory category){
		if(category == null){
			return this;
		}
		putQueryValue("rootOrgCategory", category);
		return this;
	}
	
	/**
	 * 查询机构深度<br>
	 * 如果为0，则返回parentOrgValue机构下的组织机构、人员、身份、用户组;如果为1则仅返回parentOrgValue下的组织机构和人员;
	 * @param value
	 * @return
	 */
	public OrgListQuery orgChildren_setOrgDepth(int value){
		putQueryValue("depth", value);
		return this;
	}
	
	/**
	 * 级别。格式为 机构性质:行政级别:统计级别 <br>
	 * 各层级之间用:号分隔，某一层级置空用;分隔<br>
		例如：0:1;CHS<br>
	 * @param value
	 * @return
	 */
	public OrgListQuery orgChildren_setOrgRank(String value){
		putQueryValue("orgRank", value);
		return this;
	}
	
	/**
	 *  人员级别。格式为分类树code
	 * @param value
	 * @return
	 */
	public OrgListQuery orgChildren_setUserRank(String value){
		putQueryValue("userRank", value);
		return this;
	}
	
	/**
	 * 类型。 组织机构级别 <br>
		例如：1 表示查询所有单位;<br>
		gradebit:1表示查询所有关区<br>
	 * @param value
	 * @return
	 */
	public OrgListQuery orgChildren_setOrgType(String value){
		putQueryValue("orgType", value);
		return this;
	}
	
	/**
	 * 机构属性<br>
		例如1表示查询本系统机构<br>
	 * @param value
	 * @return
	 */
	public OrgListQuery orgChildren_setOrgClass(int value){
		// loadDatas also copies this value to NodeProperty_orgClass for the node conversion.
		putQueryValue("orgClass", value);
		return this;
	}
	
	/**
	 * 自定义参数,返回相应的扩展属性
	 * @param value
	 * @return
	 */
	public OrgListQuery orgChildren_setExtAttrs(String value){
		putQueryValue("extAttrs", value);
		return this;
	}
	
	@Override
	protected <T> ObjectNode changeObjectToObjectNode(T t,
			ObjectNode node, Map<String, Object> params) {
		// Runs the inherited conversion first, then adds the prefixed per-type properties, so
		// those properties can overwrite fields the base conversion set.
		node = super.changeObjectToObjectNode(t, node, params);
		node = addOrgPropertiesToNode(node, params);
		return node;
	}
	
	/**
	 * Maps one entry to the pk, code, name, id, pId, viewValue and nodeType fields. A root
	 * department gets its view GUID as pId, so roots hang under their view in a tree. For a child,
	 * pk and id come from the GUID matching its objectclass, while Sideline uses original_sort. An
	 * objectclass matching none of the four leaves pk, id and nodeType unset.
	 */
	protected <T> ObjectNode getNeedDatas(T t, ObjectNode node) {
		if(node == null){
			node = getMapper().createObjectNode();
		}
		//rootDepartment
		if(t instanceof RootDepartment){
			RootDepartment vo = (RootDepartment) t;
			node.put("pk", vo.getOrg_guid());
			node.put("code", vo.getOriginal_sort());
			node.put("name", vo.getDisplay_name());
			node.put("id", vo.getOrg_guid());//树时使用
			node.put("pId", vo.getView_guid());//树时使用
			node.put("viewValue", vo.getView_guid());//树时使用
			node.put("nodeType", "rootDepartment");//树时使用
		}
		//orgChildren
		else if(t instanceof OrganizationChildren){
			OrganizationChildren vo = (OrganizationChildren) t;
			if(BpmQueryCategory.HGListObjectCategory.Users.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("pk", vo.getUser_guid());
			}else if(BpmQueryCategory.HGListObjectCategory.Organizations.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("pk", vo.getOrg_guid());
			}else if(BpmQueryCategory.HGListObjectCategory.Sideline.name().equalsIgnoreCase(vo.getObjectclass())){
				//独立用户使用code(original_sort)作为pk(id)
				node.put("pk", vo.getOriginal_sort());
			}else if(BpmQueryCategory.HGListObjectCategory.Groups.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("pk", vo.getGroup_guid());
			}
			// code and name are set for every child class, including unmatched ones.
			node.put("code", vo.getOriginal_sort());
			node.put("name", vo.getDisplay_name());
			//树时使用
			if(BpmQueryCategory.HGListObjectCategory.Users.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("id", vo.getUser_guid());
			}else if(BpmQueryCategory.HGListObjectCategory.Organizations.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("id", vo.getOrg_guid());
			}else if(BpmQueryCategory.HGListObjectCategory.Sideline.name().equalsIgnoreCase(vo.getObjectclass())){
				//独立用户使用code(original_sort)作为pk(id)
				node.put("id", vo.getOriginal_sort());
			}else if(BpmQueryCategory.HGListObjectCategory.Groups.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("id", vo.getGroup_guid());
			}
			// Tree parent is the entry's parent_guid, which links children to the organization
			// they were listed under.
			node.put("pId", vo.getParent_guid());//树时使用
			node.put("viewValue", vo.getView_guid());//树时使用
			
			if(BpmQueryCategory.HGListObjectCategory.Users.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("nodeType", "user");//树时使用
			}else if(BpmQueryCategory.HGListObjectCategory.Organizations.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("pk", vo.getOrg_guid());
				node.put("nodeType", "organization");//树时使用
			}else if(BpmQueryCategory.HGListObjectCategory.Sideline.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("nodeType", "sideline");//树时使用
			}else if(BpmQueryCategory.HGListObjectCategory.Groups.name().equalsIgnoreCase(vo.getObjectclass())){
				node.put("nodeType", "group");//树时使用
			}
		}
		return node;
	}
	
	/**
	 * 按节点类型把带对应前缀的参数作为属性添加到节点中
	 * @param node
	 * @param params
	 * @return
	 */
	protected ObjectNode addOrgPropertiesToNode(ObjectNode node, Map<String, Object> params){
		// Copies each params entry whose key carries the prefix matching the node's nodeType, with
		// the prefix stripped and the value converted by Jackson valueToTree. For example,
		// "UserNodeProperty_icon" = "u.png" on a user node becomes "icon": "u.png". Nodes without
		// nodeType, and null or empty params, get nothing.
		if(node == null){
			node = getMapper().createObjectNode();
		}
		String nodeType = null;
		if(node.get("nodeType") != null){
			nodeType = node.get("nodeType").asText();
		}
		if(params != null && params.size()>0){
			if(nodeType != null){
				Iterator<String> keys = params.keySet().iterator();
				while(keys.hasNext()){
					String key = keys.next();
					if(isBlank(key)){
						continue;
					}
					if(key.startsWith("OrgNodeProperty_") 
							&& "organization".equalsIgnoreCase(nodeType)){
						// replace removes every occurrence of the prefix in the key, not only the
						// leading one. A resulting name such as "name" overwrites the existing
						// field.
						node.put(key.replace("OrgNodeProperty_", ""), getMapper().valueToTree(params.get(key)));
					}
					else if(key.startsWith("GroupNodeProperty_") 
							&& "group".equalsIgnoreCase(nodeType)){
						node.put(key.replace("GroupNodeProperty_", ""), getMapper().valueToTree(params.get(key)));
					}
					else if(key.startsWith("UserNodeProperty_") 
							&& "user".equalsIgnoreCase(nodeType)){
						node.put(key.replace("UserNodeProperty_", ""), getMapper().valueToTree(params.get(key)));
					}
					else if(key.startsWith("SidelineNodeProperty_") 
							&& "sideline".equalsIgnoreCase(nodeType)){
						node.put(key.replace("SidelineNodeProperty_", ""), getMapper().valueToTree(params.get(key)));
					}
				}
			}
		}
		return node;
	}
	
	/**
	 * list分组优化
	 * @param targe 目标数据
	 * @param size  每组大小
	 * @return
	 */
	private List<List<UserEntity>> splitOptimizationList(List<UserEntity> targe,
			int size) {
		// Splits targe into consecutive sublists of size elements, with the last one shorter. The
		// sublists hold the same UserEntity references, not copies.
		List<List<UserEntity>> listArr = new ArrayList<List<UserEntity>>();
		// 计算拆分后list数量
		int arrSize = targe.size() % size == 0 ? targe.size() / size : targe.size() / size + 1;
		for (int i = 0; i < arrSize; i++) {
			List<UserEntity> sub = new ArrayList<UserEntity>();
			// 把指定索引数据放入到list中
			for (int j = i * size; j <= size * (i + 1) - 1; j++) {
				// Skips indices past the end, which only occur in the last, partial sublist.
				if (j <= targe.size() - 1) {
					sub.add(targe.get(j));
				}
			}
			listArr.add(sub);
		}
		return listArr;
	}

}
