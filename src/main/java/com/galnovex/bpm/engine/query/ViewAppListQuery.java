/*
 * Lists the view applications of the applications returned by an accredit bean reader, flattened
 * into Viewapplication rows that each carry their parent application's code. loadDatas merges the
 * stored queryParams into the caller's conditions and fetches applications through
 * getApplications. It then drops applications that have no id or code, fail the name search or
 * have no view applications left, optionally narrows them by a lowercase view-id list and a single
 * app_ouview_id, and pages the rows into JSON. loadData reuses that path by storing pk as
 * viewAppValue. The fluent setters store the keys that getApplications later reads.
 */
package com.galnovex.bpm.engine.query;

import cn.gov.customs.casp.sdk.h4a.entity.Application;
import cn.gov.customs.casp.sdk.h4a.entity.ViewApplication;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.passport.IAccreditBeanReader;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.helper.HGAccreditBeanReaderHelper;
import com.galnovex.bpm.helper.HGHelper;
import com.galnovex.bpm.helper.entity.Viewapplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewAppListQuery extends HaiGuanListQuery {

	public ViewAppListQuery() {
		super();
	}

	/**
	 * Created once per query instance and used by getApplications on every load.
	 */
	protected IAccreditBeanReader reader = new HGAccreditBeanReaderHelper();

	@Override
	public ObjectNode loadData(String pk, Map<String, Object> queryConditions) {
		ObjectNode result = this.getMapper().createObjectNode();
		// A blank pk returns an object with neither totalCount nor content, unlike loadDatas,
		// which always fills both.
		if (this.isBlank(pk)) {
			return result;
		}
		if (queryConditions == null) {
			// A non-null caller map is changed in place, so it still holds viewAppValue after the
			// call.
			queryConditions = new HashMap<String, Object>(2, 1f);
		}
		queryConditions.put("viewAppValue", pk);

		return this.loadDatas(null, queryConditions);
	}

	@Override
	public ObjectNode loadDatas(int start, int count, String searchText, Map<String, Object> queryConditions) {
		ObjectNode result = this.getMapper().createObjectNode();
		// Stored parameters overwrite caller keys with the same name. With no caller map,
		// queryParams itself is used as the conditions.
		if (queryConditions != null) {
			if (this.queryParams != null && this.queryParams.size() > 0) {
				queryConditions.putAll(this.queryParams);
			}
		} else {
			queryConditions = this.queryParams;
		}

		Application[] entities = this.getApplications(queryConditions);
		int entities_len = entities != null ? entities.length : 0;
		if (entities_len > 0) {
			String viewValue = this.getQueryConditionValue(queryConditions, "viewValue");
			String viewAppValue = this.getQueryConditionValue(queryConditions, "viewAppValue");
			// The inner loop lowercases each view id before the lookup, so only lowercase entries
			// in this list can ever match.
			List<String> viewTemp = this.getStringList(viewValue);

			int va_count = 0;
			List<Application> apps = new ArrayList<Application>(Arrays.asList(entities));
			int a_size = apps.size();
			// Walks backwards so that removing index i does not shift the entries not yet visited.
			for (int i = a_size - 1; i >= 0; i--) {
				Application app = apps.get(i);
				if (app == null || this.isBlank(app.getApp_id()) || this.isBlank(app.getCode_name())) {
					apps.remove(i);
					continue;
				}
				if (!this.filter(app, new String[] { "getApplication_name" }, searchText)) {
					apps.remove(i);
					continue;
				}

				ViewApplication[] va_temp = app.getViewapplications();
				int len = va_temp != null ? va_temp.length : 0;
				if (len == 0) {
					apps.remove(i);
					continue;
				}

				// An empty or missing view list means no view filtering, and every view
				// application of the app is kept.
				if (viewTemp != null && viewTemp.size() > 0) {
					List<ViewApplication> vas = new ArrayList<ViewApplication>(Arrays.asList(va_temp));
					int va_size = vas.size();
					for (int j = va_size - 1; j >= 0; j--) {
						ViewApplication va = vas.get(j);
						if (va == null || this.isBlank(va.getView_id())) {
							vas.remove(j);
							continue;
						}
						if (!viewTemp.contains(va.getView_id().toLowerCase()))
							vas.remove(j);
					}
					if (vas.size() == 0) {
						apps.remove(i);
						continue;
					}
					// Writes the narrowed array back onto the Application object from the reader,
					// so the pruned set stays on that object.
					app.setViewapplications(vas.toArray(new ViewApplication[0]));
				}
				// Counted before the viewAppValue check, so it is only an upper bound used as list
				// capacity; for example, apps keeping 3 and 2 view applications give 5.
				va_count += app.getViewapplications().length;
			}

			List<Viewapplication> list = new ArrayList<Viewapplication>(va_count);
			for (Application app : apps) {
				ViewApplication[] vas = app.getViewapplications();
				for (ViewApplication va : vas) {
					// When viewAppValue is given, only an exact, case-sensitive app_ouview_id
					// match is kept.
					if (!this.isBlank(viewAppValue) && !viewAppValue.equals(va.getApp_ouview_id()))
						continue;
					Viewapplication child = new Viewapplication();
					// Keeps the object that changeParentToChild returns rather than assuming the
					// passed one was filled.
					child = HGHelper.changeParentToChild(va, child);
					child.setAppCode(app.getCode_name());
					list.add(child);
				}
			}

			// Counted before getPageData trims the list, so it reflects every matching row, not
			// the page size.
			int totalCount = list.size();
			result.put("totalCount", totalCount);
			list = this.getPageData(list, start, count);
			result = this.changeListToObjectNode(list, result, queryConditions);
		}

		// Supplies defaults when no applications came back, so callers always see both keys.
		if (result.get("totalCount") == null) {
			result.put("totalCount", 0);
		}
		if (result.get("content") == null) {
			result.put("content", this.getMapper().createArrayNode());
		}

		return result;
	}

	protected Application[] getApplications(Map<String, Object> queryConditions) {
		Application[] entities = null;
		String appValue = this.getQueryConditionValue(queryConditions, "appValue");
		AccreditCategory appCategory = this.getAppCategory(appValue, queryConditions, "appCategory");

		String extAttrs = this.getQueryConditionValue(queryConditions, "extAttrs");

		try {
			// A failing reader is logged and treated like an empty result.
			entities = reader.getBeanApplications(appValue, appCategory, extAttrs);
		} catch (Exception e) {
			this.logger.error(e);
		}
		if (entities == null) {
			entities = new Application[0];
		}
		return entities;
	}

	/**
	 * 值为空时默认 None，否则默认 Code；查询条件中指定的认证方式优先
	 * 
	 * @param value
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected AccreditCategory getAppCategory(String value, Map<String, Object> queryConditions, String key) {
		// An Integer condition is used as an ordinal into AccreditCategory.values(), and an index
		// at or past the count keeps the default. For example, a blank value with no condition
		// gives None.
		AccreditCategory category = null;
		category = AccreditCategory.Code;
		if (this.isBlank(value)) {
			category = AccreditCategory.None;
		}
		Object obj = this.getQueryCondition(queryConditions, key);
		if (obj instanceof Integer) {
			int index = (int) obj;
			if (index < AccreditCategory.values().length) {
				category = AccreditCategory.values()[index];
			}
		} else if (obj instanceof BpmQueryCategory.HGAccreditCategory) {
			category = this.getAccreditCategory((BpmQueryCategory.HGAccreditCategory) obj);
		}
		return category;
	}

	/**
	 * 应用值
	 * 
	 * @param value
	 * @return
	 */
	public ViewAppListQuery setAppValue(String value) {
		this.putQueryValue("appValue", value);
		return this;
	}

	/**
	 * 应用认证方式
	 * 
	 * @param category
	 * @return
	 */
	public ViewAppListQuery setAppCategory(BpmQueryCategory.HGAccreditCategory category) {
		// A null category leaves any category stored earlier unchanged.
		if (category == null)
			return this;

		this.putQueryValue("appCategory", category);
		return this;
	}

	/**
	 * 扩展属性集
	 * 
	 * @param value
	 * @return
	 */
	public ViewAppListQuery setExtAttrs(String value) {
		this.putQueryValue("extAttrs", value);
		return this;
	}

	@Override
	protected <T> ObjectNode getNeedDatas(T t, ObjectNode node) {
		if (node == null) {
			node = this.getMapper().createObjectNode();
		}

		// The helper entity Viewapplication carries appCode, so both code and appCode come from
		// it. The SDK ViewApplication falls back to app_ouview_id as code and sets no appCode.
		// Both use app_ouview_id for pk and id and app_id for pId.
		if (t instanceof Viewapplication) {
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
			node.put("viewValue", vo.getView_code());
			node.put("appValue", vo.getApp_id());

			node.put("nodeType", "viewApplication");
		}

		return node;
	}

}
