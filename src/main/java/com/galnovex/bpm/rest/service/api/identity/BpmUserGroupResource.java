/*
 * Serves single user-group REST calls on one path: reading, deleting and updating a group. Each
 * handler first loads the group through the inherited getUserGroupFromRequest, then hands
 * persistence to the user-group service from the engine configuration. Read and update build their
 * reply with the shared response factory, cast to BpmRestResponseFactory, and pass it a base URL
 * cut from the incoming request URL.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.usergroup.BpmUserGroupResponse;
import com.galnovex.bpm.server.BpmServiceUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户组resource
 *
 */
@RestController
public class BpmUserGroupResource extends BpmBaseUserGroupResource {

	@RequestMapping(value = "/identity/ext/usergroups/{userGroupId}", method = RequestMethod.GET, produces = "application/json")
	public BpmUserGroupResponse getUserGroup(@PathVariable String userGroupId, HttpServletRequest request) {
		UserGroupEntity entity = super.getUserGroupFromRequest(userGroupId);
		String servicerRootUrl = (request.getRequestURL().toString());
		// Keeps the request URL up to the first "/identity/ext/usergroups/", so
		// ".../api/identity/ext/usergroups/g1" yields ".../api" as the root the factory builds
		// links from.
		servicerRootUrl = servicerRootUrl.substring(0,servicerRootUrl.indexOf("/identity/ext/usergroups/"));
		return ((BpmRestResponseFactory) restResponseFactory).createUserGroupQueryResponse(entity,servicerRootUrl);
	}

	@RequestMapping(value = "/identity/ext/usergroups/{userGroupId}", method = RequestMethod.DELETE)
	public void deleteUserGroup(@PathVariable String userGroupId, HttpServletResponse response) {
		UserGroupEntity entity = getUserGroupFromRequest(userGroupId);
		try {
			BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().delete(entity);
		} catch (Exception e) {
			logger.error("删除用户组出错了：'" + userGroupId + "'", e);
			throw new ActivitiException("删除用户组出错了：'" + userGroupId + "'");
		}
		response.setStatus(HttpStatus.NO_CONTENT.value());
	}

	@RequestMapping(value = "/identity/ext/usergroups/{userGroupId}", method = RequestMethod.PUT, produces = "application/json")
	public BpmUserGroupResponse updateUserGroup(@PathVariable String userGroupId, @RequestBody JSONObject bpmRestRequest,
			HttpServletRequest request) {
		UserGroupEntity entity = getUserGroupFromRequest(userGroupId);
		boolean isChanged = populateUserGroupFromRequest(entity, bpmRestRequest);
		// populateUserGroupFromRequest reports whether any field changed; when nothing did, the
		// save is skipped but the group is still returned.
		if (isChanged) {
			try {
				BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().save(entity);
			} catch (Exception e) {
				logger.error("更新用户组报错了'" + userGroupId + "'", e);
				throw new ActivitiException("更新用户组报错了'" + userGroupId + "'");
			}
		}
		String servicerRootUrl = (request.getRequestURL().toString());
		servicerRootUrl = servicerRootUrl.substring(0,servicerRootUrl.indexOf("/identity/ext/usergroups/"));
		return ((BpmRestResponseFactory) restResponseFactory).createUserGroupResponse(entity,servicerRootUrl);
	}
}
