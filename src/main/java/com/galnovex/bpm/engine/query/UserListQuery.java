/*
 * Builds paged JSON lists of customs users from two SDK readers: the authorization reader for role
 * membership and the organisation/group reader for group membership and identity records.
 * loadDatas merges stored query values into the call's conditions and selects a query type, which
 * defaults to getUserInOrg and is matched case-insensitively. getUserInOrg is handed entirely to a
 * new OrgListQuery; the other types fetch an array, drop incomplete or non-matching entries,
 * record the total before paging, and convert the page. getNeedDatas maps each of the three user
 * entity types to node fields.
 */
package com.galnovex.bpm.engine.query;

import cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.entity.UserIdentityInfos;
import cn.gov.customs.casp.sdk.h4a.entity.UsersInGroups;
import cn.gov.customs.casp.sdk.h4a.entity.UsersInRoles;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.DelegationCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.GroupCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory;
import cn.gov.customs.casp.sdk.h4a.passport.IAccreditBeanReader;
import cn.gov.customs.casp.sdk.h4a.passport.IOguBeanReader;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.helper.HGAccreditBeanReaderHelper;
import com.galnovex.bpm.helper.HGOguBeanReaderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 海关的用户List查询
 */
public class UserListQuery extends HaiGuanListQuery {

	/** 海关的查询授权的用户Bean读取器*/
	protected IAccreditBeanReader reader;
	/** 海关的读取组配置用户Bean读取器*/
	protected IOguBeanReader oguReader;

	/**
	 * Both readers are created per instance; getUserInRole uses reader, while getUserInGroup and
	 * getUserIdentityInfos use oguReader.
	 */
	public UserListQuery() {
		reader = new HGAccreditBeanReaderHelper();
		oguReader = new HGOguBeanReaderHelper();
	}

	/**
	 * 加载pk需要的数据
	 *
	 * @param pk
	 * @param queryConditions
	 * @return
	 */
	@Override
	@SuppressWarnings("all")
	public ObjectNode loadData(String pk, Map<String, Object> queryConditions) {
		ObjectNode result = getMapper().createObjectNode();
		// A blank pk returns an empty object with no totalCount or content keys.
		if(isBlank(pk)){
			return result;
		}
		if(queryConditions == null){
			queryConditions = new HashMap<>(2, 1);
		}
		// The pk becomes the user value, which the role and group branches use as a filter list
		// and getUserIdentityInfos uses as its lookup value.
		queryConditions.put("userValue", pk);
		return loadDatas(null, queryConditions);
	}

