/*
 * Lists the views for a user, read through an Ogu bean reader that takes the userValue condition
 * as a user GUID. loadDatas merges the stored queryParams into the caller's conditions and fetches
 * ViewInfosByUser entries. It drops null entries, entries without a view GUID and entries whose
 * view code and display name fail the search filter. It then counts the rest, pages them and turns
 * them into JSON. loadData stores pk as viewValue before delegating. getNeedDatas maps both OuView
 * and ViewInfosByUser onto the same node keys.
 */
package com.galnovex.bpm.engine.query;

import cn.gov.customs.casp.sdk.h4a.entity.OuView;
import cn.gov.customs.casp.sdk.h4a.entity.ViewInfosByUser;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory;
import cn.gov.customs.casp.sdk.h4a.passport.IOguBeanReader;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.helper.HGOguBeanReaderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewListQuery extends HaiGuanListQuery {

	public ViewListQuery() {
		super();
	}

	protected IOguBeanReader reader = new HGOguBeanReaderHelper();

	@Override
	public ObjectNode loadData(String pk, Map<String, Object> queryConditions) {
		ObjectNode result = this.getMapper().createObjectNode();
		// An empty pk returns an object without totalCount or content.
		if (pk == null || pk.equals("")) {
			return result;
		}
		if (queryConditions == null) {
			queryConditions = new HashMap<String, Object>(2, 1f);
		}
		// Mutates a caller-supplied map, which keeps viewValue afterwards.
		queryConditions.put("viewValue", pk);

		return this.loadDatas(null, queryConditions);
	}

	@Override
	public ObjectNode loadDatas(int start, int count, String searchText, Map<String, Object> queryConditions) {
		ObjectNode result = this.getMapper().createObjectNode();
		if (queryConditions != null) {
			// Stored parameters override caller keys. With no caller map, queryParams is used
			// directly.
			if (this.queryParams != null && this.queryParams.size() > 0) {
				queryConditions.putAll(this.queryParams);
			}
		} else {
			queryConditions = this.queryParams;
		}
		ViewInfosByUser[] entities = this.getViewsByUser(queryConditions);

		// getViewsByUser returns null when the reader throws, so null is guarded here.
		int len = entities != null ? entities.length : 0;
		if (len > 0) {
			List<ViewInfosByUser> list = new ArrayList<ViewInfosByUser>(Arrays.asList(entities));

			int v_size = list.size();
			// Backward iteration keeps the indexes of unvisited entries stable while removing.
			for (int i = v_size - 1; i >= 0; i--) {
				ViewInfosByUser v = list.get(i);
				if (v == null || this.isBlank(v.getView_guid())) {
					list.remove(i);
				} else if (!this.filter(v, new String[] { "getView_code", "getDisplay_name" }, searchText)) {
					list.remove(i);
				}
			}
			// Taken before paging, so it counts every matching view.
			int totalCount = list.size();
			result.put("totalCount", totalCount);
			list = this.getPageData(list, start, count);
			// The returned node is not kept. Content appears only if the given result is filled in
			// place; otherwise the default below adds an empty array.
			this.changeListToObjectNode(list, result, queryConditions);
		}

		if (result.get("totalCount") == null) {
			result.put("totalCount", 0);
		}
		if (result.get("content") == null) {
			result.put("content", this.getMapper().createArrayNode());
		}

		return result;
	}

	/**
	 * Returns null, not an empty array, when the reader throws or finds nothing.
	 */
	protected OuView[] getViews(Map<String, Object> queryConditions) {
		OuView[] entities = null;
		String viewValue = this.getQueryConditionValue(queryConditions, "viewValue");
		ViewCategory viewCategory = this.getViewCategory(viewValue, queryConditions, "viewCategory");
		try {
			entities = reader.getBeanOuView(viewValue, viewCategory);
		} catch (Exception e) {
			this.logger.error(e);
		}
		return entities;
	}

	protected ViewInfosByUser[] getViewsByUser(Map<String, Object> queryConditions) {
		ViewInfosByUser[] entities = null;
		// The userValue condition is passed as a user GUID, and a missing key passes whatever
		// getQueryConditionValue yields.
		String userGuid = this.getQueryConditionValue(queryConditions, "userValue");
		try {
			entities = reader.getBeanViewInfosByUser(userGuid, UserCategory.USER_GUID, false);
		} catch (Exception e) {
			this.logger.error(e);
		}
		return entities;
	}

	@Override
	protected ViewCategory getViewCategory(String viewValue, Map<String, Object> queryConditions, String key) {
		return super.getViewCategory(viewValue, queryConditions, key);
	}

	/**
	 * 视图值
	 * 
	 * @param value
	 * @return
	 */
	public ViewListQuery setViewValue(String value) {
		this.putQueryValue("viewValue", value);
		return this;
	}

	/**
	 * 视图认证方式
	 * 
	 * @param category
	 * @return
	 */
	public ViewListQuery setViewCategory(BpmQueryCategory.HGAccreditCategory category) {
		// A null category keeps any category stored earlier.
		if (category == null)
			return this;

		this.putQueryValue("viewCategory", category);
		return this;
	}

	@Override
	protected <T> ObjectNode getNeedDatas(T t, ObjectNode node) {
		if (node == null) {
			node = this.getMapper().createObjectNode();
		}
		// Only OuView sets pId, from its tree root. ViewInfosByUser nodes carry no parent id.
		if (t instanceof OuView) {
			OuView vo = (OuView) t;
			node.put("pk", vo.getView_guid());
			node.put("code", vo.getView_code());
			node.put("name", vo.getDisplay_name());
			node.put("id", vo.getView_guid());
			node.put("pId", vo.getTreeroot());
			node.put("viewValue", vo.getView_guid());

			node.put("nodeType", "view");
		}
		if (t instanceof ViewInfosByUser) {
			ViewInfosByUser vo = (ViewInfosByUser) t;
			node.put("pk", vo.getView_guid());
			node.put("code", vo.getView_code());
			node.put("name", vo.getDisplay_name());
			node.put("id", vo.getView_guid());
			node.put("viewValue", vo.getView_guid());

			node.put("nodeType", "view");
		}

		return node;
	}

}
