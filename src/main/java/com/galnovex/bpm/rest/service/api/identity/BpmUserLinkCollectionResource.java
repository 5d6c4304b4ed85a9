/*
 * Lists user links by query and creates a single user link. Listing copies the query-string
 * parameters onto a BpmUserLinkQueryRequest and leaves the work to the inherited
 * getUserLinksFromQueryRequest. Creation takes the posted body itself as the entity and resolves a
 * user code and, for org and user-group links, a target code into ids through one service query
 * each. It then checks required fields and the absence of an identical link, saves, and answers
 * 201.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkRequest;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkResponse;
import com.galnovex.bpm.rest.utils.BeanUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.rest.common.api.DataResponse;
import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户关系resource
 *
 */
@RestController
public class BpmUserLinkCollectionResource extends BpmBaseUserLinkResource {
	@RequestMapping(value="/identity/ext/userlinks", method = RequestMethod.GET, produces = "application/json")
	public DataResponse getUserLinks(@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
		BpmUserLinkQueryRequest request = new BpmUserLinkQueryRequest();
		// Copies matching parameters onto the request bean; requestParams is also passed on whole,
		// with the base URL formed by removing the collection path.
		BeanUtils.copyProperties(request,requestParams);
		return getUserLinksFromQueryRequest(request, requestParams, httpRequest.getRequestURL().toString().replace("/identity/ext/userlinks", ""));
	}

	@RequestMapping(value = "/identity/ext/userlinks", method = RequestMethod.POST, produces = "application/json")
	public BpmUserLinkResponse createUserLink(@RequestBody BpmUserLinkRequest bpmRestRequest, HttpServletRequest request,
			HttpServletResponse response) {

		// No copy is made: the lookups below write ids and the normalised type into the request
		// object, and that object is what gets saved and returned.
		UserLinkEntity entity = bpmRestRequest;

		// A userId in the body wins over userCode; when several users match the code, the first in
		// the result list is used, and no match is an error.
		if(StringUtils.isBlank(entity.getUserId()) && StringUtils.isNotBlank(bpmRestRequest.getUserCode())) {
			UserQueryParam userQueryParam = new UserQueryParam();
			userQueryParam.setCode(bpmRestRequest.getUserCode());
			List<? extends User> userList = BpmServiceUtils.getBpmEngineConfiguration().getUserService().query(userQueryParam);
			int size = userList!=null?userList.size():0;
			if(size == 0){
				throw new ActivitiException("设置用户关联关系时，根据用户code:"+bpmRestRequest.getUserCode()+"查询出错了！");
			}else {
				entity.setUserId(userList.get(0).getId());
			}
		}

		//org和usergroup 需要获取targetId

		if(UserLinkQueryParam.TYPE_ORG.equalsIgnoreCase(entity.getType())){
			entity.setType(UserLinkQueryParam.TYPE_ORG);
			// Only an org link whose targetId is blank is resolved; if targetCode is blank as
			// well, the request is rejected at once with its own message.
			if(StringUtils.isBlank(entity.getTargetId())){
				if(StringUtils.isNotBlank(bpmRestRequest.getTargetCode())) {
					OrgQueryParam orgQueryParam = new OrgQueryParam();
					orgQueryParam.setCode(bpmRestRequest.getTargetCode());
					List<? extends Org> orgList = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(orgQueryParam);
					int size = orgList!=null?orgList.size():0;
					if(size == 0){
						throw new ActivitiException("设置用户关联关系时，根据用户targetOrgCode:"+bpmRestRequest.getTargetCode()+"查询出错了！");
					}
					entity.setTargetId(orgList.get(0).getId());
				}else{
					throw new ActivitiException("设置用户关联关系时，targetId和targetCode不能同时为非空！");
				}
			}
		}else if(UserLinkQueryParam.TYPE_USERGROUP.equalsIgnoreCase(entity.getType())){
			// Same resolution as the org branch, against the user-group service.
			entity.setType(UserLinkQueryParam.TYPE_USERGROUP);
			if(StringUtils.isBlank(entity.getTargetId())){
				if(StringUtils.isNotBlank(bpmRestRequest.getTargetCode())) {
					UserGroupQueryParam userGroupQueryParam = new UserGroupQueryParam();
					userGroupQueryParam.setCode(bpmRestRequest.getTargetCode());
					List<? extends UserGroup> userGroupList = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().query(userGroupQueryParam);
					int size = userGroupList!=null?userGroupList.size():0;
					if(size == 0){
						throw new ActivitiException("设置用户关联关系时，根据用户targetUserGroupCode:"+bpmRestRequest.getTargetCode()+"查询出错了！");
					}
					entity.setTargetId(userGroupList.get(0).getId());
				}else{
					throw new ActivitiException("设置用户关联关系时，targetId和targetCode不能同时为非空！");
				}
			}
		}else if(UserLinkQueryParam.TYPE_ORG_MGR.equalsIgnoreCase(entity.getType())){
			entity.setType(UserLinkQueryParam.TYPE_ORG_MGR);
		}else if(UserLinkQueryParam.TYPE_WEIXIN.equalsIgnoreCase(entity.getType())){
			entity.setType(UserLinkQueryParam.TYPE_WEIXIN);
		}

		if(StringUtils.isBlank(entity.getTargetId())) {
			throw new ActivitiException("targetId不能为空！");
		}
		if(StringUtils.isBlank(entity.getUserId())) {
			throw new ActivitiException("userId不能为空！");
		}
		if(StringUtils.isBlank(entity.getType())) {
			throw new ActivitiException("type不能为空！");

		}
		// Counts stored links with the same userId, targetId and type; one or more means the link
		// exists and nothing is saved.
		UserLinkQueryParam userLinkQueryParam = new UserLinkQueryParam();
		userLinkQueryParam.setTargetId(entity.getTargetId());
		userLinkQueryParam.setUserId(entity.getUserId());
		userLinkQueryParam.setType(entity.getType());
		long count = BpmServiceUtils.getBpmEngineConfiguration().getUserService().count(userLinkQueryParam);
		if(count > 0){
			throw new ActivitiException("此用户关联关系已存在");
		}
		try {
			BpmServiceUtils.getBpmEngineConfiguration().getUserService().save(entity);
		} catch (Exception e) {
			// Save errors are rethrown with their cause kept, so no 201 is set.
			throw  new ActivitiException("保存用户关联关系出错了",e);
		}
		response.setStatus(HttpStatus.CREATED.value());
		return ((BpmRestResponseFactory) restResponseFactory).createUserLinkResponse(entity,
				request.getRequestURL().toString().replace("/identity/ext/userlinks", ""));
	}
}
