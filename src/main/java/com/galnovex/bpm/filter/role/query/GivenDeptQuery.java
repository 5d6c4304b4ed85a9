/*
 * Finds the participants who hold a given role inside one fixed department, the one named by the
 * role info's department code. find fills a condition map for a "getUserInRole" list query on the
 * user query service and hands the returned JSON to convert, which turns each object in the
 * "content" array into a Participant with id, name and code.
 */
package com.galnovex.bpm.filter.role.query;

import cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.filter.role.entity.HGRoleInfo;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.service.util.ListQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GivenDeptQuery {
	/**
	 * 
	 * @param hgRoleInfo HGRoleInfo实体
	 * @param roleValue 角色编码
	 * @param viewValue 业务视图
	 * @param appCode 应用code
	 */
	public List<Participant> find(HGRoleInfo hgRoleInfo,String roleValue,String viewValue,String appCode){
		//参与者查询实现
		AccreditCategory roleCategory = AccreditCategory.Guid;
		// The view and the application are identified by code, while the role (above) and the
		// organization (below) are identified by GUID, so roleValue and the department code must
		// be GUIDs.
		AccreditCategory viewCategory = AccreditCategory.Code;
		AccreditCategory appCategory = AccreditCategory.Code;
		OrganizationCategory orgCategory = OrganizationCategory.ORG_GUID;

		IListQuery query = ListQueryUtil.getQuery(QueryKey.userQuery);
		// Capacity 10 with load factor 1 holds the ten conditions put below without resizing.
		Map<String, Object> queryConditions = new HashMap<String,Object>(10,1);
		queryConditions.put("queryType", "getUserInRole");
		queryConditions.put("viewValue", viewValue);
		queryConditions.put("viewCategory", viewCategory);
		queryConditions.put("roleValue", roleValue);
		queryConditions.put("roleCategory", roleCategory);
		queryConditions.put("appValue", appCode);
		queryConditions.put("appCategory", appCategory);
		// The department code from the role info is the only organization filter, so users of the
		// role elsewhere are not returned.
		queryConditions.put("orgValue", hgRoleInfo.getDeptCode());
		queryConditions.put("orgCategory", orgCategory);
		queryConditions.put("extAttrs", "");
		// The first argument is passed as null; every filter travels in the condition map.
		ObjectNode on = query.loadDatas(null, queryConditions);
		return convert(on);
	}
	
    private List<Participant> convert(ObjectNode result) {
        // A null result or a result without "content" yields an empty list, so callers never
        // receive null.
        if (result == null || result.get("content") == null) {
            return new ArrayList<Participant>(0);
        }
        JsonNode jn = result.get("content");
        // A "content" value that is not an array also ends in the empty list below.
        if (jn instanceof ArrayNode) {
            ArrayNode arrays = (ArrayNode) jn;
            int size = arrays.size();
            List<Participant> list = new ArrayList<Participant>(size);
			for (int i = 0; i < size; i++) {
				// Array elements that are not JSON objects are skipped, so the list can be shorter
				// than the array.
				if (arrays.get(i) instanceof ObjectNode) {
            		ObjectNode node = (ObjectNode) arrays.get(i);
            		Participant participant = new Participant();
					// "pk" becomes the participant id; each value is read as text.
					participant.setId(node.get("pk").asText());
					participant.setName(node.get("name").asText());
					participant.setCode(node.get("code").asText());
					list.add(participant);
				}
        	}
            return list;
        }
        return new ArrayList<Participant>(0);

    }

}
