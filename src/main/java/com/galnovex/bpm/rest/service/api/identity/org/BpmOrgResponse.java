/*
 * Builds a REST response for an org by copying the org's bean properties onto a BpmBaseResponse. A
 * null org is rejected with an ActivitiException before any copying happens.
 */
package com.galnovex.bpm.rest.service.api.identity.org;

import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.rest.service.api.identity.BpmBaseResponse;
import com.galnovex.bpm.utils.BeanUtils;

import org.activiti.engine.ActivitiException;

public class BpmOrgResponse extends BpmBaseResponse {

	private static final long serialVersionUID = 1L;

	public BpmOrgResponse(Org entity) {
    	// Check org entity
    	if(entity == null) {
    		throw new ActivitiException("Org must be not null!");
    	}
        // Copy the orgs attributes
    	BeanUtils.copyProperties(this, entity);
    }
}
