/*
 * Creates many user links in one request, and validation is all or nothing. A first pass checks
 * and normalises each item's type and collects the distinct user, org and user-group codes that
 * must be turned into ids; each code list then costs one service query. A second pass builds
 * UserLinkEntity objects, fills missing ids from those query results, checks required fields and
 * rejects repeats inside the batch. Only after a store query finds none of the triples already
 * present are all entities inserted in one call and echoed back with status 201.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.cmdimpl.BpmUserLinkQueryImpl;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.core.user.UserLink;
import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.rest.service.api.BpmBatchRequest;
import com.galnovex.bpm.rest.service.api.BpmBatchResponse;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkRequest;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkResponse;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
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
public class BpmUserLinkBatchResource extends BpmBaseUserLinkResource {

	@RequestMapping(value = "/batch/ext/userlinks", method = RequestMethod.POST, produces = "application/json")
	public BpmBatchResponse<BpmUserLinkResponse> saveUserLinks(
			@RequestBody BpmBatchRequest<BpmUserLinkRequest> bpmRequest,
			@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest, HttpServletResponse response) {

		List<BpmUserLinkRequest> userLinkRequests = bpmRequest.getReuqestBody();

		BpmBatchResponse<BpmUserLinkResponse> bpmBatchResponse = new BpmBatchResponse<>();
		List<BpmUserLinkResponse> bpmUserLinkResponses = new ArrayList<BpmUserLinkResponse>();

		List<UserLinkEntity> userLinks = new ArrayList<>(userLinkRequests.size());

		// Holds the userId, targetId and type triple of each accepted item; it serves both for
		// spotting repeats within the batch and as the filter for the existing-link query.
		List<BpmUserLinkQueryImpl.UserLinkTemp> userLinkTemps = new ArrayList<BpmUserLinkQueryImpl.UserLinkTemp>();

		UserLinkQueryParam userLinkQueryParam = new UserLinkQueryParam();
		List<String> userCodeList = new ArrayList<>();
		List<String> orgCodeList = new ArrayList<>();
		List<String> userGroupCodeList = new ArrayList<>();

		for (BpmUserLinkRequest bpmTempRequest : userLinkRequests) {
			// A blank type fails the whole batch at once, before any lookup or write.
			if(StringUtils.isBlank(bpmTempRequest.getType())){
				throw new ActivitiException("设置用户关联关系时，type不能为空！");
			}
			// A code is only queued when no userId is given, and contains keeps the list distinct,
			// so two items with user code u1 and no userId add u1 once and share one lookup.
			if(StringUtils.isBlank(bpmTempRequest.getUserId())
					&& StringUtils.isNotBlank(bpmTempRequest.getUserCode())
					&& !userCodeList.contains(bpmTempRequest.getUserCode())){
					userCodeList.add(bpmTempRequest.getUserCode());
			}
			if(UserLinkQueryParam.TYPE_ORG.equalsIgnoreCase(bpmTempRequest.getType())){
				// Rewrites the type to the constant's own spelling, so later checks and the stored
				// entity carry one form whatever case the caller used; types matching none of the
				// four constants pass through unchanged.
				bpmTempRequest.setType(UserLinkQueryParam.TYPE_ORG);
				if(StringUtils.isBlank(bpmTempRequest.getTargetId())
						&& StringUtils.isNotBlank(bpmTempRequest.getTargetCode())
						&& !orgCodeList.contains(bpmTempRequest.getTargetCode())){
					orgCodeList.add(bpmTempRequest.getTargetCode());
				}
			}else if(UserLinkQueryParam.TYPE_USERGROUP.equalsIgnoreCase(bpmTempRequest.getType())){
				bpmTempRequest.setType(UserLinkQueryParam.TYPE_USERGROUP);
				if(StringUtils.isBlank(bpmTempRequest.getTargetId())
						&& StringUtils.isNotBlank(bpmTempRequest.getTargetCode())
						&& !userGroupCodeList.contains(bpmTempRequest.getTargetCode())){
					userGroupCodeList.add(bpmTempRequest.getTargetCode());
				}
			}else if(UserLinkQueryParam.TYPE_ORG_MGR.equalsIgnoreCase(bpmTempRequest.getType())){
				bpmTempRequest.setType(UserLinkQueryParam.TYPE_ORG_MGR);
			}else if(UserLinkQueryParam.TYPE_WEIXIN.equalsIgnoreCase(bpmTempRequest.getType())){
				bpmTempRequest.setType(UserLinkQueryParam.TYPE_WEIXIN);
			}

		}
		// Stays null when no user code was queued; the user lookup below is then not reached,
		// since contains on an empty list is false.
		List<? extends User> userList = null;
		if(userCodeList.size() > 0){
			UserQueryParam userQueryParam = new UserQueryParam();
			userQueryParam.setCodes(userCodeList);
			userList = BpmServiceUtils.getBpmEngineConfiguration().getUserService().query(userQueryParam);
		}
		List<? extends Org> orgList = null;
		if(orgCodeList.size() > 0){
			OrgQueryParam orgQueryParam = new OrgQueryParam();
			orgQueryParam.setCodes(orgCodeList);
			orgList = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(orgQueryParam);
		}
		List<? extends UserGroup> userGroupList = null;
		if(userGroupCodeList.size() > 0){
			UserGroupQueryParam queryParam = new UserGroupQueryParam();
			queryParam.setCodes(userGroupCodeList);
			userGroupList = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().query(queryParam);
		}
		for (BpmUserLinkRequest bpmTempRequest : userLinkRequests) {
			UserLinkEntity entity = new UserLinkEntity();
			populateUserLinkFromRequest(entity, bpmTempRequest);
			// The code check skips lookups for items whose code was never queued; a code with no
			// matching user leaves userId blank, which the check below rejects.
			if (StringUtils.isBlank(entity.getUserId()) && userCodeList.contains(bpmTempRequest.getUserCode())) {
				User user = IdentityUtils.getUser(userList,bpmTempRequest.getUserCode());
				if(user != null) {
					entity.setUserId(user.getId());
				}
			}
			//org和usergroup 需要获取targetId
			if(StringUtils.isBlank(entity.getTargetId())){
				if(UserLinkQueryParam.TYPE_ORG.equalsIgnoreCase(entity.getType())){
					// Picks the org whose code matches from the single batched result rather than
					// querying once per item.
					Org org = IdentityUtils.getOrg(orgList,bpmTempRequest.getTargetCode());
					if(org != null) {
						entity.setTargetId(org.getId());
					}
				}else if(UserLinkQueryParam.TYPE_USERGROUP.equalsIgnoreCase(entity.getType())){
					UserGroup userGroup = IdentityUtils.getUserGroup(userGroupList,bpmTempRequest.getTargetCode());
					if(userGroup != null) {
						entity.setTargetId(userGroup.getId());
					}
				}
			}
			// These checks run after id resolution, so an unresolved code ends here; because
			// inserts happen only after the loop, a failure leaves nothing written.
			if(StringUtils.isBlank(entity.getTargetId())) {
				throw new ActivitiException("targetId不能为空！");
			}
			if(StringUtils.isBlank(entity.getUserId())) {
				throw new ActivitiException("userId不能为空！");
			}
			if(StringUtils.isBlank(entity.getType())) {
				throw new ActivitiException("type不能为空！");

			}
			userLinks.add(entity);
			BpmUserLinkQueryImpl.UserLinkTemp userLinkTemp = userLinkQueryParam.newUserLinkTemp();
			userLinkTemp.setTargetId(entity.getTargetId());
			userLinkTemp.setUserId(entity.getUserId());
			userLinkTemp.setType(entity.getType());
			// contains compares through UserLinkTemp's equals, so a second item with the same
			// triple aborts the batch with a message naming that triple.
			if (userLinkTemps.contains(userLinkTemp)) {
				StringBuffer sb = new StringBuffer();
				sb.append("[")
						.append("userId='").append(userLinkTemp.getUserId()).append("',")
						.append("targetId='").append(userLinkTemp.getTargetId()).append("',")
						.append("type='").append(userLinkTemp.getType()).append("'")
						.append("]");
				throw new ActivitiException("用户关联关系："+sb.toString()+"已存在");
			}
			userLinkTemps.add(userLinkTemp);
		}
		userLinkQueryParam.setUserLinkTemps(userLinkTemps);
		// One query covers all triples; any hit fails the request, and the message lists every
		// clashing link, each bracketed and followed by 、.
		List<? extends UserLink> existingUserLinks = BpmServiceUtils.getBpmEngineConfiguration().getUserService().query(userLinkQueryParam);
		if(existingUserLinks != null && existingUserLinks.size() != 0){
			StringBuffer sb = new StringBuffer();
			for(UserLink userLink : existingUserLinks) {
				sb.append("[")
						.append("userId='").append(userLink.getUserId()).append("',")
						.append("targetId='").append(userLink.getTargetId()).append("',")
						.append("type='").append(userLink.getType()).append("'")
						.append("]、");
			}
			throw new ActivitiException("用户关联关系："+sb.toString()+"已存在");

		}
		try {
			BpmServiceUtils.getBpmEngineConfiguration().getUserService().insertUserLinks(userLinks);
		} catch (Exception e) {
			// Insert errors are rethrown with their cause kept, so no 201 is set.
			throw  new ActivitiException("保存用户关联关系出错了",e);
		}
		for (UserLinkEntity entity : userLinks) {
			// The base URL is the request URL with the batch path removed.
			bpmUserLinkResponses.add(((BpmRestResponseFactory) restResponseFactory).createUserLinkResponse(entity, httpRequest
					.getRequestURL().toString().replace("/batch/ext/userlinks", "")));
		}
		response.setStatus(HttpStatus.CREATED.value());
		bpmBatchResponse.setResponseBody(bpmUserLinkResponses);
		return bpmBatchResponse;
	}
}
