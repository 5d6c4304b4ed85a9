/*
 * Builds paged JSON lists of customs roles from the authorization SDK reader. The fluent setters
 * store values under the keys that getRoles and getRolesInUser read back. loadDatas merges those
 * stored values into the per-call conditions and picks a query type, which defaults to getRoles.
 * It then fetches an array, drops incomplete or non-matching entries, records the total before
 * paging, and converts the current page to nodes. getNeedDatas supplies the per-row fields (pk,
 * code, name, id, pId, viewAppValue, nodeType) for both Roles and RolesOfUser.
 */
package com.galnovex.bpm.engine.query;

import cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.UserCategory;
import cn.gov.customs.casp.sdk.h4a.entity.Roles;
import cn.gov.customs.casp.sdk.h4a.entity.RolesOfUser;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.DelegationCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.RoleCategories;
import cn.gov.customs.casp.sdk.h4a.passport.IAccreditBeanReader;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.helper.HGAccreditBeanReaderHelper;
import com.galnovex.bpm.helper.HGHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 海关的角色List查询
 */
public class RoleListQuery extends HaiGuanListQuery {

	/** 海关的查询授权角色在用户中Bean读取器 */
	protected IAccreditBeanReader reader;

	/**
	 * Each instance gets its own authorization reader, which both getRoles and getRolesInUser use.
	 */
	public RoleListQuery() {
        reader = new HGAccreditBeanReaderHelper();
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
		// A blank pk yields an empty object without totalCount or content keys, unlike the result
		// of loadDatas.
		if (isBlank(pk)) {
			return result;
		}
		if (queryConditions == null) {
			queryConditions = new HashMap<>(2, 1);
		}
		// The pk becomes the role value, so it narrows getRoles through reader.getBeanRoles; the
		// work is then handed to the two-argument loadDatas overload.
		queryConditions.put("roleValue", pk);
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
		// Stored query values overwrite same-named keys in the caller's map, because putAll
		// mutates that map. When no map is passed, the stored map itself becomes the working map,
		// so the NodeProperty_appValue put further down lands in it.
		if (queryConditions != null) {
			if (queryParams != null && queryParams.size() > 0) {
				queryConditions.putAll(queryParams);
			}
		} else {
			queryConditions = queryParams;
		}
		String queryType = getQueryConditionValue(queryConditions, "queryType");
		if (isBlank(queryType)) {
			queryType = "getRoles";
		}
		// The type match is case-sensitive here, so "getroles" falls through to neither branch and
		// yields an empty result.
		if ("getRoles".equals(queryType)) {
            String appValue = getQueryConditionValue(queryConditions, "appValue");
			Roles[] roles = getRoles(queryConditions);
			int len = roles != null ? roles.length : 0;
			if (len > 0) {
				List<Roles> list = new ArrayList<Roles>(Arrays.asList(roles));
				int size = list.size();
				// Walking from the end lets remove(i) run without shifting entries not yet
				// visited. For example, with size 3, removing index 2 leaves indexes 0 and 1 in
				// place.
				for (int i = size - 1; i >= 0; i--) {
					Roles r = list.get(i);
					// Entries without a role id or an app view id are dropped, since those ids
					// feed the pk, id and viewAppValue fields in getNeedDatas.
					if (r == null || isBlank(r.getRole_id()) || isBlank(r.getApp_ouview_id())) {
						list.remove(i);
					} else if (!filter(r, new String[] { "getCode_name", "getRole_name" }, searchText)) {
						list.remove(i);
					}
				}
				// 过滤后的总数
				int totalCount = list.size();
				// The total is taken before paging, so it counts every match. For example, 25
				// matches with count 10 give totalCount 25 but at most 10 rows in content.
				result.put("totalCount", totalCount);

				// 设置当前页
				list = getPageData(list, start, count);

				// 转换成ObjectNode
                queryConditions.put("NodeProperty_appValue", appValue);
				// The requested appValue travels to changeListToObjectNode under the
				// NodeProperty_appValue key, alongside the other conditions.
				result = changeListToObjectNode(list, result, queryConditions);
			}
		} else if ("getRolesInUser".equals(queryType)) {
            String appValue = getQueryConditionValue(queryConditions, "appValue");
            String viewAppValue = getQueryConditionValue(queryConditions, "viewAppValue");
            // viewAppValue may hold several app view ids; an empty or missing value disables the
            // view filter below.
            List<String> viewAppTemp = getStringList(viewAppValue);
			RolesOfUser[] rous = getRolesInUser(queryConditions);
			int len = rous != null ? rous.length : 0;
			if (len > 0) {
				List<RolesOfUser> list = new ArrayList<RolesOfUser>(Arrays.asList(rous));
				int size = list.size();
				for (int i = size - 1; i >= 0; i--) {
					RolesOfUser r = list.get(i);
					if (r == null || isBlank(r.getRole_id()) || isBlank(r.getApp_ouview_id())) {
						list.remove(i);
					} else if(viewAppTemp != null && viewAppTemp.size() > 0 && !viewAppTemp.contains(r.getApp_ouview_id().toLowerCase())){
						list.remove(i);
					}else if (!filter(r, new String[] { "getCode_name", "getRole_name" }, searchText)) {
						list.remove(i);
					}
				}

				// 过滤后的总数
				int totalCount = list.size();
				result.put("totalCount", totalCount);

				// 设置当前页
				list = getPageData(list, start, count);

                queryConditions.put("NodeProperty_appValue", appValue);
				result = changeListToObjectNode(list, result, queryConditions);
			}
		}
		// These defaults make totalCount and content always present, even when the fetch returned
		// nothing or queryType matched neither branch. In that case the result is totalCount 0
		// with an empty array.
		if (result.get("totalCount") == null) {
			result.put("totalCount", 0);
		}
		if (result.get("content") == null) {
			result.put("content", getMapper().createArrayNode());
		}
		return result;
	}

