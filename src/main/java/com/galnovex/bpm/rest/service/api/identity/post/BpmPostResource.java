/*
 * Exposes posts over REST under /identity/ext/posts: get one, delete, partial update, paged list
 * and create. Get, delete and update first resolve the post through getPostFromRequest, so an
 * unknown id fails before any service call changes data. Every response is built by casting
 * restResponseFactory to BpmRestResponseFactory and passing a server root taken from the request
 * URL. Create validates with checkPost before saving, and update saves only when
 * populatePostFromRequest reports a change.
 */
package com.galnovex.bpm.rest.service.api.identity.post;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.PostEntity;
import com.galnovex.bpm.core.entity.post.PostQueryParam;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.utils.StringUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.rest.common.api.DataResponse;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmPostResource extends BpmPostBaseResource {

	@RequestMapping(value="/identity/ext/posts/{postId}", method = RequestMethod.GET, produces = "application/json")
    public BpmPostResponse getPost(@PathVariable String postId, HttpServletRequest request) {
		PostEntity entity = getPostFromRequest(postId);
		String serverRootUrl = request.getRequestURL().toString();
		// The root is the request URL up to "/identity/ext/posts/". For example,
		// ".../service/identity/ext/posts/p1" becomes ".../service".
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/posts/"));
        return ((BpmRestResponseFactory)restResponseFactory).createPostQueryResponse(entity, serverRootUrl);
    }

	@RequestMapping(value="/identity/ext/posts/{postId}", method = RequestMethod.DELETE)
    public void deletePost(@PathVariable String postId, HttpServletResponse response) {
		PostEntity entity = getPostFromRequest(postId);
		// Any exception from the delete is replaced by an ActivitiException carrying only the id,
		// without the original cause. The 204 status is set only after the delete succeeds.
		try {
			BpmServiceUtils.getBpmEngineConfiguration().getPostService().deletePost(entity);
		} catch(Exception e) {
			throw new ActivitiException("删除组织报错了'" + postId + "'");
		}
        response.setStatus(HttpStatus.NO_CONTENT.value());
    }

	@RequestMapping(value="/identity/ext/posts/{postId}", method = RequestMethod.PUT, produces = "application/json")
    public BpmPostResponse updatePost(@PathVariable String postId, @RequestBody JSONObject bpmRestRequest, HttpServletRequest request) {
		PostEntity entity = getPostFromRequest(postId);
        boolean isChanged = populatePostFromRequest(entity, bpmRestRequest);
        // When nothing changed, no update call is made, but the response is still built from the
        // loaded entity. This path uses createPostResponse, whereas getPost uses
        // createPostQueryResponse.
        if(isChanged) {
        	try {
    			BpmServiceUtils.getBpmEngineConfiguration().getPostService().updatePost(entity);
    		} catch(Exception e) {
    			logger.error("Update org error '" + postId + "'", e);
    			throw new ActivitiException("Update org error '" + postId + "'");
    		}
        }
        String serverRootUrl = request.getRequestURL().toString();
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/posts/"));
        return ((BpmRestResponseFactory)restResponseFactory).createPostResponse(entity, serverRootUrl);
    }

	@RequestMapping(value="/identity/ext/posts", method = RequestMethod.GET, produces = "application/json")
    public DataResponse getPosts(@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
		BpmPostQueryRequest request = null;
    	// Query parameters pass through a JSON object into BpmPostQueryRequest. Any conversion
    	// failure is logged and becomes an ActivitiIllegalArgumentException.
    	if(requestParams != null) {
    		try {
    			JSONObject json = (JSONObject) toJSON(requestParams);
    			request = toJavaObject(json,BpmPostQueryRequest.class);
			} catch (Exception e) {
				logger.error("Request params is error!", e);
				throw new ActivitiIllegalArgumentException("Request params is error!");
			} 
    	}
        // The root here is formed by removing "/identity/ext/posts" from the URL with replace,
        // rather than by the substring cut used in getPost and updatePost.
        return getPostsFromQueryRequest(request, httpRequest.getRequestURL().toString().replace("/identity/ext/posts", ""));
    }

	@RequestMapping(value="/identity/ext/posts", method = RequestMethod.POST, produces = "application/json")
    public BpmPostResponse createPost(@RequestBody JSONObject bpmRestRequest, HttpServletRequest request, HttpServletResponse response) {
		PostEntity entity = null;
    	// Conversion, checkPost and the save share one try block, so a validation failure is also
    	// rethrown as the general save ActivitiException with its cause attached. The 201 status
    	// is set only after success.
    	try {
    		entity = toJavaObject(bpmRestRequest,PostEntity.class);
    		// Check entity
            checkPost(entity);
    		BpmServiceUtils.getBpmEngineConfiguration().getPostService().savePost(entity);
    	} catch(Exception e) {
			logger.error("保存岗位出错了",e);
    		throw new ActivitiException("保存岗位时出错了",e);
    	}
    	response.setStatus(HttpStatus.CREATED.value());
		return ((BpmRestResponseFactory)restResponseFactory).createPostResponse(entity, request.getRequestURL().toString().replace("/identity/ext/posts", ""));
    }
	
	 /**
     * @Description  检查岗位是否合法
     */
    protected void checkPost(PostEntity entity) {
    	// code处理
        if(StringUtils.isBlank(entity.getCode())) {
        	// A blank code or name is rejected before any query runs.
        	throw new ActivitiException("岗位编码不允许为空！");
        }
        // name处理
        if(StringUtils.isBlank(entity.getName())) {
        	throw new ActivitiException("岗位名称不允许为空！");
        }
        
        //以编码作为查询条件，如果存在，提示岗位编码已存在
        PostQueryParam postQueryParamCode = new PostQueryParam();
        // Uniqueness is checked by counting all posts with this code. A new post has no id of its
        // own to exclude, so any match rejects it, unlike the update path, which accepts the
        // post's own code.
        postQueryParamCode.setCode(entity.getCode());
        long count = count(postQueryParamCode);
        if(count > 0) {
        	throw new ActivitiException("岗位编码已存在！");
        }
    }

}
