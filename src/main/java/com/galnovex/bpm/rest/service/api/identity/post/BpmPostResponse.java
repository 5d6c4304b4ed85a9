/*
 * Builds a REST response for a post by copying the post's bean properties onto a BpmBaseResponse.
 * A null post is rejected with an ActivitiException before any copying happens.
 */
package com.galnovex.bpm.rest.service.api.identity.post;

import com.galnovex.bpm.core.entity.post.Post;
import com.galnovex.bpm.rest.service.api.identity.BpmBaseResponse;
import com.galnovex.bpm.utils.BeanUtils;

import org.activiti.engine.ActivitiException;

public class BpmPostResponse extends BpmBaseResponse {

	private static final long serialVersionUID = 1L;

	public BpmPostResponse(Post entity) {
    	// Check post entity
    	if(entity == null) {
    		throw new ActivitiException("Org must be not null!");
    	}
        // Copy the post attributes
    	BeanUtils.copyProperties(this, entity);
    }
}