	/**
	 * 加载需要的数据
	 *
	 * @param start
	 * @param count
	 * @param searchText
	 * @param queryConditions
	 * @return
	 */
	@Override
	@SuppressWarnings("all")
	public ObjectNode loadDatas(int start, int count, String searchText, Map<String, Object> queryConditions) {
		ObjectNode result = getMapper().createObjectNode();
		// Stored values overwrite same-named keys in the caller's map. With no map, the stored map
		// itself is used directly.
		if (queryConditions != null) {
			if (queryParams != null && queryParams.size() > 0) {
				queryConditions.putAll(queryParams);
			}
		} else {
			queryConditions = queryParams;
		}
        String queryType = getQueryConditionValue(queryConditions, "queryType");
        if(isBlank(queryType)) queryType = "getUserInOrg";
		if("getUserInOrg".equalsIgnoreCase(queryType)){
			OrgListQuery orgQuery = new OrgListQuery();
			// The OrgListQuery result is returned as is, so the totalCount and content defaults at
			// the end of this method are not applied to it.
			return orgQuery.loadDatas(start, count, searchText, queryConditions);
		}else if("getUserInRole".equalsIgnoreCase(queryType)){
			String userValue = getQueryConditionValue(queryConditions, "userValue");
			// userValue may name several user guids; entries are kept only when
			// listNotContainsValue finds their lower-cased guid among them.
			List<String> userTemp = getStringList(userValue);

            UsersInRoles[] uirs = getUserInRole(queryConditions);
			int len = uirs != null ? uirs.length : 0;
			if (len > 0) {
				List<UsersInRoles> list = new ArrayList<UsersInRoles>(Arrays.asList(uirs));
				int size = list.size();
				// Removing from the end keeps the indexes of unvisited entries stable.
				for(int i = size - 1; i >= 0; i--){
					UsersInRoles ur = list.get(i);
					if(list.get(i) == null || isBlank(ur.getUser_guid())){
						list.remove(i);
					}else if(listNotContainsValue(userTemp, ur.getUser_guid().toLowerCase())){
						list.remove(i);
					}else if (!filter(ur, new String[] { "getDisplay_name" }, searchText)) {
						list.remove(i);
					}
				}
				// 过滤后的总数
				int totalCount = list.size();
				// The total counts all filtered matches before paging trims the list to the
				// current page.
				result.put("totalCount", totalCount);

				// 设置当前页
				list = getPageData(list, start, count);
				// 转换成ObjectNode
				result = changeListToObjectNode(list, result, queryConditions);
			}
		}else if("getUserInGroup".equalsIgnoreCase(queryType)){
			String userValue = getQueryConditionValue(queryConditions, "userValue");
			List<String> userTemp = getStringList(userValue);
            UsersInGroups[] uigs = getUserInGroup(queryConditions);
			int len = uigs != null ? uigs.length : 0;
			if (len > 0) {
				List<UsersInGroups> list = new ArrayList<UsersInGroups>(Arrays.asList(uigs));
				int size = list.size();
				for(int i = size - 1; i >= 0; i--){
					UsersInGroups ug = list.get(i);
					if(list.get(i) == null || isBlank(ug.getUser_guid())){
						list.remove(i);
					}else if(listNotContainsValue(userTemp, ug.getUser_guid().toLowerCase())){
						list.remove(i);
					}else if (!filter(ug, new String[] { "getDisplay_name" }, searchText)) {
						list.remove(i);
					}
				}
				// 过滤后的总数
				int totalCount = list.size();
				result.put("totalCount", totalCount);

				// 设置当前页
				list = getPageData(list, start, count);
				// 转换成ObjectNode
				result = changeListToObjectNode(list, result, queryConditions);
			}
		}else if("getUserIdentityInfos".equalsIgnoreCase(queryType)){
			// This call may return null after a reader error; len then becomes 0 and the defaults
			// below fill the result.
			UserIdentityInfos[] infos = getUserIdentityInfos(queryConditions);
			int len = infos != null ? infos.length : 0;
			if (len > 0) {

				List<UserIdentityInfos> list = new ArrayList<UserIdentityInfos>(Arrays.asList(infos));
				int size = list.size();
				// Identity records are filtered only for missing user guids; searchText is not
				// applied to them.
				for(int i = size - 1; i >= 0; i--){
					UserIdentityInfos info = list.get(i);
					if(info == null || isBlank(info.getUser_guid())){
						list.remove(i);
					}
				}
				// 过滤后的总数
				int totalCount = list.size();
				result.put("totalCount", totalCount);

				// 设置当前页
				list = getPageData(list, start, count);
				// 转换成ObjectNode
				result = changeListToObjectNode(list, result, queryConditions);
			}
		}
		// These defaults make totalCount and content present for every branch except the
		// OrgListQuery one.
		if(result.get("totalCount") == null){
			result.put("totalCount", 0);
		}
		if(result.get("content") == null){
			result.put("content", getMapper().createArrayNode());
		}
		return result;
	}

	/** ********************************获取角色中的用户**************************************** */
	/**
	 * 2.根据组织和应用及视图以及角色获取用户
	 * 
	 * @param queryConditions
	 * @return
	 */
	protected UsersInRoles[] getUserInRole(Map<String, Object> queryConditions) {
		UsersInRoles[] uirs = null;
		// getBeanUsersInRoles--它所在的组织值，可以为空
		String orgValue = getQueryConditionValue(queryConditions, "orgValue");
		// Each category follows the value-based defaults, unless a category is stored under its
		// key.
		OrganizationCategory orgCategory = getAccreditOrgCategory(orgValue, queryConditions, "orgCategory");
		// getBeanUsersInRoles--授权应用值，可以为空
		String appValue = getQueryConditionValue(queryConditions, "appValue");
		AccreditCategory appCategory = getAccreditCategory(appValue, queryConditions, "appCategory");
		// getBeanUsersInRoles--授权视图值，可以为空
		String viewValue = getQueryConditionValue(queryConditions, "viewValue");
		AccreditCategory viewCategory = getAccreditCategory(viewValue, queryConditions, "viewCategory");

		// getBeanUsersInRoles--授权角色值，可以为空
		String roleValue = getQueryConditionValue(queryConditions, "roleValue");
		AccreditCategory roleCategory = getAccreditCategory(roleValue, queryConditions, "roleCategory");

		// getBeanUsersInRoles--委托授权类型，可以为空
		DelegationCategories dc = getDelegationCategories(queryConditions, "delegationCategories");
		// getBeanUsersInRoles--扩展属性
		String extAttrs = getQueryConditionValue(queryConditions, "extAttrs");

		// Failures are logged with their message and yield an empty array instead of an exception.
		try {
			uirs = reader.getBeanUsersInRoles(orgValue, orgCategory, appValue, appCategory,
					viewValue, viewCategory, roleValue, roleCategory, dc, extAttrs);
		} catch (Exception e) {
			logError(e.getMessage(), e);
		}
		if (uirs == null) {
			uirs = new UsersInRoles[0];
		}
		return uirs;
	}

