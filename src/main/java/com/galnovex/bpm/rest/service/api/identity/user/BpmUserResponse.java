/*
 * Builds the API reply for a user operation from a User: a null entity is refused with an
 * ActivitiException, otherwise this response and the entity are passed to
 * BeanUtils.copyProperties.
 */
package com.galnovex.bpm.rest.service.api.identity.user;

import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.rest.service.api.identity.BpmBaseResponse;
import com.galnovex.bpm.utils.BeanUtils;

import org.activiti.engine.ActivitiException;

/**
 * 用户操作API返回的数据
 *
 */
public class BpmUserResponse extends BpmBaseResponse {

	private static final long serialVersionUID = 1L;

	public BpmUserResponse(User entity) {
		if(entity == null) {
			throw new ActivitiException("User must be not null!");
		}
		BeanUtils.copyProperties(this, entity);
	}
	
}