	/**
	 * 设置查询的类型<br/>
	 * 默认 getRoles：获取签发的在业务系统内的角色<br/>
	 * 可选 getRolesInUser：获取签发在用户内的所有角色
	 * @param value
	 * @return
	 */
	public RoleListQuery setQueryType(String value) {
		// This value is read back in loadDatas; a blank value makes the query fall back to
		// getRoles.
		putQueryValue("queryType", value);
		return this;
	}

	/** ********************************Roles及其相关属性**************************************** */
	/**
	 * 获取角色信息
	 *
	 * @param queryConditions
	 * @return
	 */
	protected Roles[] getRoles(Map<String, Object> queryConditions) {
		Roles[] roles = null;
		String roleValue = getQueryConditionValue(queryConditions, "roleValue");
		// Each category follows getAccreditCategory: None when its value is blank, otherwise Code,
		// unless a category was stored under the given key.
		AccreditCategory roleCategory = getAccreditCategory(roleValue, queryConditions, "roleCategory");
		String appValue = getQueryConditionValue(queryConditions, "appValue");
		AccreditCategory appCategory = getAccreditCategory(appValue, queryConditions, "appCategory");
		String viewValue = getQueryConditionValue(queryConditions, "viewValue");
		AccreditCategory viewCategory = getAccreditCategory(viewValue, queryConditions, "viewCategory");

		RoleCategories roleCate = getRoleCategories(queryConditions, "roleCategories");
		String extAttrs = getQueryConditionValue(queryConditions, "extAttrs");
		// A reader failure is only logged; the method then returns an empty array rather than
		// propagating the exception.
		try {
			roles = reader.getBeanRoles(roleValue, roleCategory, appValue, appCategory, viewValue, viewCategory,
					roleCate, extAttrs);
		} catch (Exception e) {
			logger.error(e);
		}
		if (roles == null) {
			roles = new Roles[0];
		}

		// 去掉配置中需要过滤的角色编码
		String filterRoles = HGHelper.getFilterRoleCodes();
		List<String> list = getStringList(filterRoles);
		if (list != null && list.size() > 0) {
			List<Roles> temp = new ArrayList<Roles>(Arrays.asList(roles));
			int size = temp.size();
			for (int i = size - 1; i >= 0; i--) {
				Roles role = temp.get(i);
				// Roles with a blank code are also dropped, but only when a filter list is
				// configured; with no list the array is returned untouched.
				if (role == null || isBlank(role.getCode_name())) {
					temp.remove(i);
				} else if (list.contains(role.getCode_name().toLowerCase())) {
					temp.remove(i);
				}
			}
			roles = temp.toArray(new Roles[0]);
		}

		return roles;
	}

	/**
	 * roles--角色值 roleValue
	 *
	 * @param values
	 * @return
	 */
	public RoleListQuery roles_setRoleValues(String values) {
		// This key is also the one loadData fills from its pk, so a later loadData call overrides
		// it.
		putQueryValue("roleValue", values);
		return this;
	}

	/**
	 * roles--roleValues的类型<br/>
	 * 默认通过Code获取<br/>
	 * 使用HGAccreditCategory类型
	 *
	 * @param category
	 * @return
	 */
	public RoleListQuery roles_setRoleValuesCategory(BpmQueryCategory.HGAccreditCategory category) {
		// A null category is ignored, so any previously stored category stays in effect.
		if (category == null) {
			return this;
		}
		putQueryValue("roleCategory", category);
		return this;
	}

