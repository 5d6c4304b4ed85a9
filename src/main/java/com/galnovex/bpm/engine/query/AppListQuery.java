/*
 * Builds a paged JSON tree of a user's applications and their application views for list queries.
 * loadDatas merges stored query values into the conditions and fetches applications through the
 * accredit reader in getApplications. It then drops applications lacking an id, a code name, a
 * matching name or any surviving view, and wraps each remaining view into a Viewapplication
 * carrying the app code. The total is counted before paging, and each page item is rendered
 * through getNeedDatas and changeObjectToObjectNode, which nest the views under a children array.
 * The fluent setters store values that getApplications reads back.
 */
package com.galnovex.bpm.engine.query;

import cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.UserCategory;
import cn.gov.customs.casp.sdk.h4a.entity.Application;
import cn.gov.customs.casp.sdk.h4a.entity.ViewApplication;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.DelegationCategories;
import cn.gov.customs.casp.sdk.h4a.passport.IAccreditBeanReader;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.helper.HGAccreditBeanReaderHelper;
import com.galnovex.bpm.helper.HGHelper;
import com.galnovex.bpm.helper.entity.Viewapplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 应用与应用视图相关查询，查询用户的应用与对应的应用视图
 * 
 */
public class AppListQuery extends HaiGuanListQuery {

	/**
	 * Source of application data for getApplications; being a protected field, subclasses can
	 * replace it.
	 */
	protected IAccreditBeanReader reader = new HGAccreditBeanReaderHelper();

	@Override
	public ObjectNode loadData(String pk, Map<String, Object> queryConditions) {
		ObjectNode result = getMapper().createObjectNode();
		// A blank key yields an empty object with neither totalCount nor content.
		if (isBlank(pk)) {
			return result;
		}
		if (queryConditions == null) {
			queryConditions = new HashMap<String, Object>(2, 1F);
		}
		// The key is written into the caller's map when one is given, so the caller sees appValue
		// afterwards.
		queryConditions.put("appValue", pk);
		return loadDatas(null, queryConditions);
	}

	@Override
	public ObjectNode loadDatas(int start, int count, String searchText, Map<String, Object> queryConditions) {
		ObjectNode result = getMapper().createObjectNode();
		// Stored query values override same-named keys in the caller's conditions; with no caller
		// map the stored map itself is used.
		if (queryConditions != null) {
			if (queryParams != null && queryParams.size() > 0) {
				queryConditions.putAll(queryParams);
			}
		} else {
			queryConditions = queryParams;
		}

		// 查询用户的应用
		Application[] entities = getApplications(queryConditions);
		int entities_len = entities != null ? entities.length : 0;
		if (entities_len > 0) {
			String viewValue = getQueryConditionValue(queryConditions, "viewValue");
			List<String> viewTemp = getStringList(viewValue);

			List<Application> apps = new ArrayList<Application>(Arrays.asList(entities));

			// 过滤掉不需要的数据在进行获取
			int a_size = apps.size();
			// Walks backwards so that remove(i) never shifts an element not yet visited.
			for (int i = a_size - 1; i >= 0; i--) {
				Application app = apps.get(i);
				if (app == null || isBlank(app.getApp_id()) || isBlank(app.getCode_name())) {
					apps.remove(i);
				} else {
					if (!filter(app, new String[] { "getApplication_name" }, searchText)) {
						apps.remove(i);
					} else {
						ViewApplication[] va_temp = app.getViewapplications();
						int len = va_temp != null ? va_temp.length : 0;
						if (len == 0) {
							// 当没有视图的时候去掉
							apps.remove(i);
						} else {
							// With no viewValue filter the view array is left as it is, null
							// entries included.
							if (viewTemp != null && viewTemp.size() > 0) {
								List<ViewApplication> vas = new ArrayList<ViewApplication>(Arrays.asList(va_temp));
								int va_size = vas.size();
								for (int j = va_size - 1; j >= 0; j--) {
									ViewApplication va = vas.get(j);
									if (va == null || isBlank(va.getView_id())) {
										vas.remove(j);
									} else {
										// Ids are lowercased before lookup, so they match only
										// lowercase entries of the viewValue list.
										if (!viewTemp.contains(va.getView_id().toLowerCase())) {
											vas.remove(j);
										}
									}
								}
								if (vas.size() == 0) {
									apps.remove(i);
								} else {
									// Replaces the view array with the filtered copy, changing the
									// Application object itself.
									app.setViewapplications(vas.toArray(new ViewApplication[0]));
								}
							}
						}
					}
				}
			}

			// Every app left here has at least one view, since apps with none were removed above.
			for (Application app : apps) {
				ViewApplication[] vas = app.getViewapplications();
				int len = vas != null ? vas.length : 0;
				List<Viewapplication> temp_vas = new ArrayList<Viewapplication>(len);
				for (ViewApplication va : vas) {
					Viewapplication child = new Viewapplication();
					child = HGHelper.changeParentToChild(va, child);
					child.setAppCode(app.getCode_name());
					temp_vas.add(child);
				}
				app.setViewapplications(temp_vas.toArray(new Viewapplication[0]));
			}

			// Counted before paging, so totalCount is the full match count while content holds one
			// page.
			int totalCount = apps.size();
			result.put("totalCount", totalCount);

			apps = getPageData(apps, start, count);
			result = changeListToObjectNode(apps, result, queryConditions);
		}

		// These defaults give the empty case the same shape as a full result.
		if (result.get("totalCount") == null) {
			result.put("totalCount", 0);
		}
		if (result.get("content") == null) {
			result.put("content", getMapper().createArrayNode());
		}
		return result;
	}

