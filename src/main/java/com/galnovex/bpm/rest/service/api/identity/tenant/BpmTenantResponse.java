/*
 * Fills the inherited map from a Tenant through BeanUtils.copyProperties, once, at construction.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant;

import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.rest.service.api.identity.BpmBaseResponse;
import com.galnovex.bpm.utils.BeanUtils;

import org.activiti.engine.ActivitiException;

/**
 * 租户操作API返回的数据
 */
public class BpmTenantResponse extends BpmBaseResponse {

	private static final long serialVersionUID = 1L;

	public BpmTenantResponse(Tenant entity) {
		// Rejects a null tenant with an ActivitiException before any copying, so a response is
		// never built from null.
		if (entity == null) {
			throw new ActivitiException("Tenant must be not null!");
		}
		BeanUtils.copyProperties(this, entity);
	}
}
