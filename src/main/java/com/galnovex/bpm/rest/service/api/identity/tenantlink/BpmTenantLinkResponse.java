/*
 * Builds a response by copying a tenant link's properties into itself; a null link is rejected
 * with an ActivitiException before copying.
 */
package com.galnovex.bpm.rest.service.api.identity.tenantlink;

import com.galnovex.bpm.core.tenant.TenantLink;
import com.galnovex.bpm.rest.service.api.identity.BpmBaseResponse;
import com.galnovex.bpm.utils.BeanUtils;

import org.activiti.engine.ActivitiException;

public class BpmTenantLinkResponse extends BpmBaseResponse {

	private static final long serialVersionUID = 1L;

	public BpmTenantLinkResponse(TenantLink entity) {
		if (entity == null) {
			throw new ActivitiException("TenantLink must be not null!");
		}
		BeanUtils.copyProperties(this, entity);
	}

}