	protected Application[] getApplications(Map<String, Object> queryConditions) {
		Application[] entities = null;
		String extAttrs = getQueryConditionValue(queryConditions, "extAttrs");// 预留扩展标志

		String userGuid = getQueryConditionValue(queryConditions, "userValue");
		String viewAppValue = getQueryConditionValue(queryConditions, "viewAppValue");
		String appValue = getQueryConditionValue(queryConditions, "appValue");
		AccreditCategory appCategory = AccreditCategory.Code;
		// Without appValue, the viewAppValue is passed with the Code category; a given appValue
		// takes its category from the appCategory condition.
		if (isBlank(appValue)) {
			appValue = viewAppValue;
		} else {
			appCategory = getAppCategory(appValue, queryConditions, "appCategory");
		}
		try {
			entities = reader.getBeanApplicationsByUser(userGuid, UserCategory.USER_GUID, "", OrganizationCategory.NONE, appValue, appCategory,
					DelegationCategories.All, extAttrs);
		} catch (Exception e) {
			logger.error(e);
		}

		if (entities == null) {
			entities = new Application[0];
		}
		return entities;
	}

	protected AccreditCategory getAppCategory(String value, Map<String, Object> queryConditions, String key) {
		AccreditCategory category = AccreditCategory.Code;
		if (isBlank(value)) {
			category = AccreditCategory.None;
		}

		Object obj = getQueryCondition(queryConditions, key);
		// An Integer picks the constant at that ordinal, e.g. 0 gives the first AccreditCategory;
		// an index at or past the constant count keeps the default.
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

	public AppListQuery setAppValue(String value) {
		putQueryValue("appValue", value);
		return this;
	}

	public AppListQuery setAppCategory(BpmQueryCategory.HGAccreditCategory category) {
		// A null category leaves any stored value unchanged.
		if (category == null) {
			return this;
		}
		putQueryValue("appCategory", category);
		return this;
	}

	public AppListQuery setExtAttrs(String value) {
		putQueryValue("extAttrs", value);
		return this;
	}

	@Override
	protected <T> ObjectNode changeObjectToObjectNode(T t, ObjectNode node, Map<String, Object> params) {
		node = super.changeObjectToObjectNode(t, node, params);
		if (t instanceof Application) {
			Application vo = (Application) t;

			ViewApplication[] vas = vo.getViewapplications();

			if (vas != null && vas.length > 0) {
				ObjectNode on = getMapper().createObjectNode();
				on = changeListToObjectNode(Arrays.asList(vas), on, params);
				// Views are converted through the same list routine, and their content array
				// becomes the children field.
				node.put("children", on.get("content"));
			}

		} else if (t instanceof ViewApplication) {

			if (params != null && params.size() > 0) {
				Iterator<String> keys = params.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					if (isBlank(key)) {
						continue;
					}
					// Keys with this prefix are copied onto every view node with the prefix
					// stripped, e.g. ViewApplication_NodeProperty_icon becomes icon.
					if (key.startsWith("ViewApplication_NodeProperty_")) {
						node.put(key.replace("ViewApplication_NodeProperty_", ""), getMapper().valueToTree(params.get(key)));
					}
				}
				return node;

			}
		}

		return node;

	}

	@Override
	protected <T> ObjectNode getNeedDatas(T t, ObjectNode node) {
		if (node == null) {
			node = getMapper().createObjectNode();
		}

		if (t instanceof Application) {
			Application vo = (Application) t;
			node.put("pk", vo.getApp_id());
			node.put("code", vo.getApp_id());
			node.put("name", vo.getApplication_name());
			node.put("id", vo.getApp_id());
			// The parent code stands in for pId when the parent id is blank.
			if (isBlank(vo.getParent_id())) {
				node.put("pId", vo.getParent_code());
			} else {
				node.put("pId", vo.getParent_id());
			}
			// The first view's id is exposed as viewValue on the application node.
			if (vo.getViewapplications() != null && vo.getViewapplications().length > 0 && vo.getViewapplications()[0] != null) {
				node.put("viewValue", vo.getViewapplications()[0].getView_id());
			}
			node.put("nodeType", "application");
		} else if (t instanceof Viewapplication) {
			Viewapplication vo = (Viewapplication) t;
			node.put("pk", vo.getApp_ouview_id());
			node.put("code", vo.getAppCode());
			node.put("name", vo.getName());
			node.put("id", vo.getApp_ouview_id());
			node.put("pId", vo.getApp_id());
			node.put("viewValue", vo.getView_code());
			node.put("appValue", vo.getApp_id());
			node.put("appCode", vo.getAppCode());
			node.put("nodeType", "viewApplication");
		} else if (t instanceof ViewApplication) {
			ViewApplication vo = (ViewApplication) t;
			node.put("pk", vo.getApp_ouview_id());
			node.put("code", vo.getApp_ouview_id());
			node.put("name", vo.getName());
			node.put("id", vo.getApp_ouview_id());
			node.put("pId", vo.getApp_id());
			node.put("viewValue", vo.getView_id());
			node.put("appValue", vo.getApp_id());
			node.put("nodeType", "viewApplication");
		}
		return node;
	}

}