	/**
	 * roles--应用值 appValue
	 *
	 * @param value
	 * @return
	 */
	public RoleListQuery roles_setAppValue(String value) {
		// The roles_ and rolesInUser_ setters share the appValue, appCategory, viewValue,
		// viewCategory, roleCategories and extAttrs keys. Setting one also sets the other.
		putQueryValue("appValue", value);
		return this;
	}

	/**
	 * roles--appValue的类型<br/>
	 * 默认通过Code获取<br/>
	 * 使用HGAccreditCategory类型
	 *
	 * @param category
	 * @return
	 */
	public RoleListQuery roles_setAppValueCategory(BpmQueryCategory.HGAccreditCategory category) {
		if (category == null) {
			return this;
		}
		putQueryValue("appCategory", category);
		return this;
	}

	/**
	 * roles--应用视图值 viewValue
	 *
	 * @param value
	 * @return
	 */
	public RoleListQuery roles_setViewValue(String value) {
		putQueryValue("viewValue", value);
		return this;
	}

	/**
	 * roles--viewValue的类型<br/>
	 * 默认通过Code获取<br/>
	 * 使用HGAccreditCategory类型
	 *
	 * @param category
	 * @return
	 */
	public RoleListQuery roles_setViewValueCategory(BpmQueryCategory.HGAccreditCategory category) {
		if (category == null) {
			return this;
		}
		putQueryValue("viewCategory", category);
		return this;
	}

	/**
	 * roles--角色类别枚举<br/>
	 * 使用HGRoleCategory类型
	 *
	 * @param category
	 * @return
	 */
	public RoleListQuery roles_setRoleCategory(BpmQueryCategory.HGRoleCategory category) {
		if (category == null) {
			return this;
		}
		// The HG enum is stored as is; getRoleCategories turns it into the SDK RoleCategories when
		// the query runs.
		putQueryValue("roleCategories", category);
		return this;
	}

	/**
	 * roles--扩展属性 extAttrs
	 *
	 * @param value
	 * @return
	 */
	public RoleListQuery roles_setExtAttrs(String value) {
		// extAttrs is passed through to the reader unchanged as a single string.
		putQueryValue("extAttrs", value);
		return this;
	}

	/** ********************************获取用户下的角色**************************************** */
	/**
	 * 获取用户下的角色
	 *
	 * @param queryConditions
	 * @return
	 */
	protected RolesOfUser[] getRolesInUser(Map<String, Object> queryConditions) {
		// Unlike getRoles, the configured filter role codes are not applied to roles found through
		// a user.
		RolesOfUser[] rous = null;
		String userValue = getQueryConditionValue(queryConditions, "userValue");
		UserCategory userCategory = getUserCategory(userValue, queryConditions, "userCategory");
		// The parent organisation is read from the same orgValue key that
		// rolesInUser_setParentOrgValue writes.
		String parentOrgValue = getQueryConditionValue(queryConditions, "orgValue");
		OrganizationCategory organizationCategory = getAccreditOrgCategory(parentOrgValue, queryConditions,
				"orgCategory");
		String appValue = getQueryConditionValue(queryConditions, "appValue");
		cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory appCategory = getAccreditCategory(appValue,
				queryConditions, "appCategory");
		String viewValue = getQueryConditionValue(queryConditions, "viewValue");
		cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory viewCategory = getAccreditCategory(viewValue,
				queryConditions, "viewCategory");

		RoleCategories roleCategories = getRoleCategories(queryConditions, "roleCategories");
		DelegationCategories delegationCategories = getDelegationCategories(queryConditions, "delegationCategories");
		String extraAttributes = getQueryConditionValue(queryConditions, "extAttrs");

		try {
			// A reader failure is logged and turned into an empty array below, so callers never
			// see null.
			rous = reader.getBeanRolesOfUser(userValue, userCategory, parentOrgValue,
					organizationCategory, appValue, appCategory, viewValue, viewCategory, roleCategories,
					delegationCategories, extraAttributes);
		} catch (Exception e) {
			logger.error(e);
		}
		if (rous == null) {
			rous = new RolesOfUser[0];
		}
		return rous;
	}

	/**
	 * rolesInUser--用户值 userValue<br/>
	 *
	 * @param value
	 * @return
	 */
	public RoleListQuery rolesInUser_setUserValue(String value) {
		putQueryValue("userValue", value);
		return this;
	}

	/**
	 * rolesInUser--userValue的类型<br/>
	 * 使用HGUserCategory类型
	 *
	 * @param category
	 * @return
	 */
	public RoleListQuery rolesInUser_setUserValueCategory(BpmQueryCategory.HGUserCategory category) {
		if (category == null) {
			return this;
		}
		putQueryValue("userCategory", category);
		return this;
	}

