/*
 * Builds the API reply for a user link from a UserLink, refusing a null entity with an
 * ActivitiException before this response and the entity are passed to BeanUtils.copyProperties.
 */
package com.galnovex.bpm.rest.service.api.identity.userlink;

import com.galnovex.bpm.core.user.UserLink;
import com.galnovex.bpm.rest.service.api.identity.BpmBaseResponse;
import com.galnovex.bpm.utils.BeanUtils;

import org.activiti.engine.ActivitiException;

/**
 * 用户关联关系API返回的数据
 *
 */
public class BpmUserLinkResponse extends BpmBaseResponse {

	private static final long serialVersionUID = 1L;

	public BpmUserLinkResponse(UserLink entity) {
		if(entity == null) {
			throw new ActivitiException("UserLink must be not null!");
		}
		BeanUtils.copyProperties(this, entity);
	}
}
