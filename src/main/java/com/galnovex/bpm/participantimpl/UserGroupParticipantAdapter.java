/*
 * Resolves user-group items into the users under those groups. find issues one getUserInGroup
 * query per detail, using the detail id as a GROUP_GUID, the view value from getViewValue as a
 * ViewGuid, a null userRank and the Common object status. It then concatenates the converted
 * results. findUsersByUserGroup runs a single query built from explicit arguments, choosing a None
 * category for each empty value.
 */
package com.galnovex.bpm.participantimpl;

import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.GroupCategory;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;
import com.galnovex.bpm.service.util.ListQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按用户组选择人员：查找用户组底下的人员
 *
 */
public class UserGroupParticipantAdapter extends BaseParticipantAdapter {

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem, ParticipantContext participantContext) {
		ProcessParticipantDetail[] details = processParticipantItem.getDetails();
		// Returns null rather than an empty list when the item carries no details.
		if (details == null || details.length == 0)
			return null;
		List<Participant> result = new ArrayList<Participant>();
		for (ProcessParticipantDetail processParticipantDetail : details) {
			// The view value comes from the base class's getViewValue and is always tagged
			// ViewGuid, even if it is null.
			String viewValue = getViewValue(processParticipantDetail);
			ViewCategory viewCategory = ViewCategory.ViewGuid;
			String groupValues = processParticipantDetail.getId();
			GroupCategory groupCategory = GroupCategory.GROUP_GUID;
			// No rank is passed, so the query receives a null userRank for every detail.
			String userRank = null;
			ObjectStatusCategories objectStatusCategories = ObjectStatusCategories.Common;
			IListQuery query = ListQueryUtil.getQuery(QueryKey.userQuery);
			Map<String, Object> queryConditions = new HashMap<String, Object>(10, 1);
			queryConditions.put("queryType", "getUserInGroup");
			queryConditions.put("viewValue", viewValue);
			queryConditions.put("viewCategory", viewCategory);
			queryConditions.put("groupCategory", groupCategory);
			queryConditions.put("userGroupValue", groupValues);
			queryConditions.put("userRank", userRank);
			queryConditions.put("objectStatusCategory", objectStatusCategories);
			ObjectNode on = query.loadDatas(null, queryConditions);
			// Details whose query converts to null or to an empty list add nothing. Users shared
			// by several groups are appended once per group.
			List<Participant> temp = convert(on);
			if (temp != null && temp.size() != 0) {
				result.addAll(temp);
			}
		}
		// Returns an empty list when every per-detail query comes back empty.
		return result;
	}

	/**
	 * 通过用户组来查找用户
	 * 
	 * @param viewValue
	 *            视图Guid
	 * @param groupValues
	 *            多个用户组Guid用", "分隔（注意用逗号后面跟一个空格）
	 * @param userRank
	 *            查找用户级别：如 84,242,234,302,243（注意用逗号分隔）
	 * @return 查找结果
	 */
	public List<Participant> findUsersByUserGroup(String viewValue, String groupValues, String userRank) {
		ViewCategory viewCategory;
		// Null or "" selects ViewCategory.None, and any other value selects ViewGuid. The same
		// rule applies to groupValues, which gives GroupCategory.NONE or GROUP_GUID.
		if (viewValue == null || viewValue.equals("")) {
			viewCategory = ViewCategory.None;
		} else {
			viewCategory = ViewCategory.ViewGuid;
		}

		GroupCategory groupCategory;
		if (groupValues == null || groupValues.equals("")) {
			groupCategory = GroupCategory.NONE;
		} else {
			groupCategory = GroupCategory.GROUP_GUID;
		}
		ObjectStatusCategories objectStatusCategories = ObjectStatusCategories.Common;
		IListQuery query = ListQueryUtil.getQuery(QueryKey.userQuery);
		// Unlike find, this map has no queryType entry. It holds six conditions, including the
		// caller's userRank string as given.
		Map<String, Object> queryConditions = new HashMap<String, Object>(10, 1);
		queryConditions.put("viewValue", viewValue);
		queryConditions.put("viewCategory", viewCategory);
		queryConditions.put("groupCategory", groupCategory);
		queryConditions.put("userGroupValue", groupValues);
		queryConditions.put("userRank", userRank);
		queryConditions.put("objectStatusCategory", objectStatusCategories);
		ObjectNode on = query.loadDatas(null, queryConditions);
		// Returns the converted result directly, without checking it for null or emptiness.
		return convert(on);
	}
}