	/**
	 * 3.通过视图和组织或用户组获取组配置中用户
	 * 
	 * @param queryConditions
	 * @return
	 */
	protected UsersInGroups[] getUserInGroup(Map<String, Object> queryConditions) {
		UsersInGroups[] uigs = null;
		// getBeanUsersInGroups--应用视图值，可以为空
		String viewValue = getQueryConditionValue(queryConditions, "viewValue");
		ViewCategory viewCategory = getViewCategory(viewValue, queryConditions, "viewCategory");

		// getBeanUsersInGroups--用户组配置值，为空则用orgValue代替
		String groupValue = getQueryConditionValue(queryConditions, "userGroupValue");
		// When no user group value is set, the organisation value is used as the group to read.
		if (isBlank(groupValue)) {
			groupValue = getQueryConditionValue(queryConditions, "orgValue");
		}
		GroupCategory groupCategory = getGroupCategory(groupValue, queryConditions, "groupCategory");
		// getBeanUsersInGroups--用户等级
		String userRank = getUserRank(queryConditions, "userRank");
		// getBeanUsersInGroups--对象状态
		ObjectStatusCategories osc = getObjectStatusCategories(queryConditions, "objectStatusCategory");
		// getBeanUsersInGroups--扩展属性
		String extAttrs = getQueryConditionValue(queryConditions, "extAttrs");
		try {
			uigs = oguReader.getBeanUsersInGroups(
					viewValue, viewCategory, groupValue, groupCategory,
					userRank, osc, extAttrs);
		} catch (Exception e) {
			logError(e.getMessage(), e);
		}
		if (uigs == null) {
			uigs = new UsersInGroups[0];
		}
		return uigs;
	}

	/**
	 * 4.根据用户值获取用户所有身份，出错时返回null
	 * 
	 * @param queryConditions
	 * @return
	 */
	protected UserIdentityInfos[] getUserIdentityInfos(Map<String, Object> queryConditions) {
		UserIdentityInfos[] infos = null;
        String userValue = getQueryConditionValue(queryConditions, "userValue");
        // getUserCategory2 is used here because the organisation/group reader takes the ogu.ws
        // UserCategory type.
        UserCategory userCategory = getUserCategory2(userValue, queryConditions, "userCategory");
		try {
			// Unlike the other fetchers, this one leaves a null result as null after a failure.
			infos = oguReader.getBeanUserIdentityInfos(userValue, userCategory);
		} catch (Exception e) {
            logError(e.getMessage(), e);
		}
        return infos;
	}

	/** ******************************** 公用的**************************************** */
	/**
	 * 获取AccreditCategory
	 *
	 * @param value
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	@Override
	protected AccreditCategory getAccreditCategory(String value, Map<String, Object> queryConditions, String key) {
		// The category defaults to Code, or None for a blank value. An Integer is used as an
		// ordinal of the SDK enum when it is in range, and an HGAccreditCategory is mapped
		// directly.
		AccreditCategory category = cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory.Code;
		if(isBlank(value)){
			category = cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory.None;
		}
		Object obj = getQueryCondition(queryConditions, key);
		if (obj instanceof Integer) {
			int index = (Integer) obj;
			if (index < AccreditCategory.values().length) {
				category = AccreditCategory.values()[index];
			}
		} else if (obj instanceof BpmQueryCategory.HGAccreditCategory) {
			category = getAccreditCategory((BpmQueryCategory.HGAccreditCategory) obj);
		}else if(obj != null && BpmQueryCategory.HGAccreditCategory.Guid.toString().equals(obj.toString())){
			category = getAccreditCategory(BpmQueryCategory.HGAccreditCategory.Guid);
		}
		return category;
	}
	/**
	 * 获得需要的数据，某些类可重写
	 *
	 * @param t
	 * @param node
	 * @return
	 */
	@Override
	protected <T> ObjectNode getNeedDatas(T t, ObjectNode node) {
		if (node == null) {
			node = getMapper().createObjectNode();
		}
		if(t instanceof UsersInRoles) {//usersInRoles
			UsersInRoles vo = (UsersInRoles) t;
			node.put("pk", vo.getUser_guid()); //存储是pk
			// For role members, code comes from original_sort; group members use person_id
			// instead.
			node.put("code", vo.getOriginal_sort());
			node.put("name", vo.getDisplay_name());
			node.put("id",vo.getUser_guid()); //存储是pk
			node.put("pId", vo.getParent_guid());//父节点id
			node.put("viewValue", vo.getView_guid());
			node.put("nodeType", "user");
		}else if(t instanceof UsersInGroups) {//usersInGroups
			UsersInGroups vo = (UsersInGroups) t;
			node.put("pk", vo.getUser_guid()); //存储是pk
			node.put("code", vo.getPerson_id());
			node.put("name", vo.getDisplay_name());
			node.put("id",vo.getUser_guid()); //存储是pk
			node.put("pId", vo.getParent_guid());//父节点id
			node.put("viewValue", vo.getView_guid());
			node.put("nodeType", "user");
		}else if(t instanceof UserIdentityInfos) {//userIdentityInfos
			UserIdentityInfos vo = (UserIdentityInfos) t;
			node.put("pk", vo.getUser_guid()); //存储是pk
			node.put("name", vo.getDisplay_name());
			node.put("id",vo.getUser_guid()); //存储是pk
			node.put("nodeType", "user");
		}
		return node;
	}
}
