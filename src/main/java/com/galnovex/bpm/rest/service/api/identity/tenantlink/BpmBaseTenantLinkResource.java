/*
 * Shared helpers for the tenant link endpoints: copying request fields onto an entity, loading a
 * link by id, and running a paged query. Each lookup goes to the tenant service from the engine
 * configuration.
 */
package com.galnovex.bpm.rest.service.api.identity.tenantlink;

import com.galnovex.bpm.core.entity.TenantLinkEntity;
import com.galnovex.bpm.core.impl.TenantLinkQueryParam;
import com.galnovex.bpm.core.tenant.TenantLink;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.rest.utils.BeanUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;
import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class BpmBaseTenantLinkResource {

	@Autowired
	protected RestResponseFactory restResponseFactory;

	/**
	 * Both arguments are required; if either is null an ActivitiException is thrown before
	 * anything is copied.
	 */
	protected void populateTenantLinkFromRequest(TenantLinkEntity entity, BpmTenantLinkRequest bpmRestRequest) {
		if (entity != null && bpmRestRequest != null) {
			BeanUtils.copyProperties(entity, bpmRestRequest);
		} else {
			throw new ActivitiException("'entity' 和'bpmRestRequest'都不能为空");
		}
	}

	/**
	 * Queries links by id alone; a null or empty result throws ActivitiObjectNotFoundException,
	 * and otherwise the first match is returned, so the service must yield TenantLinkEntity
	 * instances.
	 */
	protected TenantLinkEntity getTeantLinkFromRequest(String id) {

		TenantService tenantService = BpmServiceUtils.getBpmEngineConfiguration().getTenantService();
		TenantLinkQueryParam queryParam = new TenantLinkQueryParam();
		queryParam.id(id);
		List<TenantLink> tenantLinks = tenantService.queryLinks(queryParam);
		int size = tenantLinks == null ? 0 : tenantLinks.size();
		if (size == 0) {
			throw new ActivitiObjectNotFoundException("Could not find a entity with id '" + id + "' in current tenant.", TenantLinkEntity.class);
		}
		return (TenantLinkEntity) tenantLinks.get(0);
	}

	protected DataResponse getTenantLinksFromQueryRequest(BpmTenantLinkQueryRequest bpmQueryRequest, Map<String, String> requestParams, String serverUrl) {

		// A new paginator is built per call, bound to the injected factory and the given server
		// root.
		BpmTenantLinkPaginateList paginateList = new BpmTenantLinkPaginateList(restResponseFactory, serverUrl);
		return paginateList.paginateList(requestParams, bpmQueryRequest, BpmServiceUtils.getBpmEngineConfiguration().getTenantService());
	}
}
