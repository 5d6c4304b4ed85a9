/*
 * Builds the API reply for a user group operation from a UserGroup, refusing a null entity with an
 * ActivitiException before this response and the entity are passed to BeanUtils.copyProperties.
 */
package com.galnovex.bpm.rest.service.api.identity.usergroup;

import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.rest.service.api.identity.BpmBaseResponse;
import com.galnovex.bpm.utils.BeanUtils;

import org.activiti.engine.ActivitiException;

/**
 * 用户组操作API返回的数据
 *
 */
public class BpmUserGroupResponse extends BpmBaseResponse {

	private static final long serialVersionUID = 1L;

	public BpmUserGroupResponse(UserGroup entity) {
		if(entity == null) {
			throw new ActivitiException("UserGroup must be not null!");
		}
		BeanUtils.copyProperties(this, entity);
	}
}
