/*
 * Provides shared post helpers for REST controllers: merging a JSON body into an existing post,
 * loading one post by id, and listing, counting and paging posts through the post service taken
 * from the engine configuration. populatePostFromRequest is the partial-update path. It checks
 * code uniqueness and parent existence against the service before writing those fields, and it
 * reports whether anything was written so a caller can skip the save.
 */
package com.galnovex.bpm.rest.service.api.identity.post;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.PostEntity;
import com.galnovex.bpm.core.entity.post.Post;
import com.galnovex.bpm.core.entity.post.PostQuery;
import com.galnovex.bpm.core.entity.post.PostQueryImpl;
import com.galnovex.bpm.core.entity.post.PostQueryParam;
import com.galnovex.bpm.rest.service.api.BpmBaseResource;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.exception.ActivitiForbiddenException;

public class BpmPostBaseResource extends BpmBaseResource {

	/**
     * Populate the post entity with the data from the given rest request.
     */
    protected boolean populatePostFromRequest(PostEntity entity, JSONObject json) {
    	// A null value from getStringValue leaves that field untouched. For name and parent the
    	// value "~" sets the field to null. For code and source "~" is ignored, so those two
    	// fields cannot be cleared here.
    	boolean isChanged = false;
		if(entity == null || json == null) {
			return isChanged;
		}
		String strValue = getStringValue(json, "code");
    	if(strValue != null && !"~".equals(strValue)) {
    		PostQueryImpl param = new PostQueryImpl();
    		param.code(strValue);
    		List<? extends Post> posts = BpmServiceUtils.getBpmEngineConfiguration().getPostService().getPosts(param);
    		int size = posts != null ? posts.size(): 0;
    		// Every post found with this code must be the entity itself. For example, giving post
    		// A the code "X" passes if the only match is A, but fails with a forbidden error if
    		// post B already uses "X". Null entries in the result are skipped.
    		if(size > 0) {
    			for (Post post : posts) {
    				if(post != null && !post.getId().equals(entity.getId())) {
    				    throw new ActivitiForbiddenException("Code("+strValue+") violation unique constraint.");
    				}
    			}
    		}
    		entity.setCode(strValue);
    		isChanged = true;
    	}
    	
    	strValue = getStringValue(json, "name");
    	if(strValue != null) {
    		if("~".equals(strValue)){
    			entity.setName(null);
    		} else {
    			entity.setName(strValue);
    		}
    		isChanged = true;
    	}
    	
    	strValue = getStringValue(json, "parent");
    	if(strValue != null) {
    		if("~".equals(strValue)){
    			entity.setParent(null);
    		} else {
    			PostQueryImpl param = new PostQueryImpl();
        		param.id(strValue);
        		List<? extends Post> posts = BpmServiceUtils.getBpmEngineConfiguration().getPostService().getPosts(param);
        		// The parent id must resolve to a post through the service lookup, otherwise an
        		// ActivitiException stops the merge. Code and name set earlier in this method
        		// remain set on the in-memory entity.
        		if(posts == null || posts.size() == 0) {
        			throw new ActivitiException("parent("+strValue+")不在当前租户内,请传入正确的parent.");
        		}
    			entity.setParent(strValue);
    		}
    		isChanged = true;
    	}
    	
    	strValue = getStringValue(json, "source");
    	if(strValue != null && !"~".equals(strValue)) {
    		entity.setSource(strValue);
    		isChanged = true;
    	}
    	
    	return isChanged;
    }
    
    protected PostEntity getPostFromRequest(String id) {
		PostQueryImpl param = new PostQueryImpl();
		param.id(id);
		
		List<? extends PostEntity> posts = BpmServiceUtils.getBpmEngineConfiguration().getPostService().getPosts(param);
		int size = posts != null ? posts.size(): 0;
		// A null or empty result is reported as not found. When several posts match, the first one
		// is returned.
		if (size == 0) {
			throw new ActivitiObjectNotFoundException("Could not find an post with id '"+ id + "' in current tenant.", PostEntity.class);
		}
		return posts.get(0);
	}
    
    /**
     * Ordering, paging and the conversion of each row into a response are all handled by
     * BpmPostPaginateList.
     */
    protected DataResponse getPostsFromQueryRequest(BpmPostQueryRequest request, String serverRootUrl) {
    	return new BpmPostPaginateList(restResponseFactory, serverRootUrl)
                        .paginateList(request, BpmServiceUtils.getBpmEngineConfiguration().getPostService());
    }
    
	protected List<PostEntity> list(PostQuery param) {
		return BpmServiceUtils.getBpmEngineConfiguration().getPostService().getPosts(param);
    }
	
	protected long count(PostQueryParam param) {
		return BpmServiceUtils.getBpmEngineConfiguration().getPostService().count(param);
    }

}
