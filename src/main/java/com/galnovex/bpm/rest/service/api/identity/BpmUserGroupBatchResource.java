/*
 * Creates many user groups in one POST request, validating the whole batch before anything is
 * written. It rejects a code that appears twice in the request, any code that already exists, a
 * blank name, and a code already counted for the item's tenant. Only if every item passes are the
 * entities inserted with a single insertUserGroups call. Each saved entity then gets a response
 * built with the server root URL, and the status is 201.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.rest.service.api.BpmBatchRequest;
import com.galnovex.bpm.rest.service.api.BpmBatchResponse;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.usergroup.BpmUserGroupRequest;
import com.galnovex.bpm.rest.service.api.identity.usergroup.BpmUserGroupResponse;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmUserGroupBatchResource extends BpmBaseUserGroupResource {

	@RequestMapping(value = "/batch/ext/usergroups", method = RequestMethod.POST, produces = "application/json")
	public BpmBatchResponse<BpmUserGroupResponse> saveUserGroups(@RequestBody BpmBatchRequest<BpmUserGroupRequest> bpmRequest,
			@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest, HttpServletResponse response) {
		List<BpmUserGroupRequest> userGroupRequests = bpmRequest.getReuqestBody();
		BpmBatchResponse<BpmUserGroupResponse> bpmBatchResponse = new BpmBatchResponse<BpmUserGroupResponse>();
		List<String> codesList = new ArrayList<String>();
		// Detects duplicates inside the request, e.g. codes ["a","b","a"] fail at the third item;
		// two null codes also count as duplicates.
		for (BpmUserGroupRequest bpmUserGroupRequest : userGroupRequests) {
			String codeTemp = bpmUserGroupRequest.getCode();
			if (codesList.contains(codeTemp))
				throw new ActivitiException("用户组Id不能重复！");
			codesList.add(codeTemp);
		}

		UserGroupQueryParam codesQueryParam = new UserGroupQueryParam();
		// One query covers all codes; any match aborts the batch and lists the codes that already
		// exist.
		codesQueryParam.setCodes(codesList);
		List<UserGroupEntity> queryList = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().query(codesQueryParam);
		if (queryList != null && queryList.size() > 0) {
			List<String> existingCodes = new ArrayList<String>();
			for (UserGroupEntity userGroupEntity : queryList) {
				String codeTemp = userGroupEntity.getCode();
				existingCodes.add(codeTemp);
			}
			throw new ActivitiException("用户组ID" + ArrayUtils.toString(existingCodes) + "已存在！");
		}

		List<UserGroupEntity> userGroups = new ArrayList<UserGroupEntity>();
		List<BpmUserGroupResponse> bpmUserGroupResponses = new ArrayList<BpmUserGroupResponse>(userGroupRequests.size());
		for (BpmUserGroupRequest bpmUserGroupRequest : userGroupRequests) {
			UserGroupEntity entity = new UserGroupEntity();
			// The request object goes through JSON so the inherited populateUserGroupFromRequest
			// can fill the entity.
			populateUserGroupFromRequest(entity, (JSONObject)toJSON(bpmUserGroupRequest));
			if (entity.getName() == null || "".equals(entity.getName().trim()))
				throw new ActivitiException("用户组名称不能为空！");
			UserGroupQueryParam userGroupQueryParam = new UserGroupQueryParam();
			userGroupQueryParam.setCode(bpmUserGroupRequest.getCode());
			userGroupQueryParam.setTenantId(bpmUserGroupRequest.getTenantId());
			// This second check is scoped to the item's code and its tenant, unlike the code-only
			// query above.
			long count = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().count(userGroupQueryParam);
			if (count != 0)
				throw new ActivitiException("用户组ID已存在！");
			// Entities are only collected here, so one bad item rejects the whole batch before any
			// insert.
			userGroups.add(entity);
		}
		try {
			BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().insertUserGroups(userGroups);
		} catch (Exception e) {
			// An insert failure is wrapped without its message being appended.
			throw new ActivitiException("保存用户组时出错了", e);
		}

		for (UserGroupEntity entity : userGroups) {

			// The response URLs use the request URL with the batch path removed.
			bpmUserGroupResponses.add(((BpmRestResponseFactory) restResponseFactory).createUserGroupResponse(entity, httpRequest.getRequestURL().toString().replace("/batch/ext/usergroups", "")));
		}
		response.setStatus(HttpStatus.CREATED.value());
		bpmBatchResponse.setResponseBody(bpmUserGroupResponses);
		return bpmBatchResponse;
	}
}
