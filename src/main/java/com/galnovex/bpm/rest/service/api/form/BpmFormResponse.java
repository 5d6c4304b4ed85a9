/*
 * Form representation returned by the REST endpoints, filled by copying properties from a BpmForm
 * entity.
 */
package com.galnovex.bpm.rest.service.api.form;

import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.rest.service.api.identity.BpmBaseResponse;
import com.galnovex.bpm.utils.BeanUtils;

import org.activiti.engine.ActivitiException;

public class BpmFormResponse extends BpmBaseResponse {

	private static final long serialVersionUID = 1L;

	public BpmFormResponse() {

	}

	/**
	 * A null entity is rejected with ActivitiException before any copy.
	 */
	public BpmFormResponse(BpmForm entity) {
		if (entity == null) {
			throw new ActivitiException("Form must be not null!");
		}
		BeanUtils.copyProperties(this, entity);
	}

}