	/**
	 * rolesInUser--用户所在的父组织，可以为空<br/>
	 *
	 * @param value
	 * @return
	 */
	public RoleListQuery rolesInUser_setParentOrgValue(String value) {
		// The parent organisation is optional; when it is blank, getAccreditOrgCategory decides
		// its category.
		putQueryValue("orgValue", value);
		return this;
	}

	/**
	 * rolesInUser--parentOrgValue的类型<br/>
	 * 使用HGOrganizationCategory类型
	 *
	 * @param category
	 * @return
	 */
	public RoleListQuery rolesInUser_setParentOrgValueCategory(BpmQueryCategory.HGOrganizationCategory category) {
		if (category == null) {
			return this;
		}
		putQueryValue("orgCategory", category);
		return this;
	}

	/**
	 * rolesInUser--应用值 appValue
	 *
	 * @param value
	 * @return
	 */
	public RoleListQuery rolesInUser_setAppValue(String value) {
		putQueryValue("appValue", value);
		return this;
	}

	/**
	 * rolesInUser--appValue的类型<br/>
	 * 默认通过Code获取<br/>
	 * 使用HGAccreditCategory类型
	 *
	 * @param category
	 * @return
	 */
	public RoleListQuery rolesInUser_setAppValueCategory(BpmQueryCategory.HGAccreditCategory category) {
		if (category == null) {
			return this;
		}
		putQueryValue("appCategory", category);
		return this;
	}

	/**
	 * rolesInUser--应用视图值 viewValue
	 *
	 * @param value
	 * @return
	 */
	public RoleListQuery rolesInUser_setViewValue(String value) {
		putQueryValue("viewValue", value);
		return this;
	}

	/**
	 * rolesInUser--viewValue的类型<br/>
	 * 默认通过Code获取<br/>
	 * 使用HGAccreditCategory类型
	 *
	 * @param category
	 * @return
	 */
	public RoleListQuery rolesInUser_setViewValueCategory(BpmQueryCategory.HGAccreditCategory category) {
		if (category == null) {
			return this;
		}
		putQueryValue("viewCategory", category);
		return this;
	}

	/**
	 * rolesInUser--角色类别枚举<br/>
	 * 使用HGRoleCategory类型
	 *
	 * @param category
	 * @return
	 */
	public RoleListQuery rolesInUser_setRoleCategory(BpmQueryCategory.HGRoleCategory category) {
		if (category == null) {
			return this;
		}
		putQueryValue("roleCategories", category);
		return this;
	}

	/**
	 * rolesInUser--判断角色是由组织直接维护还是由用户组织视图或用户组织视图管理的用户维护，或全部<br/>
	 * 使用HGDelegationCategory类型*/
	public RoleListQuery rolesInUser_setDelegationCategory(BpmQueryCategory.HGDelegationCategory category) {
        if (category == null) {
            return this;
        }
        // The stored HG enum is converted by getDelegationCategories when getRolesInUser runs.
        putQueryValue("delegationCategories", category);
        return this;
    }
	/**
	 * rolesInUser--扩展属性 extAttrs
	 *
	 * @param value
	 * @return
	 */
	public RoleListQuery rolesInUser_setExtAttrs(String value) {
		putQueryValue("extAttrs", value);
		return this;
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
		// The default category is Code for a non-blank value and None for a blank one. A stored
		// category then overrides it: an Integer is taken as an ordinal of the SDK enum and is
		// ignored when it is too large, and an HGAccreditCategory is mapped through the
		// single-argument overload.
		AccreditCategory category = cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory.Code;
		if (isBlank(value)) {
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
		// A missing node is created, so callers may pass null.
		if (node == null) {
			node = getMapper().createObjectNode();
		}
		if(t instanceof Roles) {//roles
			Roles vo = (Roles) t;
			// pk and id both carry the role id, and pId carries the parent id for tree display.
			node.put("pk", vo.getRole_id()); //存储是pk
			node.put("code", vo.getCode_name());
			node.put("name", vo.getRole_name());
			node.put("id",vo.getRole_id()); //存储是pk
			node.put("pId", vo.getParent_id());//父节点id
			node.put("viewAppValue", vo.getApp_ouview_id());//应用视图id
			node.put("nodeType", "role");
		}else if(t instanceof RolesOfUser) {//rolesOfUser
			RolesOfUser vo = (RolesOfUser) t;
			node.put("pk", vo.getRole_id()); //存储是pk
			node.put("code", vo.getCode_name());
			node.put("name", vo.getRole_name());
			node.put("id",vo.getRole_id()); //存储是pk
			node.put("pId", vo.getParent_id());//父节点id
			node.put("viewAppValue", vo.getApp_ouview_id());//应用视图id
			node.put("nodeType", "role");
		}
		return node;
	}
}
