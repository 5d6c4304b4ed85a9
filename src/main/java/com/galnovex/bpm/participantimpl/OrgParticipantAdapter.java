/*
 * Resolves organization-type participants into users. find() normally runs the user list query
 * once per detail, taking the detail id as root organization GUID and its view value, and merges
 * the converted results. Inside an AssignCheckCmd it skips querying and wraps each detail as a
 * participant whose id is the detail's JSON. findUsersByOrg runs the same user query with
 * caller-given view, organization, depth and rank, limited to common status.
 */
package com.galnovex.bpm.participantimpl;

import cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;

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

/**
 * 
* <p>Description:[组织取值类]</p>
 */
public class OrgParticipantAdapter extends BaseParticipantAdapter {

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem,
			ParticipantContext participantContext) {
		ProcessParticipantDetail[] processParticipantDetails = processParticipantItem.getDetails();
		// No details yields null, whereas every other path returns a list, possibly empty.
		if (processParticipantDetails == null || processParticipantDetails.length == 0) {
			return null;
		}
		List<Participant> participants = new ArrayList<Participant>();
		// 非连签、传阅时按组织查询用户；连签、传阅时直接返回源参与者信息
		if (Context.getCommandContext() == null || ParticipantContext.getCommand() == null
				|| !(ParticipantContext.getCommand() instanceof AssignCheckCmd)) {
			// Reached unless a command context exists and the current command is an
			// AssignCheckCmd; each detail gets its own query.
			for (ProcessParticipantDetail processParticipantDetail : processParticipantDetails) {
				// 根据视图guid获得扩展视图的值
				String viewValue = getViewValue(processParticipantDetail);
				// 获取扩展视图的类别
				BpmQueryCategory.HGAccreditCategory viewCategory = BpmQueryCategory.HGAccreditCategory.Guid;
				// The detail id is taken as the root organization GUID, matching the OrgGuid
				// category set next; the view category is always Guid.
				String parentOrgValue = processParticipantDetail.getId();
				// 获取扩展的父节点的值的类别
				BpmQueryCategory.HGOrganizationCategory parentCategory = BpmQueryCategory.HGOrganizationCategory.OrgGuid;
				// 查询用户信息
				IListQuery userQuery = ListQueryUtil.getQuery(QueryKey.userQuery);
				// 查询条件
				Map<String, Object> queryConditions = new HashMap<String, Object>(10, 1f);
				// 参与者视图值
				queryConditions.put("viewValue", viewValue);
				// 参与者视图类别
				queryConditions.put("viewCategory", viewCategory);
				// 参与者父节点的值
				queryConditions.put("rootOrgValue", parentOrgValue);
				// 参与者父节点的类别
				queryConditions.put("rootOrgCategory", parentCategory);
				// 指定父节点获得参与者的层数，可以获得不大于这个层数的所有人
				queryConditions.put("depth", Integer.valueOf(0));
				// 设置获取的列表对象类别为用户
				queryConditions.put("listObjectCategory", BpmQueryCategory.HGListObjectCategory.Users);
				// Only the conditions map drives the query, with null as the first argument; empty
				// results are skipped, and users found under several details are added once per
				// detail, without removing duplicates.
				ObjectNode objectNode = userQuery.loadDatas(null, queryConditions);
				List<Participant> list = convert(objectNode);
				if (list == null || list.size() == 0) {
					continue;
				}
				participants.addAll(list);
			}
		} else {
			// 连签、传阅、再指派
			for (ProcessParticipantDetail processParticipantDetail : processParticipantDetails) {
				// Tags the detail as ORG before serializing so the type travels in the JSON; this
				// changes the caller's detail object.
				processParticipantDetail.addOthers("type", "ORG");
				// The detail's bean properties become a JSON string used as the participant id,
				// while code and name both get the raw detail id; for detail id X, code and name
				// are X and id is the full JSON.
				JSONObject ac = JSONObject.fromObject(processParticipantDetail);
				Participant participant = new Participant();
				participant.setId(ac.toString());
				participant.setCode(processParticipantDetail.getId());
				participant.setName(processParticipantDetail.getId());
				participants.add(participant);
			}
		}
		return participants;
	}

	/**
	 * 根据视图值、用户状态、用户密级查询组织内用户
	 * 
	 * @param viewValue
	 * @param orgValues
	 * @param orgDepth
	 * @param userRank
	 * @return
	 */
	public List<Participant> findUsersByOrg(String viewValue, String orgValues, int orgDepth, String userRank) {
		// Null or empty view value selects None, otherwise ViewGuid; organization values map the
		// same way to NONE or ORG_GUID. Example: viewValue "" with orgValues "g1" queries with
		// None and ORG_GUID.
		ViewCategory viewCategory = ViewCategory.None;
		if (viewValue != null && !viewValue.equals("")) {
			viewCategory = ViewCategory.ViewGuid;
		}
		OrganizationCategory orgCategory = OrganizationCategory.NONE;
		if (orgValues != null && !orgValues.equals("")) {
			orgCategory = OrganizationCategory.ORG_GUID;
		}
		// 设置用户状态为正常
		ObjectStatusCategories status = ObjectStatusCategories.Common;
		// 查询用户信息
		IListQuery userQuery = ListQueryUtil.getQuery(QueryKey.userQuery);
		// 查询条件
		Map<String, Object> queryConditions = new HashMap<String, Object>(8, 1f);
		// 参与者视图值
		queryConditions.put("viewValue", viewValue);
		// 参与者视图类别
		queryConditions.put("viewCategory", viewCategory);
		// 参与者父节点的值
		queryConditions.put("rootOrgValue", orgValues);
		// 参与者父节点的类别
		queryConditions.put("orgCategory", orgCategory);
		// 指定父节点获得参与者的层数
		queryConditions.put("depth", Integer.valueOf(orgDepth));
		// 参与者密级
		queryConditions.put("userRank", userRank);
		// 用户状态
		queryConditions.put("objectStatusCategory", status);
		// The result goes straight through convert, so a missing or malformed result gives an
		// empty list, not null.
		ObjectNode objectNode = userQuery.loadDatas(null, queryConditions);
		return convert(objectNode);
	}

}
