/*
 * Lists and creates user groups over REST. The GET handler maps URL parameters into a
 * BpmUserGroupQueryRequest and delegates to the inherited getUserGroupsFromQueryRequest, passing
 * the root URL. The POST handler converts the JSON body to an entity, then validates and saves it.
 * It answers 201 with a response built from the saved entity.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.usergroup.BpmUserGroupResponse;
import com.galnovex.bpm.rest.utils.StringUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.rest.common.api.DataResponse;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmUserGroupCollectionResource extends BpmBaseUserGroupResource {

	@RequestMapping(value = "/identity/ext/usergroups", method = RequestMethod.GET, produces = "application/json")
	public DataResponse getUserGroups(@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
		BpmUserGroupQueryRequest request = null;
		// A null parameter map leaves request null, and that null is passed on.
		if (requestParams != null) {
			try {
				JSONObject json = (JSONObject) toJSON(requestParams);
				request = toJavaObject(json, BpmUserGroupQueryRequest.class);
			} catch (Exception e) {
				logger.error("Request params is error!", e);
				// Conversion failures are logged and reported as illegal arguments.
				throw new ActivitiIllegalArgumentException("Request params is error!");
			}
		}

		return getUserGroupsFromQueryRequest(request, httpRequest.getRequestURL().toString().replace("/identity/ext/usergroups", ""));
	}

	@RequestMapping(value = "/identity/ext/usergroups", method = RequestMethod.POST, produces = "application/json")
	public BpmUserGroupResponse createUserGroup(@RequestBody JSONObject bpmRestRequest, HttpServletRequest request, HttpServletResponse response) {
		UserGroupEntity entity = null;
		try {
			entity = toJavaObject(bpmRestRequest, UserGroupEntity.class);
			// Validation runs inside the try, so its exceptions are rewrapped under the generic
			// save-error message.
			checkEntity(entity);
			BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().save(entity);
		} catch (Exception e) {
			logger.error("保存用户组时出错了", e);
			throw new ActivitiException("保存用户组时出错了", e);
		}

		response.setStatus(HttpStatus.CREATED.value());
		return ((BpmRestResponseFactory) restResponseFactory).createUserGroupResponse(entity, request.getRequestURL().toString().replace("/identity/ext/usergroups", ""));
	}

	/**
	 * The checks run in order: blank code, blank name, then a code-only existence count, which is
	 * not scoped by tenant.
	 */
	protected void checkEntity(UserGroup entity) {
		if (StringUtils.isBlank(entity.getCode()))
			throw new ActivitiException("用户组code不能为空！");
		if (StringUtils.isBlank(entity.getName()))
			throw new ActivitiException("用户组名称不能为空！");
		UserGroupQueryParam userGroupQueryParam = new UserGroupQueryParam();
		userGroupQueryParam.setCode(entity.getCode());
		long count = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().count(userGroupQueryParam);
		if (count > 0)
			throw new ActivitiException("用户组CODE已存在！");
	}
}
