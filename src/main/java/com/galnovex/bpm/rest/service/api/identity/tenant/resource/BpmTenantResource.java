/*
 * Serves one tenant, looked up by id, over HTTP for reading, deleting and updating. Each handler
 * first resolves the tenant through the inherited getTenantFromRequest and then works through the
 * tenant service taken from the engine configuration. Read and update build the server root by
 * cutting the request URL at the tenant path, and pass the entity and root to the response
 * factory; the cast means the injected factory must be a BpmRestResponseFactory. Delete also
 * evicts two cache entries keyed by the tenant code.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant.resource;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.cache.CacheManager;
import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantResponse;
import com.galnovex.bpm.server.BpmServiceUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmTenantResource extends BpmBaseTenantResource {

	/**
	 * Entries keyed by ID_ or TOKEN_ plus a tenant code are evicted here when that tenant is
	 * deleted.
	 */
	@Autowired
	private CacheManager cm;

	@RequestMapping(value = "/identity/ext/tenants/{tenantId}", method = RequestMethod.GET, produces = "application/json")
	public BpmTenantResponse getTenant(@PathVariable String tenantId, HttpServletRequest request) {
		Tenant entity = getTenantFromRequest(tenantId);
		String serverRootUrl = request.getRequestURL().toString();
		// Keeps everything before the tenant path, so ".../ctx/identity/ext/tenants/t1" becomes
		// ".../ctx".
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/tenants/"));
		return ((BpmRestResponseFactory) restResponseFactory).createTenantQueryResponse(entity, serverRootUrl);
	}

	@RequestMapping(value = "/identity/ext/tenants/{tenantId}", method = RequestMethod.DELETE)
	public void deleteTenant(@PathVariable String tenantId, HttpServletResponse response) {
		Tenant entity = getTenantFromRequest(tenantId);
		try {
			BpmServiceUtils.getBpmEngineConfiguration().getTenantService().delete(entity);
			// Evictions run only after the delete returned, and use the code read from the entity
			// loaded before deletion.
			cm.remove(CacheManager.ID_ + entity.getCode());
			cm.remove(CacheManager.TOKEN_ + entity.getCode());
		} catch (Exception e) {
			// Any failure in delete or eviction is logged with its cause and surfaces as an
			// ActivitiException naming the tenant id.
			logger.error("删除代理设置报错了, tenantId : '" + tenantId + "'", e);
			throw new ActivitiException("删除代理设置报错了, tenantId : '" + tenantId + "'");
		}
		// 204 is set only when deletion and both evictions succeeded.
		response.setStatus(HttpStatus.NO_CONTENT.value());
	}

	@RequestMapping(value = "/identity/ext/tenants/{tenantId}", method = RequestMethod.PUT, produces = "application/json")
	public BpmTenantResponse updateTenant(@PathVariable String tenantId, @RequestBody JSONObject bpmTenantRequest, HttpServletRequest request) {
		Tenant entity = getTenantFromRequest(tenantId);

		// The result says whether the request changed any field; when nothing changed, save is
		// skipped but the response is still built from the entity.
		boolean isChanged = populateTenantFromRequest(entity, bpmTenantRequest);

		if (isChanged) {
			try {
				BpmServiceUtils.getBpmEngineConfiguration().getTenantService().save(entity);
			} catch (Exception e) {
				logger.error("更新代理设置报错了'" + tenantId + "'", e);
				throw new ActivitiException("更新代理设置报错了'" + tenantId + "'");
			}
		}
		String serverRootUrl = request.getRequestURL().toString();
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/tenants/"));
		// Update answers through createTenantResponse, while GET uses createTenantQueryResponse.
		return ((BpmRestResponseFactory) restResponseFactory).createTenantResponse(entity, serverRootUrl);
	}
}
