/*
 * Supports the user link endpoints. A request object's properties are copied onto an entity, a
 * link is loaded by id through the user service's query, and listing is handed to
 * BpmUserLinkPaginateList together with the raw request parameters. Unlike the other identity
 * bases it does not extend BpmBaseResource, so the response factory is injected here directly.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkRequest;
import com.galnovex.bpm.rest.utils.BeanUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;
import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * userlink基本业务
 *
 */
public class BpmBaseUserLinkResource {

	/**
	 * Passed into every paginated list this class builds.
	 */
	@Autowired
	protected RestResponseFactory restResponseFactory;
	
	/**
	 * 填充userlinkEntity的值
	 * 
	 * @param userLinkEntity
	 * @param bpmRestRequest
	 */
	protected void populateUserLinkFromRequest(UserLinkEntity userLinkEntity, BpmUserLinkRequest bpmRestRequest) {
		// Both arguments must be non-null. The copy is delegated wholesale to BeanUtils and
		// applies none of the per-field "~" rules used by the other populate methods.
		if (userLinkEntity == null || bpmRestRequest == null) {
			throw new ActivitiException("'entity' 和'bpmRestRequest'都不能为空");
		}
		//拷贝值
		BeanUtils.copyProperties(userLinkEntity, bpmRestRequest);
		return;
	}

	/**
	 * 根据id查询相关实体
	 * 
	 * @param userLinkId
	 * @return
	 */
	protected UserLinkEntity getUserLinkFromRequest(String userLinkId) {
		UserLinkEntity userLinkEntity = null;
		IUserService userService = BpmServiceUtils.getBpmEngineConfiguration().getUserService();
		UserLinkQueryParam userLinkQueryParam = new UserLinkQueryParam();
		userLinkQueryParam.id(userLinkId);
		List<UserLinkEntity> userLinks = userService.query(userLinkQueryParam);
		int size = userLinks != null ? userLinks.size() : 0;
		// A null or empty result throws not-found; otherwise the first link in the list is
		// returned.
		if (size == 0) {
			throw new ActivitiObjectNotFoundException("Could not find a entity with id '" + userLinkId + "' in current tenant.", UserEntity.class);
		} else {
			userLinkEntity = userLinks.get(0);
		}
		return userLinkEntity;
	}

	/**
	 * 根据url参数构建查询实体
	 * 
	 * @param bpmqueryRequest
	 * @param requestParams
	 * @param fullRequestUrl
	 * @return
	 */
	protected DataResponse getUserLinksFromQueryRequest(BpmUserLinkQueryRequest bpmqueryRequest, Map<String, String> requestParams, String fullRequestUrl) {
		// The raw request parameters travel alongside the query object so the paginator can read
		// them.
		return (new BpmUserLinkPaginateList(this.restResponseFactory, fullRequestUrl)).paginateList(requestParams, bpmqueryRequest, BpmServiceUtils.getBpmEngineConfiguration().getUserService());
	}

}
