/*
 * Response bean for a form field, filled by copying the entity's matching properties; a null
 * entity is rejected with ActivitiException.
 */
package com.galnovex.bpm.rest.service.api.form.field;

import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.rest.service.api.identity.BpmBaseResponse;
import com.galnovex.bpm.utils.BeanUtils;

import org.activiti.engine.ActivitiException;

public class BpmFormFieldResponse extends BpmBaseResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument constructor leaves all properties unset.
	 */
	public BpmFormFieldResponse() {
	}

	public BpmFormFieldResponse(BpmFormField entity) {
		if (entity == null) {
			throw new ActivitiException("Form field must not be null!");
		}
		BeanUtils.copyProperties(this, entity);
	}
}
