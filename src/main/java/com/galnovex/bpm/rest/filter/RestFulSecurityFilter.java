/*
 * Authenticates REST calls in a servlet filter by checking an HMAC-SHA1 signature against a
 * per-tenant secret seed. After a successful check it records the tenant, operator and org in
 * BpmAuthentication and Activiti's Authentication, then passes the request down the chain.
 * Requests whose "restservice" header starts with REST_SERVICE_ go through restService_doFilter,
 * which signs the security tenant id. All other requests sign a RestHMacParam built from the URL,
 * a time window and addresses. Tenant ids and tokens are read from the CacheManager set in init.
 * On a miss they are queried from the tenant service and cached. Every failed check writes a 400
 * or 403 and returns without calling the chain.
 */
package com.galnovex.bpm.rest.filter;

import com.galnovex.bpm.cache.CacheManager;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.core.impl.TenantQueryParam;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.rest.security.DigestUtils;
import com.galnovex.bpm.rest.security.RestHMacParam;
import com.galnovex.bpm.rest.utils.StringUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.impl.identity.Authentication;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class RestFulSecurityFilter implements Filter {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Assigned only in init, so doFilter needs init to have run first, or every cache call meets a
	 * null manager.
	 */
	private CacheManager cm;
	
	
	/**
	 * Each of these names is read by getValue, which checks the header first and then falls back
	 * to the request parameter.
	 */
	private static final String TENANT_CODE_SECURITY ="securitytenant";
	private static final String TENANT_CODE = "tenant";
	private static final String OPERATOR_ID = "operator";
	private static final String SIGN = "sign";
		
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (request instanceof HttpServletRequest) {
			logger.debug("----security----filter----in---");
			logger.error("===Before BpmAuthentication.getAuthenticatedTenantId():" + BpmAuthentication.getAuthenticatedTenantId());
			// Clears any security tenant, tenant, org and user still set from earlier, so a
			// request that fails a check below carries none of them.
			if(StringUtils.isNotBlank(BpmAuthentication.getSecurityTenantId())){
				BpmAuthentication.removeSecurityTenantId();
			}
			
			if(StringUtils.isNotBlank(BpmAuthentication.getAuthenticatedTenantId())){
				BpmAuthentication.removeAuthenticatedTenantId();
			}
			
			if(StringUtils.isNotBlank(BpmAuthentication.getAuthenticatedOrgId())){
				BpmAuthentication.removeAuthenticatedOrgId();
			}
			Authentication.setAuthenticatedUserId(null);
			HttpServletRequest hr= (HttpServletRequest)request;
			String restService = hr.getHeader("restservice");
			if (restService!=null && restService.startsWith("REST_SERVICE_")) {
				
				boolean isAllowed = false;

				// The request URI excludes the query string, so only this exact path under the
				// context path skips signature checking in the service scheme.
				if (hr.getRequestURI().equals(hr.getContextPath() + "/service/hmacsha1")) {
					isAllowed = true;
				} else {
					// When restService_doFilter returns false, it has already written the error
					// response, so returning here is all that is left to do.
					isAllowed = restService_doFilter(request, response, chain);
				}
				if (!isAllowed) return;
				
				
			} else {
			
				
				String tenant = getValue(hr,TENANT_CODE);	
				String sign = getValue(hr,SIGN);	
				if(StringUtils.isBlank(sign)||StringUtils.isBlank(tenant)) {
					HttpServletResponse rp = (HttpServletResponse) response;
					rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					rp.addHeader("restful validate error","Method Not Allowed, sign and tenant can not be null ! ");
					rp.getWriter().write("Method Not Allowed, sign and tenant can not be null !");
					return;					
				}
				// If either the id or the token is missing from the cache, both are reloaded from
				// the tenant service, and the first match is cached.
				String securityTenantId = getId(tenant);
		
				String serverSeed = getToken(tenant);
				
					
				if(StringUtils.isBlank(securityTenantId)||StringUtils.isBlank(serverSeed)){
					
					List<TenantEntity> list = getTenantList(tenant);
					int size = (list==null)?0:list.size();
					if (size==0) {
						HttpServletResponse rp = (HttpServletResponse) response;
						rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						rp.addHeader("restful validate error","Method Not Allowed, can not find tenant with tenant code("+tenant+") ! ");
						rp.getWriter().write("Method Not Allowed, can not find tenant with tenant code("+tenant+") !");
						return;	
					} 
					
					// A code may match several tenants; only the first one's id and token are used
					// and cached.
					TenantEntity securityTE = list.get(0);
					securityTenantId = securityTE.getId();
					serverSeed = securityTE.getToken();
					putId(tenant,securityTenantId);
					putToken(tenant,serverSeed);
					
				}	
				// Reached when the tenant exists but its stored token is blank, so no signature
				// can be computed.
				if(StringUtils.isBlank(serverSeed)){
					HttpServletResponse rp = (HttpServletResponse) response;
					rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					rp.addHeader("restful validate error","Method Not Allowed, current tenant with code("+tenant+") does not have token ! ");
					rp.getWriter().write("Method Not Allowed, current tenant with code("+tenant+") does not have token !");
					return;
				}
				// Header lookup ignores case, but the parameter fallback matches "Operator"
				// exactly, unlike OPERATOR_ID in the service scheme. No blank check is made here,
				// so the user id may end up null.
				String operatorID = getValue(hr,"Operator");
				String beginTs = getValue(hr,"beginTs");
				String expireTs = getValue(hr,"expireTs");
				String ipAuth = getValue(hr,"ipAuth");					
				String requestPath = hr.getRequestURL().toString();
								
				boolean passed  = false;
				try {
					// getRequestURL normally excludes the query string. This cut only matters if a
					// '?' still appears after the first character.
					if(requestPath.indexOf("?") > 0 ) {
						requestPath = requestPath.substring(0, requestPath.indexOf("?"));
					}
					logger.error("RestFulSecurityFilter===requestPath:"+requestPath);
					RestHMacParam param = new RestHMacParam(requestPath, beginTs, expireTs, ipAuth, request.getRemoteAddr());
					param.setOperatorID(operatorID);
					param.setTenant(tenant);
					String newSign = null;
					String userAgent = hr.getHeader("user-agent");
					// The .NET SDK is recognised by its user-agent prefix. With a canUse header
					// the trimmed seed is the key; without it, the seed is split and rejoined.
					if( userAgent != null && userAgent.startsWith("BPM_SDK_net")) {
						String canUse = hr.getHeader("canUse");
						if(StringUtils.isNotBlank(canUse)) {
							newSign = DigestUtils.hmac_net(param, serverSeed.trim(), DigestUtils.Algorithm_HMAC.HmacSHA1);
						}else {
							// the .NET SDK seed is made of a key part, an "nkey" part and a "token" part
							int index_nkey = serverSeed.indexOf("nkey");
							// Example: seed "abc nkeyXYZ tokenQ" gives key "abc", nkey "nkeyXYZ"
							// and token "tokenQ", so the HMAC key is "abcnkeyXYZtokenQ". If "nkey"
							// or "token" is missing, or out of order, substring throws, and the
							// catch below leaves passed false.
							int index_token = serverSeed.indexOf("token");
							String key = serverSeed.substring(0, index_nkey).trim();
							String nkey = serverSeed.substring(index_nkey,index_token).trim();
							String token = serverSeed.substring(index_token).trim();
							
							newSign = DigestUtils.hmac_net(param, key+nkey+token, DigestUtils.Algorithm_HMAC.HmacSHA1);
							passed = sign.equals(newSign);
							if(!passed) {
								logger.error("[TOKEN] sign verification failed for tenant: " + tenant);
							}
						}
					}else {
						newSign = DigestUtils.hmac(param, serverSeed.trim(), DigestUtils.Algorithm_HMAC.HmacSHA1);
					}				
					
					
					passed = sign.equals(newSign);
				}catch(Exception e) {
					logger.error("验证token出现异常!",e);
				}
				
				if(!passed){
					HttpServletResponse rp = (HttpServletResponse) response;
					rp.setStatus(HttpServletResponse.SC_FORBIDDEN);
					rp.addHeader("restful validate error","Forbidden! token error!");
					rp.getWriter().write("Forbidden! token error");
					return;						
				}
				
				BpmAuthentication.setSecurityTenantId(securityTenantId);
				// 签名通过: 操作人即引擎的当前用户
				Authentication.setAuthenticatedUserId(operatorID);
				
				// The org is optional and is stored as given, null included.
				String org = getValue(hr,"org");
				
				BpmAuthentication.setAuthenticatedOrgId(org);
				
				
				// The server tenant is picked in order: an explicit tenantLId used as is with no
				// lookup, then a tenantL code resolved to an id, then the security tenant itself.
				String tenantL = getValue(hr,"tenantL");
				String tenantLId = getValue(hr,"tenantLId");
				String serverTenantId = null;
				
				if (StringUtils.isNotBlank(tenantLId)) {
					serverTenantId = tenantLId;
				} else if (StringUtils.isNotBlank(tenantL)) {					
					serverTenantId = getId(tenantL);					
					
					if(StringUtils.isBlank(serverTenantId)){						
						List<TenantEntity> list = getTenantList(tenantL);						
						int size = (list==null)?0:list.size();
						if (size==0) {
							HttpServletResponse rp = (HttpServletResponse) response;
							rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
							rp.addHeader("restful validate error","Method Not Allowed, can not find tenant with tenant code("+tenantL+") ! ");
							rp.getWriter().write("Method Not Allowed, can not find tenant with tenant code("+tenantL+") !");
							return;	
						} 						
						
						TenantEntity securityTE = list.get(0);
						serverTenantId = securityTE.getId();						
						
						// Only the id is cached for this code; its token is not stored here.
						putId(tenantL,serverTenantId);	
					}
				}else {
					serverTenantId = securityTenantId;
				}
				
				BpmAuthentication.setAuthenticatedTenantId(serverTenantId);
				
			}
			
			logger.error("===After BpmAuthentication.getAuthenticatedTenantId():" + BpmAuthentication.getAuthenticatedTenantId());
			
			chain.doFilter(request, response);
			return;
		}
		// Non-HTTP requests get a 400 and never reach the chain.
		HttpServletResponse rp = (HttpServletResponse) response;
		rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		rp.addHeader("restful validate error"," 400 , Request is not HttpServletRequest ! ");
		rp.getWriter().write("Request is not HttpServletRequest !");
	}
	
	
	
	/**
	 * Returns true only after the tenant, sign and operator are present, the security tenant
	 * resolves to an id and token, and the signature matches. In that case it sets the security
	 * tenant, user and authenticated tenant. On false it has already written a 400 or 403.
	 */
	private boolean restService_doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest httpServletRequest = (HttpServletRequest)request;
		
		String tenantCodeSecurity = getValue(httpServletRequest,TENANT_CODE_SECURITY);	
		
		if (StringUtils.isBlank(tenantCodeSecurity)) {
			HttpServletResponse rp = (HttpServletResponse) response;
			rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			rp.addHeader("restful validate error"," 400 , Method Not Allowed, request header parameter of tenant is null ! ");
			rp.getWriter().write("Method Not Allowed, request header parameter of tenant is null !");
			return false;				
		}
		
		String sign = getValue(httpServletRequest,SIGN);	
		if (StringUtils.isBlank(sign)) {
			HttpServletResponse rp = (HttpServletResponse) response;
			rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			rp.addHeader("restful validate error"," 400 , Method Not Allowed, request header parameter of sign is null ! ");
			rp.getWriter().write("Method Not Allowed, request header parameter of sign is null !");
			return false;	
		}

		String operatorId = getValue(httpServletRequest,OPERATOR_ID);
		
		if (StringUtils.isBlank(operatorId)) {
			HttpServletResponse rp = (HttpServletResponse) response;
			rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			rp.addHeader("restful validate error"," 400 , Method Not Allowed, request header parameter of operator is null ! ");
			rp.getWriter().write("Method Not Allowed, request header parameter of operator is null !");
			return false;	
		}
		
		

		logger.error("====tenant security code : " + tenantCodeSecurity);
		
			
		String tenantIdSecurity = getId(tenantCodeSecurity);
		
		if (StringUtils.isBlank(tenantIdSecurity)) {
			// Double-checked: the lookup is repeated under the filter's lock, so threads that miss
			// together for one code query the service once. Later threads find the value cached by
			// the first.
			synchronized (this) {
				tenantIdSecurity = getId(tenantCodeSecurity);
				if (StringUtils.isBlank(tenantIdSecurity)) {

					List<TenantEntity> tenants = getTenantList(tenantCodeSecurity);
					if (tenants != null && tenants.size() > 0) {

						putId(tenantCodeSecurity,tenants.get(0).getId());
						putToken(tenantCodeSecurity,tenants.get(0).getToken());
						tenantIdSecurity = getId(tenantCodeSecurity);
					} else {
						logger.error("Can not find tenant with code : " + tenantCodeSecurity);
					}
					
				}
			

			}

		}
		
			if (StringUtils.isBlank(tenantIdSecurity)) {
				HttpServletResponse rp = (HttpServletResponse) response;
				rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				rp.addHeader("restful validate error"," 400 , Method Not Allowed, tenant does not query ID ! ");
				rp.getWriter().write("Method Not Allowed, tenant does not query ID !");
				return false;					
			}
		
		// The token can be absent even when the id is cached, because other paths call putId
		// without putToken for a code.
		String seed = getToken(tenantCodeSecurity);
		if (StringUtils.isBlank(seed)) {
			synchronized (this) {
				seed = getToken(tenantCodeSecurity);
				if (StringUtils.isBlank(seed)) {
					List<TenantEntity> tenants = getTenantList(tenantCodeSecurity);
					if (tenants != null && tenants.size() > 0) {		
						putId(tenantCodeSecurity,tenants.get(0).getId());
						putToken(tenantCodeSecurity,tenants.get(0).getToken());
						seed = getToken(tenantCodeSecurity);
						
					} else {
						logger.error("Can not find tenant with code : " + tenantCodeSecurity);
					}
				}

			}

		}

		if (StringUtils.isBlank(seed)) {
			HttpServletResponse rp = (HttpServletResponse) response;
			rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			rp.addHeader("restful validate error"," 400 , Method Not Allowed, tenant does not query token ! ");
			rp.getWriter().write("Method Not Allowed, tenant does not query token !");
			return false;	
		}
		
		
		// This signature depends only on the security tenant id and its seed, not on the URL, time
		// or address.
		String newSign = DigestUtils.hmac(tenantIdSecurity, seed,DigestUtils.Algorithm_HMAC.HmacSHA1);

		if (!sign.equals(newSign)) {
			HttpServletResponse rp = (HttpServletResponse) response;
			rp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			rp.addHeader("restful validate error"," 403 , Forbidden! token error!");
			rp.getWriter().write("Forbidden! token error!");
			return false;						
		}
		
		BpmAuthentication.setSecurityTenantId(tenantIdSecurity);
		// 签名通过: 操作人即引擎的当前用户
		Authentication.setAuthenticatedUserId(operatorId);

		
		// Without a tenant code, the caller acts within its own security tenant.
		String tenantCode = getValue(httpServletRequest,TENANT_CODE);
		if (StringUtils.isBlank(tenantCode)) {
			BpmAuthentication.setAuthenticatedTenantId(tenantIdSecurity);
		} else {
			
			String tenantId =getId(tenantCode);
			
			// Unlike the blocks above, this lock is taken on every request that names a tenant
			// code, even when the id is already cached.
			synchronized (this) {
				tenantId = getId(tenantCode);
				if (StringUtils.isBlank(tenantId)) {

					List<TenantEntity> tenants = getTenantList(tenantCode);
					if (tenants != null && tenants.size() > 0) {
						putId(tenantCode,tenants.get(0).getId());
						tenantId = getId(tenantCode);
					} 
				}
			}
			
	
			if (StringUtils.isNotBlank(tenantId)) {

				BpmAuthentication.setAuthenticatedTenantId(tenantId);
			} else {
				HttpServletResponse rp = (HttpServletResponse) response;
				rp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				rp.addHeader("restful validate error"," 400 , Method Not Allowed, tenantCode("+tenantCode+") does not query tenant ! ");
				rp.getWriter().write("Method Not Allowed, tenantCode(" +tenantCode+") does not query tenant ! ");
				return false;							
			}

		}
		
		return true;
	}
	
	
	
	/**
	 * Queries tenants by code through the engine's tenant service. The list may be empty or hold
	 * several entries, and callers take the first.
	 */
	private List<TenantEntity> getTenantList(String tenantCode) {
		TenantQueryParam tenantQueryParam = new TenantQueryParam();
		tenantQueryParam.setCode(tenantCode);
		return BpmServiceUtils.getBpmEngineConfiguration().getTenantService()
				.query(tenantQueryParam);
	}
	
	
	/**
	 * A non-blank header wins; otherwise the request parameter is used, which may be null when
	 * neither is present.
	 */
	private String getValue(HttpServletRequest httpServletRequest,String key) {
		String value = httpServletRequest.getHeader(key);
		if(StringUtils.isBlank(value)){
			value = httpServletRequest.getParameter(key);
		}
		return value;
	}

	@Override
	public void destroy() {

	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		ServletContext servletContext = filterConfig.getServletContext(); 
		// Needs a root Spring web application context holding a bean named "cacheManager".
		ApplicationContext ac = WebApplicationContextUtils.getWebApplicationContext(servletContext); 
		
		cm = (CacheManager) ac.getBean("cacheManager");
	}


	/**
	 * The prefix is added only once, so passing an already prefixed key stores under the same
	 * entry. Ids and tokens share one cache under separate prefixes.
	 */
	protected <T extends Serializable> void putId(String key, T value) {
		if(!key.startsWith(CacheManager.ID_)){
			key = CacheManager.ID_ + key;
		}
		putCache(key, value);

	}

	protected <T extends Serializable> T getId(String key) {
		if(!key.startsWith(CacheManager.ID_)){
			key = CacheManager.ID_ + key;
		}
		return getCache(key);
	}
	
	protected <T extends Serializable> void putToken(String key, T value) {
		if(!key.startsWith(CacheManager.TOKEN_)){
			key = CacheManager.TOKEN_ + key;
		}
		putCache(key, value);

	}

	protected <T extends Serializable> T getToken(String key) {
		if(!key.startsWith(CacheManager.TOKEN_)){
			key = CacheManager.TOKEN_ + key;
		}
		return getCache(key);
	}

	
	protected <T extends Serializable> void putCache(String key,T value){
		cm.put(key,value);
	}
	
	/**
	 * The cast is unchecked. The type the caller assigns to decides T, so a value stored under
	 * another type fails only at the caller.
	 */
	protected <T extends Serializable> T getCache(String key){
		return (T) cm.get(key);
	}


}
