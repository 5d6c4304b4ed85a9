/*
 * Turns loosely typed query-condition values into the category enums of the customs h4a SDK, and
 * adds helpers for filtering, paging and output of list results. Each resolver taking a value, a
 * condition map and a key starts from a default, switches to a NONE-style constant when the
 * accompanying value is blank, and then lets the condition override it. The condition can be an
 * Integer ordinal, a BpmQueryCategory constant (passed to the matching single-argument mapper
 * further down), or, for two resolvers, a plain string. queryParams is created lazily by
 * putQueryValue. changeObjectToObjectNode runs the superclass conversion first and then adds the
 * HG-specific node fields.
 */
package com.galnovex.bpm.engine.query;

import cn.gov.customs.casp.sdk.h4a.accredit.ws.UserCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.DelegationCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ListObjectCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.RoleCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.GroupCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.OrganizationCategory;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.query.hg.HaiGuanBaseListQuery;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class HaiGuanListQuery extends HaiGuanBaseListQuery {
	
	/**
	 * Stays null until putQueryValue stores its first accepted pair, so readers must allow for
	 * null.
	 */
	protected Map<String, Object> queryParams = null;
	
	/**
	 * 从查询条件中取得ViewCategory
	 * @param viewValue
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected ViewCategory getViewCategory(String viewValue,  Map<String, Object> queryConditions, String key) {
		// ViewCode is kept only when viewValue is non-blank and no usable condition is stored. For
		// example, viewValue "" with nothing under key gives None.
		ViewCategory category = ViewCategory.ViewCode;
		if (isBlank(viewValue)) {
			category = ViewCategory.None;
		}
		Object vc = getQueryCondition(queryConditions, key);
		// An Integer is taken as an ordinal into ViewCategory.values(). An index at or beyond the
		// number of constants leaves the earlier default in place.
		if(vc instanceof Integer){
			int index = (Integer)vc;
			if (index < ViewCategory.values().length) {
				category = ViewCategory.values()[index];
			}
		}
		else if (vc instanceof BpmQueryCategory.HGAccreditCategory) {
			// Passes through the mapper below, where Level has no case and so becomes
			// ViewCategory.None.
			category = getViewCategory(((BpmQueryCategory.HGAccreditCategory)vc));
		}
		else if (vc instanceof ViewCategory) {
			category = (ViewCategory) vc;
		}
		
		return category;
	}
	
	/**
	 * 从查询条件中取得AccreditCategory
	 * @param value
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected AccreditCategory getAccreditCategory(String value,  Map<String, Object> queryConditions, String key) {
		// Follows the same order as getViewCategory: Guid, then None if value is blank, then an
		// override from the condition. Unlike that method, a stored AccreditCategory object is not
		// recognised and leaves the default.
		AccreditCategory category = AccreditCategory.Guid;
		if (isBlank(value)) {
			category = AccreditCategory.None;
		}
		Object obj= getQueryCondition(queryConditions, key);
		if(obj instanceof Integer){
			int index = (Integer)obj;
			if (index < AccreditCategory.values().length) {
				category = AccreditCategory.values()[index];
			}
		}
		else if (obj instanceof BpmQueryCategory.HGAccreditCategory) {
			category = getAccreditCategory((BpmQueryCategory.HGAccreditCategory)obj);
		}
		
		return category;
	}
	
	/**
	 * 从查询条件中取得OrganizationCategory（用户中的机构）
	 * @param orgValue
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected OrganizationCategory getOrgCategory(String orgValue,  Map<String, Object> queryConditions, String key) {
		OrganizationCategory orgCategory = OrganizationCategory.ORG_GUID;
		if (isBlank(orgValue)) {
			orgCategory = OrganizationCategory.NONE;
		}
		Object obj = getQueryCondition(queryConditions, key);
		// An Integer counts as an ordinal of the ogu OrganizationCategory. An
		// HGOrganizationCategory is mapped through getOrganizationCategory1.
		if(obj instanceof Integer){
			int index = (Integer)obj;
			if (index < OrganizationCategory.values().length) {
				orgCategory = OrganizationCategory.values()[index];
			}
		}
		else if (obj instanceof BpmQueryCategory.HGOrganizationCategory) {
			orgCategory = getOrganizationCategory1((BpmQueryCategory.HGOrganizationCategory)obj);
		}
		
		return orgCategory;
	}
	
	/**
	 * 从查询条件中取得OrganizationCategory（授权）
	 * @param orgValue
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory getAccreditOrgCategory(String orgValue,  Map<String, Object> queryConditions, String key) {
		// Resolves the accredit-package OrganizationCategory, a different enum from the ogu one
		// that getOrgCategory returns, although it has the same constant names.
		cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory orgCategory = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.ORG_GUID;
		if (isBlank(orgValue)) {
			orgCategory = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.NONE;
		}
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer){
			int index = (Integer)obj;
			if (index < cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.values().length) {
				orgCategory = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.values()[index];
			}
		}
		else if (obj instanceof BpmQueryCategory.HGOrganizationCategory) {
			orgCategory = getOrganizationCategory2((BpmQueryCategory.HGOrganizationCategory)obj);
		}
		else if (obj != null && BpmQueryCategory.HGOrganizationCategory.OrgAllPathName.toString().equals(obj.toString())) {
			orgCategory = getOrganizationCategory2(BpmQueryCategory.HGOrganizationCategory.OrgAllPathName);
		}
		
		return orgCategory;
	}
	
	/**
	 * 从查询条件中取得ListObjectCategories
	 * @param queryConditions
	 * @return
	 */
	protected ListObjectCategories getListObjectCategories(Map<String, Object> queryConditions, String key) {
		// All is the result when the key is absent, when an ordinal is out of range, or when the
		// value is a string other than "Users". It does not depend on any accompanying value being
		// blank.
		ListObjectCategories loc = ListObjectCategories.All;
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer){
			int index = (Integer)obj;
			if (index < ListObjectCategories.values().length) {
				loc = ListObjectCategories.values()[index];
			}
		}
		else if (obj instanceof BpmQueryCategory.HGListObjectCategory) {
			loc = getListObjectCategory((BpmQueryCategory.HGListObjectCategory)obj);
		}
		else if (obj != null && obj.toString().equals("Users")) {
			loc = getListObjectCategory(BpmQueryCategory.HGListObjectCategory.Users);
		}
		
		return loc;
	}
	
	/**
	 * 从查询条件中取得ObjectStatusCategories
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected ObjectStatusCategories getObjectStatusCategories(
			Map<String, Object> queryConditions, String key) {
		// Defaults to Common. It is replaced only by an in-range Integer ordinal or an
		// HGObjectStatusCategory.
		ObjectStatusCategories osc = ObjectStatusCategories.Common;
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer){
			int index = (Integer)obj ;
			if (index < ObjectStatusCategories.values().length) {
				osc = ObjectStatusCategories.values()[index];
			}
		}
		else if (obj instanceof BpmQueryCategory.HGObjectStatusCategory) {
			osc = getObjectStatusCategory((BpmQueryCategory.HGObjectStatusCategory)obj);
		}
		
		return osc;
	}

	/**
	 * 从查询条件中取得GroupCategory
	 * @param groupValue
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected GroupCategory getGroupCategory(String groupValue,
			Map<String, Object> queryConditions, String key) {
		// Only Integer ordinals can override the blank-based default here. No BpmQueryCategory
		// form is handled for groups.
		GroupCategory category = GroupCategory.GROUP_GUID;
		if (isBlank(groupValue)) {
			category = GroupCategory.NONE;
		}
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer){
			int index = (Integer)obj ;
			if (index < GroupCategory.values().length) {
				category = GroupCategory.values()[index];
			}
		}
		
		return category;
	}
	
	/**
	 * 从查询条件中取得RoleCategories
	 * @param queryConditions
	 * @return
	 */
	protected RoleCategories getRoleCategories(
			Map<String, Object> queryConditions, String key) {
		// Defaults to All even when the condition is absent, so an omitted role filter means every
		// role category.
		RoleCategories rc = RoleCategories.All;
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer){
			int index = (Integer)obj;
			if (index < RoleCategories.values().length) {
				rc = RoleCategories.values()[index];
			}
		}
		else if (obj instanceof BpmQueryCategory.HGRoleCategory) {
			rc = getRoleCategory((BpmQueryCategory.HGRoleCategory)obj);
		}
		
		return rc;
	}

	/**
	 * 从查询条件中取得DelegationCategories
	 * @param queryConditions
	 * @return
	 */
	protected DelegationCategories getDelegationCategories(
			Map<String, Object> queryConditions, String key) {
		// Defaults to All. An Integer ordinal or an HGDelegationCategory overrides it.
		DelegationCategories dc = DelegationCategories.All;
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer){
			int index = (Integer)obj ;
			if (index < DelegationCategories.values().length) {
				dc = DelegationCategories.values()[index];
			}			
		}
		else if (obj instanceof BpmQueryCategory.HGDelegationCategory) {
			dc = getDelegationCategory((BpmQueryCategory.HGDelegationCategory)obj);
		}
		
		return dc;
	}

	/**
	 * 从查询条件中取得UserCategory（任务、流程中的用户）
	 * @param value
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected UserCategory getUserCategory(String value,
			Map<String, Object> queryConditions, String key) {
		// Returns the accredit-package UserCategory. getUserCategory2 below returns the
		// ogu-package one through the same steps.
		UserCategory uc = UserCategory.USER_IDENTITY;
		if (isBlank(value)) {
			uc = UserCategory.NONE;
		}
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer){
			int index = (Integer)obj ;
			if (index < UserCategory.values().length) {
				uc = UserCategory.values()[index];
			}
		}
		else if (obj instanceof BpmQueryCategory.HGUserCategory) {
			uc = getUserCategory1((BpmQueryCategory.HGUserCategory)obj);
		}
		
		return uc;
	}

	/**
	 * 从查询条件中取得UserCategory（授权/ogu）
	 * @param value
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory getUserCategory2(String value,
			Map<String, Object> queryConditions, String key) {
		// Same steps as getUserCategory, but the HG constant is mapped by the single-argument
		// getUserCategory2 into the ogu enum.
		cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory uc = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.USER_IDENTITY;
		if (isBlank(value)) {
			uc = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.NONE;
		}
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer){
			int index = (Integer)obj ;
			if (index < cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.values().length) {
				uc = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.values()[index];
			}
		}
		else if (obj instanceof BpmQueryCategory.HGUserCategory) {
			uc = getUserCategory2((BpmQueryCategory.HGUserCategory)obj);
		}
		
		return uc;
	}

	/**
	 * 从查询条件中取得OrgDepth
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected int getOrgDepth(Map<String, Object> queryConditions, String key) {
		// Depth is 1 unless a non-negative Integer is stored. For example, 0 gives 0, while -2 or
		// the string "3" gives 1.
		int depth = 1;
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer && (Integer)obj >=0) {
			depth = (Integer) obj;
		}
		return depth;
	}

	/**
	 * 从查询条件中取得OrgRank
	 * @param queryConditions
	 * @return
	 */
	protected String getOrgRank(Map<String, Object> queryConditions, String key) {
		// getQueryConditionValue never returns null, so the result here is a String and never
		// null.
		String orgRank = getQueryConditionValue(queryConditions, key);
		if (isBlank(orgRank)) {
			orgRank = "";
		}
		return orgRank;
	}

	/**
	 * 从查询条件中取得UserRank
	 * @param queryConditions
	 * @return
	 */
	protected String getUserRank(Map<String, Object> queryConditions, String key) {
		String userRank = getQueryConditionValue(queryConditions, key);
		if (isBlank(userRank)) {
			userRank = "";
		}
		return userRank;
	}

	/**
	 * 从查询条件中取得OrgType
	 * @param queryConditions
	 * @return
	 */
	protected String getOrgType(Map<String, Object> queryConditions, String key) {
		String orgType = getQueryConditionValue(queryConditions, key);
		if (isBlank(orgType)) {
			orgType = "";
		}
		return orgType;
	}

	/**
	 * 从查询条件中取得OrgClass
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected int getOrgClass(Map<String, Object> queryConditions, String key) {
		// Same rule as getOrgDepth, but the fallback is 0.
		int orgClass = 0;
		Object obj = getQueryCondition(queryConditions, key);
		if(obj instanceof Integer && (Integer)obj >=0) {
			orgClass = (Integer) obj;
		}
		return orgClass;
	}

	/**
	 * 过滤List对象的某几个字段值
	 * @param t
	 * @param getMethodNames
	 * @param searchText
	 * @return true 　属于返回的对象，false 将过滤掉该对象
	 */
	protected <T> boolean filter(T t, String[] getMethodNames, String searchText) {
		// A blank searchText accepts every object, including a null t.
		boolean temp = false;
		if (isBlank(searchText)) {
			temp = true;
		}
		else if (t != null  &&  getMethodNames != null && getMethodNames.length > 0) {
			for(String name : getMethodNames) {
				try {
					// getDeclaredMethod finds only public or non-public no-argument methods
					// declared in t's own class. Inherited getters are not found and end in the
					// catch below.
					Method getM = t.getClass().getDeclaredMethod(name);
					Object value = getM.invoke(t);
					if (value instanceof String) {
						// Matches case-insensitively by substring, and once any getter has matched
						// the result stays true. For example, searchText "Ab" matches a getter
						// returning "xaby". Getters returning non-String values are ignored.
						temp = value.toString().toLowerCase().contains(searchText.toLowerCase()) || temp; 
					}
				} catch (Exception e) {
					// A missing or failing getter is logged and skipped, so the remaining names
					// are still checked.
					Logger.getLogger(this.getClass()).error(e);
				}
			}
		}
		return temp;
	}
	
	/**
	 * 海关特有辅助项的输出处理
	 */
  	@Override
	protected <T> ObjectNode changeObjectToObjectNode(T t, ObjectNode node,
			Map<String, Object> params) {
		
  		// The superclass conversion must run first, because addHGPropertiesToNode reads nodeType
  		// from the node it produces.
  		node = super.changeObjectToObjectNode(t, node, params);
  		
  		node = addHGPropertiesToNode(node, params);
  		
  		return node;
	}
  	
  	/**
  	 * 给ObjectNode 对象赋值HG特有属性
  	 * @param node
  	 * @param params
  	 */
  	protected ObjectNode addHGPropertiesToNode(ObjectNode node, Map<String, Object> params) {
  		if (params != null) {
			// Copies only String values. A non-String viewValue or appValue is left out of the
			// node.
			if(params.containsKey("viewValue") 
					&& params.get("viewValue") instanceof String) {
				node.put("viewValue", (String)params.get("viewValue"));
			}
			if(params.containsKey("appValue") 
					&& params.get("appValue") instanceof String) {
				node.put("appValue", (String)params.get("appValue"));
			}
		}
  		// type 取 nodeType 并加上前缀 haiguan_
  		if(node.get("nodeType") != null) {
  			// Overwrites any existing type. For example, nodeType "user" becomes type
  			// "haiguan_user".
  			node.put("type", "haiguan_" + node.get("nodeType").asText());
  		}
  		
  		return node;
  	}
  	
  	/**
	 * 从查询条件中取得字符串值
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected String getQueryConditionValue(
			Map<String, Object> queryConditions, String key) {
		// The stored value must be a String or absent, because the cast throws ClassCastException
		// for any other type. A missing map or key gives "".
		String value = null;
		if (queryConditions != null) {
			value = (String)queryConditions.get(key);
		}
		if (value == null) {
			value = "";
		}
		return value;
	}
	
	/**
	 * 给查询结果分页
	 * @param list
	 * @param start
	 * @param count
	 * @return
	 */
	protected <T>List<T> getPageData(List<T> list, int start, int count) {
		// A null list, an empty list, or a count of 0 or less returns the input list unchanged,
		// which may be null.
		int size = (list != null) ? list.size() : 0;
		
		if (count > 0 && size > 0) {
			int fromIndex = start;
			// For example, with size 10, start 8 and count 5, endIndex 13 is clamped to 10 and
			// subList(8, 10) returns 2 items. With start 10 the result is a new empty list.
			int endIndex = start + count;
			if (fromIndex > (size-1)) {
				list = new ArrayList<T>(0);
			}
			if (endIndex > size) {
				endIndex = size;
			}
			if (fromIndex < size && fromIndex < endIndex) {
				// subList returns a view backed by the original list, so changes made through
				// either list show in the other.
				list = list.subList(fromIndex, endIndex);
			}
		}

		return list;
	}
	
	/**
	 * Splits a comma-separated value into lowercased parts without trimming. For example, "A, b"
	 * gives ["a", " b"].
	 */
	protected List<String> getStringList(String value) {
		List<String> list = null;
		if (!isBlank(value)) {
			String[] values = value.toLowerCase().split(",");
			// Arrays.asList gives a fixed-size list, so callers cannot add to or remove from a
			// non-empty result. The empty fallback is a resizable ArrayList.
			list = Arrays.asList(values);
		}
		if (list == null ) {
			list = new ArrayList<String>(0);
		}
		return list;
	}
	
	/**
	 * 创建ViewCategory
	 * @param category
	 * @return
	 */
	protected ViewCategory getViewCategory( BpmQueryCategory.HGAccreditCategory category) {
		ViewCategory c = ViewCategory.None;
		
		// Switching on a null category throws NullPointerException. The resolvers above only call
		// the mappers after an instanceof check, so the category is never null there.
		switch (category) {
		case None:
			c = ViewCategory.None;
			break;
		case Guid:
			c = ViewCategory.ViewGuid;
			break;
		case Code:
			c = ViewCategory.ViewCode;
			break;
		// Any HG constant without a case, such as Level, keeps the initial ViewCategory.None.
		default:
			break;
		}
		
		return c;
	}
	
	
	/**
	 * 创建AccreditCategory
	 * @param category
	 * @return
	 */
	protected AccreditCategory getAccreditCategory(BpmQueryCategory.HGAccreditCategory category) {
		AccreditCategory c = AccreditCategory.None;
		
		switch (category) {
		case None:
			c = AccreditCategory.None;
			break;
		case Guid:
			c = AccreditCategory.Guid;
			break;
		case Code:
			c = AccreditCategory.Code;
			break;
		// Level is mapped here but not in getViewCategory, so the same HG value can yield
		// different results from the two methods.
		case Level:
			c = AccreditCategory.Level;
			break;
		default:
			break;
		}
		
		
		return c;
	}
	
	/**
	 * 创建RoleCategories
	 * @param category
	 * @return
	 */
	protected RoleCategories getRoleCategory(BpmQueryCategory.HGRoleCategory category){
		// All is the starting value. The default branch leaves it for any HG constant not listed.
		RoleCategories c = RoleCategories.All;
		switch (category) {
		case None:
			c = RoleCategories.None;
			break;
		case System:
			c = RoleCategories.System;
			break;
		case Application:
			c = RoleCategories.Application;
			break;
		case All:
			c = RoleCategories.All;
			break;
		default:
			break;
		}
		
		return c;
	}

	/**
	 * 创建UserCategory （任务、流程中的用户）
	 * @param category
	 * @return
	 */
	protected UserCategory getUserCategory1(BpmQueryCategory.HGUserCategory category) {
		// Maps each HG user constant to the accredit-package constant of the same meaning.
		// Unlisted constants give NONE.
		UserCategory c = UserCategory.NONE;
		
		switch (category) {
		case None:
			c = UserCategory.NONE;
			break;
		case UserGuid:
			c = UserCategory.USER_GUID;
			break;
		case UserOriginalSort:
			c = UserCategory.USER_ORIGINAL_SORT;
			break;
		case UserAllPathName:
			c = UserCategory.USER_ALL_PATH_NAME;
			break;
		case UserGlobalSort:
			c = UserCategory.USER_GLOBAL_SORT;
			break;
		case UserIdentity:
			c = UserCategory.USER_IDENTITY;
			break;
		default:
			break;
		}
		return c;
	}
	
	/**
	 * 创建UserCategory （授权、ogu）
	 * @param category
	 * @return
	 */
	protected cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory getUserCategory2(BpmQueryCategory.HGUserCategory category) {
		cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory c = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.NONE;
		
		switch (category) {
		case None:
			c = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.NONE;
			break;
		case UserGuid:
			c = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.USER_GUID;
			break;
		case UserOriginalSort:
			c = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.USER_ORIGINAL_SORT;
			break;
		case UserAllPathName:
			c = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.USER_ALL_PATH_NAME;
			break;
		case UserGlobalSort:
			c = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.USER_GLOBAL_SORT;
			break;
		case UserIdentity:
			c = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.USER_IDENTITY;
			break;
		default:
			break;
		}
		return c;
	}

	/**
	 * 创建OrganizationCategory用户所属机构
	 * @param category
	 * @return
	 */
	protected OrganizationCategory getOrganizationCategory1(BpmQueryCategory.HGOrganizationCategory category) {
		// Used by getOrgCategory. Constants without a case give NONE.
		OrganizationCategory c = OrganizationCategory.NONE;
		
		switch (category) {
		case None:
			c = OrganizationCategory.NONE;
			break;
		case OrgGuid:
			c = OrganizationCategory.ORG_GUID;
			break;
		case OrgOriginalSort:
			c = OrganizationCategory.ORG_ORIGINAL_SORT;
			break;
		case OrgAllPathName:
			c = OrganizationCategory.ORG_ALL_PATH_NAME;
			break;
		case OrgGlobalSort:
			c = OrganizationCategory.ORG_GLOBAL_SORT;
			break;
		case OrgCustomsCode:
			c = OrganizationCategory.ORG_CUSTOMS_CODE;
			break;
		default:
			break;
		}
		
		return c;
	}
	
	/**
	 * 创建OrganizationCategory授权
	 * @param category
	 * @return
	 */
	protected cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory getOrganizationCategory2(BpmQueryCategory.HGOrganizationCategory category) {
		// Used by getAccreditOrgCategory, including its text match on OrgAllPathName.
		cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory c = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.NONE;
		
		switch (category) {
		case None:
			c = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.NONE;
			break;
		case OrgGuid:
			c = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.ORG_GUID;
			break;
		case OrgOriginalSort:
			c = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.ORG_ORIGINAL_SORT;
			break;
		case OrgAllPathName:
			c = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.ORG_ALL_PATH_NAME;
			break;
		case OrgGlobalSort:
			c = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.ORG_GLOBAL_SORT;
			break;
		case OrgCustomsCode:
			c = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.ORG_CUSTOMS_CODE;
			break;
		default:
			break;
		}
		
		return c;
	}

	/**
	 * 创建DelegationCategories
	 * @param category
	 * @return
	 */
	protected DelegationCategories  getDelegationCategory(BpmQueryCategory.HGDelegationCategory category) {
		// Unlisted constants give None, whereas getDelegationCategories defaults to All when
		// nothing is stored.
		DelegationCategories c = DelegationCategories.None;
		switch (category) {
		case None:
			c = DelegationCategories.None;
			break;
		case Original:
			c = DelegationCategories.Original;
			break;
		case Delegated:
			c = DelegationCategories.Delegated;
			break;
		case All:
			c = DelegationCategories.All;
			break;
		default:
			break;
		}
		return c;
	}

	/**
	 * 创建ListObjectCategories
	 * @param category
	 * @return
	 */
	protected ListObjectCategories getListObjectCategory(BpmQueryCategory.HGListObjectCategory category) {
		// None is the start here, while getListObjectCategories starts from All. An unlisted
		// constant therefore gives None only when it is passed as an HG enum.
		ListObjectCategories c = ListObjectCategories.None;
		
		switch (category) {
		case None:
			c = ListObjectCategories.None;
			break;
		case Organizations:
			c = ListObjectCategories.Organizations;
			break;
		case Users:
			c = ListObjectCategories.Users;
			break;
		case Groups:
			c = ListObjectCategories.Groups;
			break;
		case Sideline:
			c = ListObjectCategories.Sideline;
			break;
		case All:
			c = ListObjectCategories.All;
			break;
		default:
			break;
		}
		
		return c;
	}

	/**
	 * 创建ObjectStatusCategories
	 * @param category
	 * @return
	 */
	protected ObjectStatusCategories getObjectStatusCategory(BpmQueryCategory.HGObjectStatusCategory category) {
		// Unlisted constants give None, unlike the Common default in getObjectStatusCategories.
		ObjectStatusCategories c = ObjectStatusCategories.None;
		switch (category) {
		case None:
			c = ObjectStatusCategories.None;
			break;
		case Common:
			c = ObjectStatusCategories.Common;
			break;
		case DirectLogic:
			c = ObjectStatusCategories.DirectLogic;
			break;
		case ConjunctOrgLogic:
			c = ObjectStatusCategories.ConjunctOrgLogic;
			break;
		case ConjunctUserLogic:
			c = ObjectStatusCategories.ConjunctUserLogic;
			break;
		case All:
			c = ObjectStatusCategories.All;
			break;
		default:
			break;
		}
		
		return c;
	}
	
	/**
	 * 置查询条件参数
	 * @param key
	 * @param value
	 */
	protected void putQueryValue(String key, Object value) {
		// Rejects a blank key, a null value or a blank string value, so those calls leave
		// queryParams untouched and may leave it null.
		if (isBlank(key)
				|| value == null
				|| (value instanceof String && isBlank((String)value))){
			return;
		}
		if (queryParams == null) {
			queryParams = new HashMap<String, Object>();
		}

		// Putting an existing key again replaces its earlier value.
		queryParams.put(key, value);
	}
	
	/**
	 * 判断某个字符串是否属于集合中的一个元素
	 * @param list
	 * @param value
	 * @return
	 */
	protected boolean listNotContainsValue(List<String> list, String value) {
		// A null or empty list gives false, so no restriction applies. Otherwise the result is
		// true when value is absent from the list.
		boolean temp = false;
		if ( list != null && list.size() > 0) {
			// contains is exact and case-sensitive. Lists built by getStringList are lowercased,
			// so value must be lowercased to match. For example, ["a", "b"] with "c" gives true,
			// and with "A" also gives true.
			temp = !list.contains(value);
		}
		
		return temp;
	}
}
