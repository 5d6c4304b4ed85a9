/*
 * Maps JSON fields onto user group entities and loads groups by id, through the user group service
 * from the engine configuration. populateUserGroupFromRequest applies code, enable, memo and name,
 * enforces code uniqueness across other groups, and returns whether any field was set.
 * getUserGroupFromRequest throws not-found when no group matches, and listing is delegated to
 * BpmUserGroupPaginateList.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.core.usergroup.UserGroupService;
import com.galnovex.bpm.rest.service.api.BpmBaseResource;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.exception.ActivitiForbiddenException;

/**
 * 
 * 用户组管理相关资源
 *
 */
public class BpmBaseUserGroupResource extends BpmBaseResource {
	/**
	 * Resolved once when the resource instance is created and used by populate; the other methods
	 * fetch the service from the engine configuration each time.
	 */
	protected final UserGroupService userGroupService = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService();

	protected boolean populateUserGroupFromRequest(UserGroupEntity userGroupEntity, JSONObject json) {
		// Null arguments are an error here rather than a no-op.
		if (userGroupEntity == null || json == null) {
			throw new ActivitiException("'userGroupEntity' 和 new 'userGroupEntity'都不能为空");
		}
		boolean isChanged = false;
		/* code */
		String strValue = BpmBaseResource.getStringValue(json, "code");
		if (strValue != null) {
			if (!"~".equals(strValue)) {
				UserGroupQueryParam queryParam = new UserGroupQueryParam();
				queryParam.code(strValue);
				List<? extends UserGroup> userGroups = userGroupService.query(queryParam);
				int size = userGroups != null ? userGroups.size() : 0;
				if (size > 0) {
					for (UserGroup userGroup : userGroups) {
						if (userGroup != null) {
							// A match with another group's id is rejected, while matching the
							// entity's own id lets an update keep its code. A "~" code is ignored,
							// so the code cannot be cleared.
							if (!userGroupEntity.getId().equals(userGroup.getId())) {
								throw new ActivitiForbiddenException("Code(" + strValue + ") violation unique constraint.");
							}
						}
					}
				}
				userGroupEntity.setCode(strValue);
				isChanged = true;
			}
		}

		/* enable */
		Boolean status = BpmBaseResource.getBooleanValue(json, "enable");
		if (status != null) {
			userGroupEntity.setEnable(status);
			isChanged = true;
		}
		/* memo */
		strValue = BpmBaseResource.getStringValue(json, "memo");
		// For memo and name, "~" sets the field to null and any other string is stored as given.
		if (strValue != null) {
			if ("~".equals(strValue)) {
				userGroupEntity.setMemo(null);
			} else {
				userGroupEntity.setMemo(strValue);
			}
			isChanged = true;
		}
		/* name */
		strValue = BpmBaseResource.getStringValue(json, "name");
		if (strValue != null) {
			if ("~".equals(strValue)) {
				userGroupEntity.setName(null);
			} else {
				userGroupEntity.setName(strValue);
			}
			isChanged = true;
		}
		return isChanged;
	}

	protected UserGroupEntity getUserGroupFromRequest(String userGroupId) {
		UserGroupEntity userGroupEntity = null;
		UserGroupQueryParam queryParam = new UserGroupQueryParam();
		queryParam.setId(userGroupId);
		List<? extends UserGroup> userGroups = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService()
				.query(queryParam);
		int size = userGroups != null ? userGroups.size() : 0;
		if (size == 0) {
			throw new ActivitiObjectNotFoundException("Could not find an userGroup with id '" + userGroupId + "' in current tenant.", UserEntity.class);
		} else {
			// Only the first match is used, and it is cast to UserGroupEntity.
			userGroupEntity = (UserGroupEntity) userGroups.get(0);

		}
		return userGroupEntity;
	}
	
    protected DataResponse getUserGroupsFromQueryRequest(BpmUserGroupQueryRequest request, String fullRequestUrl) {
        return (new BpmUserGroupPaginateList(this.restResponseFactory, fullRequestUrl)).paginateList(request, BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService());
    }
}
