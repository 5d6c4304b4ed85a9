/*
 * Turns a request's token into the logged-in user, tenant and username, and offers small JSON
 * helpers for web controllers. getLoginUsername resolves the token through the session cache,
 * getLoginUser builds on it and caches a user object per username, and getLoginUserTenant builds
 * on getLoginUser. sessionCacheManager must already be injected before any of these are called.
 */
package com.galnovex.bpm.web.ctrl.base;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.session.BpmSessionCacheManager;
import com.galnovex.web.cache.session.BpmLoginCredentials;
import com.galnovex.web.utils.HttpUtil;

import javax.servlet.ServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import uap.web.ecmgr.service.account.ShiroDbRealm;

public abstract class UBPMBaseCtrl {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * One mapper is shared by all instances and subclasses and handed out through getMapper.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();
	
	private IUserService userService = null;
	
	// 保存session用
	@Autowired
	protected BpmSessionCacheManager sessionCacheManager;
	
	public UBPMBaseCtrl(){
		// The user service comes from BpmServiceUtils at construction time. sessionCacheManager is
		// not yet injected at this point, so the constructor must not touch it.
		userService = BpmServiceUtils.getUserService();
	}
	
	public ObjectMapper getMapper(){
		return objectMapper;
	}
	
	/**
     * 取出当前登录用户
     * @return
     */
    public ShiroDbRealm.ShiroUser getLoginUser(ServletRequest request) {
    	// When the token has no stored credentials, the username is null, so both the cache and
    	// the database are skipped and null is returned.
    	String username = this.getLoginUsername(request);
    	ShiroDbRealm.ShiroUser user = null;
    	if(username != null){
    		// 从缓存中读取用户
    		user = (ShiroDbRealm.ShiroUser) this.sessionCacheManager.getUserCache("ubpm.web.process.center."+username);
        	if(user == null){
        		// 如果缓存没有,则判断是否已经登录
        		String token = HttpUtil.getRequestToken(request);
        		BpmLoginCredentials cred = (BpmLoginCredentials) this.sessionCacheManager.getUser(token);
        		if(cred!=null){
        			UserEntity ue = userService.getUserByCode(username);
        			user = new ShiroDbRealm.ShiroUser(ue.getId(), ue.getCode(), ue.getName(), null, ue.getCode());
        			user.setTenantId(ue.getTenantId());
        			user.setSuperAdmin(ue.isSysadmin());
        			// 放入缓存中
        			this.sessionCacheManager.putUserCache("ubpm.web.process.center."+username, user);
        		}
        	}
    	}
    	
    	if(user != null) {
    		// Every non-null user, whether cached or freshly built, has its tenant recorded with
    		// BpmAuthentication, so calling getLoginUser or getLoginUserTenant has this side
    		// effect.
    		BpmAuthentication.setAuthenticatedTenantId(user.getTenantId());
    	}
        return user;
    }
    
    /**
     * 取出当前登录用户的租户编码
     * @return
     */
    public String getLoginUserTenant(ServletRequest request) {
    	ShiroDbRealm.ShiroUser cuser = this.getLoginUser(request);
        if(cuser != null){
        	return cuser.getTenantId();
        }else{
        	// With no resolvable user the tenant falls back to default_tenant, so subclass tenant
        	// comparisons still get a non-null string.
        	return "default_tenant";
        }
        
    }
    
    
    /**
     * 取出当前登录用户的账号编码
     * @return
     */
    public String getLoginUsername(ServletRequest request) {
    	String token = HttpUtil.getRequestToken(request);
		BpmLoginCredentials cred = (BpmLoginCredentials) this.sessionCacheManager.getUser(token);
		if(cred!=null){
			return cred.getUsername();
		}else{
			return null;
		}
    }
	
    /**
     * 取得JsonNode中指定属性的值
     * @param node
     * @param type
     * @return
     */
    protected <T> T getJsonNodeValue(JsonNode node, Class<T> type) {
        if (node != null) {
        	// Branches are tried in order, and isAssignableFrom is true when the requested type is
        	// that class or a supertype of it, so Object.class gets text. A null node or a type
        	// matching none of the five gives null.
        	if (type.isAssignableFrom(String.class)) {
	            return (T) node.asText();
	        } else if (type.isAssignableFrom(Integer.class)) {
	            return (T) Integer.valueOf(node.asInt());
	        } else if (type.isAssignableFrom(Double.class)) {
	            return (T) Double.valueOf(node.asDouble());
	        } else if (type.isAssignableFrom(Boolean.class)) {
	            return (T) Boolean.valueOf(node.asBoolean());
	        } else if (type.isAssignableFrom(Long.class)) {
	            return (T) Long.valueOf(node.asLong());
	        }
        }
        return null;
    }
    

    /**
     * 字符串是否为null或者为空
     * @param str
     * @return
     */
    /** 列表的空页：没有授权任何目录的用户什么都看不到 */
    protected String emptyPage(int pageSize) {
        // Builds the shape of a paged answer with zero counts. content holds the empty array as
        // JSON text, not as a nested array.
        JSONObject empty = new JSONObject();
        empty.put("content", new JSONArray().toString());
        empty.put("totalPages", 0);
        empty.put("size", pageSize);
        empty.put("numberOfElements", pageSize);
        empty.put("totalCount", 0);
        empty.put("first", false);
        return empty.toString();
    }

    protected boolean isBlank(String str) {
        // Only null and the empty string count as blank; whitespace-only text does not.
        return str == null || str.equals("");
    }
}
