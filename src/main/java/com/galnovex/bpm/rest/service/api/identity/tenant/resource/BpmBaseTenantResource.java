/*
 * Shared helpers for the tenant REST resources: copying fields from a JSON body onto a tenant,
 * loading one tenant by id, and building a paginated list response. Subclasses call these
 * directly. Lookups and queries go through the tenant service of the engine configuration.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant.resource;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.impl.TenantQueryParam;
import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.rest.service.api.BpmBaseResource;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantQueryRequest;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;

public class BpmBaseTenantResource extends BpmBaseResource {

	/**
	 * Applies each key present in the JSON and returns true if at least one was applied. The key
	 * `code` is not read here. For example, {"name":"~","admin":"~"} sets name to null, leaves
	 * admin untouched and returns true.
	 */
	protected boolean populateTenantFromRequest(Tenant entity, JSONObject json) {
		boolean isChanged = false;
		// Both arguments are required; null input fails instead of returning false.
		if (entity == null || json == null) {
			throw new ActivitiException("'tenant'和 new 'tenant'都不能为空");
		}

		// "~" 表示将该属性置空
		String strValue = getStringValue(json, "address");
		if (strValue != null) {
			if ("~".equals(strValue)) {
				entity.setAddress(null);
			} else {
				entity.setAddress(strValue);
			}
			isChanged = true;
		}
		strValue = getStringValue(json, "admin");
		// Unlike the other string keys, "~" is ignored for admin, so admin cannot be cleared
		// through this method.
		if (strValue != null && !"~".equals(strValue)) {
			entity.setAdmin(strValue);
			isChanged = true;
		}
		strValue = getStringValue(json, "curl");
		if (strValue != null) {
			if ("~".equals(strValue)) {
				entity.setCurl(null);
			} else {
				entity.setCurl(strValue);
			}
			isChanged = true;
		}
		Boolean boolValue = getBooleanValue(json, "enable");
		// A present `enable` is always applied, whether true or false.
		if (boolValue != null) {
			entity.setEnable(boolValue);
			isChanged = true;
		}
		strValue = getStringValue(json, "name");
		if (strValue != null) {
			if ("~".equals(strValue)) {
				entity.setName(null);
			} else {
				entity.setName(strValue);
			}
			isChanged = true;
		}
		strValue = getStringValue(json, "parent");
		if (strValue != null) {
			if ("~".equals(strValue)) {
				entity.setParent(null);
			} else {
				entity.setParent(strValue);
			}
			isChanged = true;
		}

		return isChanged;
	}
	
	/**
	 * Looks up by id and returns the first match. A null list is treated like an empty one and
	 * raises a not-found error.
	 */
	protected Tenant getTenantFromRequest(String tenantId) {
		TenantQueryParam param = new TenantQueryParam();
		param.id(tenantId);
		List<? extends Tenant> tenants = BpmServiceUtils.getBpmEngineConfiguration().getTenantService().query(param);
		int size = tenants != null ? tenants.size() : 0;
		if (size == 0) {
			throw new ActivitiObjectNotFoundException("Could not find a tenant with id '" + tenantId + "' in current tenant.", Tenant.class);
		}
		return tenants.get(0);
	}
	
	/**
	 * Delegates paging to a new paginator built with this resource's response factory and the
	 * given root URL.
	 */
	protected DataResponse getTenantsFromQueryRequest(BpmTenantQueryRequest request, String serverRootUrl) {
		return new BpmTenantPaginateList(restResponseFactory,serverRootUrl).paginateList(request, BpmServiceUtils.getBpmEngineConfiguration().getTenantService());
	}
}
