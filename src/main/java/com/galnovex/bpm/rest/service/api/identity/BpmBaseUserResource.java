/*
 * Maps JSON fields onto user entities and loads users by id for the user REST endpoints.
 * populateUserFromRequest walks a fixed set of keys and returns whether any field was set. Along
 * the way it checks code uniqueness through the cached user service and resolves an org either by
 * id or by code through the org service. getUserFromRequest fetches by id and throws not-found
 * when the user is absent, and listing goes to BpmUserPaginateList.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.rest.service.api.BpmBaseResource;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.exception.ActivitiForbiddenException;

/**
 * 用户管理相关资源
 *
 */
public class BpmBaseUserResource extends BpmBaseResource {
	/**
	 * Captured once per resource instance and used by the code uniqueness check.
	 */
	protected final IUserService userService = BpmServiceUtils.getUserService();

	protected boolean populateUserFromRequest(UserEntity userEntity, JSONObject json) {
		// Null arguments are an error rather than a no-op.
		if (userEntity == null || json == null) {
			throw new ActivitiException("'userEntity' 和 new 'userEntity'都不能为空");
		}
		boolean isChanged = false;
		/* code */
		String strValue = BpmBaseResource.getStringValue(json, "code");
		if (strValue != null) {
			if (!"~".equals(strValue)) {
				UserQueryParam queryParam = new UserQueryParam();
				queryParam.code(strValue);
				List<? extends User> users = userService.query(queryParam);
				int size = users != null ? users.size() : 0;
				if (size > 0) {
					for (User user : users) {
						if (user != null) {
							// Only a user with a different id triggers the conflict, so an update
							// may resend its own code. A "~" code is skipped.
							if (!userEntity.getId().equals(user.getId())) {
								throw new ActivitiForbiddenException("Code(" + strValue + ") violation unique constraint.");
							}
						}
					}
				}
				userEntity.setCode(strValue);
				isChanged = true;
			}
		}
		/* enable */
		Boolean status = BpmBaseResource.getBooleanValue(json, "enable");
		if (status != null) {
			userEntity.setEnable(status);
			isChanged = true;
		}

		// Mail, msg, name and phone share one rule: "~" clears the field to null, and any other
		// string is stored.
		strValue = BpmBaseResource.getStringValue(json, "mail");
		if (strValue != null) {
			if ("~".equals(strValue)) {
				userEntity.setMail(null);
			} else {
				userEntity.setMail(strValue);
			}
			isChanged = true;
		}
		strValue = BpmBaseResource.getStringValue(json, "msg");
		if (strValue != null) {
			if (strValue.equals("~")) {
				userEntity.setMsg(null);
			} else {
				userEntity.setMsg(strValue);
			}
			isChanged = true;
		}
		strValue = BpmBaseResource.getStringValue(json, "name");
		if (strValue != null) {
			if ("~".equals(strValue)) {
				userEntity.setName(null);
			} else {
				userEntity.setName(strValue);
			}
			isChanged = true;
		}

		Integer integerValue = BpmBaseResource.getIntegerValue(json, "order");
		// Zero is accepted; only negative orders are dropped.
		if (integerValue != null && integerValue >= 0) {
			userEntity.setOrder(integerValue);
			isChanged = true;
		}

		/* org */
		strValue = BpmBaseResource.getStringValue(json, "org");
		// When "org" is present, orgCode is never read, so an org id in the body always wins over
		// an org code.
		if (strValue != null) {
			if ("~".equals(strValue)) {
				userEntity.setOrg(null);
			} else {
				userEntity.setOrg(strValue);
			}
			isChanged = true;
		} else {
			strValue = BpmBaseResource.getStringValue(json, "orgCode");
			if (strValue != null) {
				if ("~".equals(strValue)) {
					userEntity.setOrg(null);
				} else {
					OrgQueryParam orgQueryParam = new OrgQueryParam();
					orgQueryParam.code(strValue);
					List<? extends Org> orgs = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(orgQueryParam);
					int size = orgs != null ? orgs.size() : 0;
					if (size == 0) {
						throw new ActivitiException("OrgCode(" + strValue + ")不在当前租户内,请传入正确的orgCode.");
					}
					// If several orgs share the code, the user gets whichever one the query
					// returns first.
					userEntity.setOrg(orgs.get(0).getId());
				}
				isChanged = true;
			}
		}

		/* phone */
		strValue = BpmBaseResource.getStringValue(json, "phone");
		if (strValue != null) {
			if ("~".equals(strValue)) {
				userEntity.setPhone(null);
			} else {
				userEntity.setPhone(strValue);
			}
			isChanged = true;
		}

		/* source */
		strValue = BpmBaseResource.getStringValue(json, "source");
		// Source, password and salt can be set but not cleared, because "~" leaves them unchanged.
		if (strValue != null && !"~".equals(strValue)) {
			userEntity.setSource(strValue);
			isChanged = true;
		}

		/* sysadmin */
		status = BpmBaseResource.getBooleanValue(json, "sysadmin");
		// Sysadmin takes any non-null boolean, so false is applied just as explicitly as true.
		if (status != null) {
			userEntity.setSysadmin(status);
			isChanged = true;
		}

		/* password */
		strValue = BpmBaseResource.getStringValue(json, "password");
		// The string is handed to setPassword exactly as received; nothing in this method
		// transforms it or combines it with the salt.
		if (strValue != null) {
			if (!"~".equals(strValue)) {
				userEntity.setPassword(strValue);
				isChanged = true;
			}
		}
		/* salt */
		strValue = BpmBaseResource.getStringValue(json, "salt");
		if (strValue != null) {
			if (!"~".equals(strValue)) {
				userEntity.setSalt(strValue);
				isChanged = true;
			}
		}

		return isChanged;
	}

	protected UserEntity getUserFromRequest(String userId) {
		UserEntity userEntity = null;
		UserQueryParam queryParam = new UserQueryParam();
		queryParam.id(userId);
		// Looks the user up with getUserById; a null result becomes a not-found error naming the
		// id.
		userEntity = BpmServiceUtils.getUserService().getUserById(userId);
		if (userEntity == null) {
			throw new ActivitiObjectNotFoundException("Could not find a user with id '" + userId + "' in current tenant.", UserEntity.class);
		}
		return userEntity;
	}

    /**
     * Pagination uses the user service fetched from the engine configuration, not the cached
     * field.
     */
    protected DataResponse getUsersFromQueryRequest(BpmUserQueryRequest request, String fullRequestUrl) {
        return (new BpmUserPaginateList(this.restResponseFactory, fullRequestUrl)).paginateList(request, BpmServiceUtils.getBpmEngineConfiguration().getUserService());
    }
	
}
