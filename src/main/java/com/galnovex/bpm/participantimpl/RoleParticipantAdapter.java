/*
 * Resolves role-based participant items into lists of Participant. When an AssignCheckCmd is
 * running inside an Activiti command context, each detail is turned into a Participant directly,
 * with no lookup. Otherwise each detail's role id, together with the view and app codes from the
 * detail's extra attributes, is sent as a getUserInRole query through the user list query, and the
 * converted results are concatenated. findUsersByRole runs one such query from explicit GUID
 * arguments, and marks each empty argument with a None category.
 */
package com.galnovex.bpm.participantimpl;

import cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.cmd.AssignCheckCmd;
import com.galnovex.bpm.engine.query.BpmQueryCategory;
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

import net.sf.json.JSONObject;

import org.activiti.engine.impl.context.Context;

public class RoleParticipantAdapter extends BaseParticipantAdapter {
	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem, ParticipantContext participantContext) {
		ProcessParticipantDetail[] details = processParticipantItem.getDetails();
		// Returns null, not an empty list, when the item has no details, so callers must handle
		// null.
		if (details == null || details.length == 0)
			return null;

		List<Participant> result = new ArrayList<Participant>();
		// In check mode no user is looked up: each Participant's id is the detail serialized as
		// JSON, and its code and name are both the role id.
		if (Context.getCommandContext() != null && ParticipantContext.getCommand() != null
				&& ParticipantContext.getCommand() instanceof AssignCheckCmd) {
			for (ProcessParticipantDetail detail : details) {
				// Tags the detail with type ROLE before serializing, so the JSON id records which
				// kind of participant it came from.
				detail.addOthers("type", "ROLE");
				JSONObject jsonObj = JSONObject.fromObject(detail);
				Participant p = new Participant();
				p.setId(jsonObj.toString());
				p.setCode(detail.getId());
				p.setName(detail.getId());
				result.add(p);
			}
			return result;
		}
		for (ProcessParticipantDetail processParticipantDetail : details) {

			String viewValue = processParticipantDetail.getFromOthers("viewValue");
			// The view and the app are matched by code, but the role is matched by Guid, because
			// roleValue is the detail id itself.
			BpmQueryCategory.HGAccreditCategory viewCategory = BpmQueryCategory.HGAccreditCategory.Code;
			String roleValue = processParticipantDetail.getId();
			BpmQueryCategory.HGAccreditCategory roleCategory = BpmQueryCategory.HGAccreditCategory.Guid;
			String appValue = processParticipantDetail.getFromOthers("appValue");
			BpmQueryCategory.HGAccreditCategory appCategory = BpmQueryCategory.HGAccreditCategory.Code;

			IListQuery query = ListQueryUtil.getQuery(QueryKey.userQuery);
			// A capacity of 10 with load factor 1 holds the seven conditions without rehashing.
			Map<String, Object> queryConditions = new HashMap<String, Object>(10, 1);
			queryConditions.put("queryType", "getUserInRole");
			queryConditions.put("viewValue", viewValue);
			queryConditions.put("viewCategory", viewCategory);
			queryConditions.put("roleValue", roleValue);
			queryConditions.put("roleCategory", roleCategory);
			queryConditions.put("appValue", appValue);
			queryConditions.put("appCategory", appCategory);
			ObjectNode on = query.loadDatas(null, queryConditions);
			List<Participant> temp = convert(on);
			// Null or empty results for a detail are skipped. Users found under several details
			// are appended once per detail, with no de-duplication.
			if (temp != null && temp.size() != 0) {
				result.addAll(temp);
			}
		}
		// Returns an empty list, not null, when details exist but no query finds anyone.
		return result;
	}

	/**
	 * 通过角色找人
	 * 
	 * @param parentOrganizationValue
	 *            上级部门Guid
	 * @param appValue
	 *            应用Guid
	 * @param viewValue
	 *            视图Guid
	 * @param roleValues
	 *            用", "分隔的角色Guid（（注意用逗号后面跟一个空格））
	 * @return 查找结果
	 */
	public List<Participant> findUsersByRole(String parentOrganizationValue, String appValue, String viewValue,
			String roleValues) {
		// Each argument selects its category by emptiness: for example, appValue "" gives
		// AccreditCategory.None, while viewValue "abc" gives Guid. Null is handled the same way as
		// "".
		OrganizationCategory parentOrganizationCategory;
		if (parentOrganizationValue == null || parentOrganizationValue.equals("")) {
			parentOrganizationCategory = OrganizationCategory.NONE;
		} else {
			parentOrganizationCategory = OrganizationCategory.ORG_GUID;
		}
		AccreditCategory appCategory;
		if (appValue == null || appValue.equals("")) {
			appCategory = AccreditCategory.None;
		} else {
			appCategory = AccreditCategory.Guid;
		}
		AccreditCategory viewCategory;
		if (viewValue == null || viewValue.equals("")) {
			viewCategory = AccreditCategory.None;
		} else {
			viewCategory = AccreditCategory.Guid;
		}

		AccreditCategory roleCategory;
		if (roleValues == null || roleValues.equals("")) {
			roleCategory = AccreditCategory.None;
		} else {
			roleCategory = AccreditCategory.Guid;
		}

		// Unlike find, this query also carries orgCategory and orgValue, and every non-empty value
		// is matched by Guid rather than by code.
		IListQuery query = ListQueryUtil.getQuery(QueryKey.userQuery);
		Map<String, Object> queryConditions = new HashMap<String, Object>(10, 1);
		queryConditions.put("viewValue", viewValue);
		queryConditions.put("viewCategory", viewCategory);
		queryConditions.put("orgCategory", parentOrganizationCategory);
		queryConditions.put("orgValue", parentOrganizationValue);
		queryConditions.put("appCategory", appCategory);
		queryConditions.put("appValue", appValue);
		queryConditions.put("roleCategory", roleCategory);
		queryConditions.put("roleValue", roleValues);
		queryConditions.put("queryType", "getUserInRole");

		ObjectNode result = query.loadDatas(null, queryConditions);
		// Returns whatever convert yields for the query result, without the null or empty check
		// that find applies.
		return convert(result);
	}
}
