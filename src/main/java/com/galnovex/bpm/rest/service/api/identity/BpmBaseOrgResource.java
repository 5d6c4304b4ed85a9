/*
 * Builds and looks up organisation entities for the REST layer, using the org service taken from
 * the engine configuration on each call. populateOrgFromRequest copies fields from a JSON body
 * onto an entity, checks that the code is unique, resolves a parent by id or by code, and reports
 * whether anything was set. getOrgFromRequest loads one org by id or throws not-found, while the
 * remaining methods pass queries and pagination straight to the same service. Subclasses such as
 * the batch resource call populate on fresh entities before inserting them.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.rest.service.api.BpmBaseResource;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Iterator;
import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.exception.ActivitiForbiddenException;

public class BpmBaseOrgResource extends BpmBaseResource {


    /**
     * Returns false without touching anything when either argument is null. Each key is applied
     * only when it is present. For name, parent, parentCode and pic the value "~" clears the field
     * to null, whereas for code and source "~" is skipped.
     */
    protected boolean populateOrgFromRequest(OrgEntity orgEntity, JSONObject json) {
        boolean isChanged = false;
        if (orgEntity != null && json != null) {
            String strValue = BpmBaseResource.getStringValue(json, "code");
            if (strValue != null && !"~".equals(strValue)) {
                OrgQueryParam orgQueryParam = new OrgQueryParam();
                orgQueryParam.code(strValue);
                List<? extends Org> orgs = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(orgQueryParam);
                int size = orgs != null ? orgs.size() : 0;
                if (size > 0) {
                    Iterator<? extends Org> iterator = orgs.iterator();

                    while (iterator.hasNext()) {
                        Org org = iterator.next();
                        // An existing org with this code passes only if it is the entity being
                        // edited, so an update that resends an org's own code succeeds. For a new
                        // entity whose id is still unset, any match throws.
                        if (org != null && !org.getId().equals(orgEntity.getId())) {
                            throw new ActivitiForbiddenException("Code(" + strValue + ") violation unique constraint.");
                        }
                    }
                }

                orgEntity.setCode(strValue);
                isChanged = true;
            }

            Boolean booleanValue = BpmBaseResource.getBooleanValue(json, "enable");
            if (booleanValue != null) {
                orgEntity.setEnable(booleanValue);
                isChanged = true;
            }

            strValue = BpmBaseResource.getStringValue(json, "name");
            if (strValue != null) {
                if ("~".equals(strValue)) {
                    orgEntity.setName(null);
                } else {
                    orgEntity.setName(strValue);
                }

                isChanged = true;
            }

            // Only positive values are applied, so an order of 0 or below is silently ignored.
            Integer integerValue = BpmBaseResource.getIntegerValue(json, "order");
            if (integerValue != null && integerValue > 0) {
                orgEntity.setOrder(integerValue);
                isChanged = true;
            }

            strValue = BpmBaseResource.getStringValue(json, "parent");
            if (strValue != null) {
                if ("~".equals(strValue)) {
                    orgEntity.setParent(null);
                } else {
                    // The parent id must resolve to an existing org before it is stored.
                    Org parent = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().getOrgById(strValue);
                    if (parent == null) {
                        throw new ActivitiException("parent(" + strValue + ")不在当前租户内,请传入正确的parent.");
                    }

                    orgEntity.setParent(strValue);
                }

                isChanged = true;
            }

            // Applied after "parent", so when a body carries both keys the parent resolved from
            // parentCode replaces the one set from parent.
            strValue = BpmBaseResource.getStringValue(json, "parentCode");
            if (strValue != null) {
                if (strValue.equals("~")) {
                    orgEntity.setParent(null);
                } else {
                    OrgQueryParam queryParam = new OrgQueryParam();
                    queryParam.code(strValue);
                    List<? extends Org> parents = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(queryParam);
                    int parentCount = parents != null ? parents.size() : 0;
                    if (parentCount == 0) {
                        throw new ActivitiException("parentCode(" + strValue + ")不在当前租户内,请传入正确的parentCode.");
                    }

                    // When several orgs share the code, the first one returned by the query
                    // becomes the parent.
                    orgEntity.setParent(parents.get(0).getId());
                }

                isChanged = true;
            }
            /* -------------pic--------------- */
            strValue = BpmBaseResource.getStringValue(json, "pic");
            if (strValue != null) {
                if (strValue.equals("~")) {
                    orgEntity.setPic(null);
                } else {
                    orgEntity.setPic(strValue);
                }
                isChanged = true;
            }
            
            // Source can be set but not cleared.
            strValue = BpmBaseResource.getStringValue(json, "source");
            if (strValue != null && !"~".equals(strValue)) {
                orgEntity.setSource(strValue);
                isChanged = true;
            }

            integerValue = BpmBaseResource.getIntegerValue(json, "type");
            // Unlike order, zero is an accepted type; only negative values are dropped.
            if (integerValue != null && integerValue >= 0) {
                orgEntity.setType(integerValue);
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * Queries by id rather than fetching directly, then casts the first result to OrgEntity. A
     * null or empty result list becomes a not-found error.
     */
    protected OrgEntity getOrgFromRequest(String orgId) {
        OrgEntity orgEntity = null;
        OrgQueryParam orgQueryParam = new OrgQueryParam();
        orgQueryParam.id(orgId);
        List<? extends Org> orgs = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(orgQueryParam);
        int size = orgs != null ? orgs.size() : 0;
        if (size == 0) {
            throw new ActivitiObjectNotFoundException("Could not find an org with id '" + orgId + "' in current tenant.", OrgEntity.class);
        } else {
            orgEntity = (OrgEntity)orgs.get(0);
            return orgEntity;
        }
    }
    
    /**
     * Paging parameters and response links are handled by BpmOrgPaginateList, which is given the
     * current org service.
     */
    protected DataResponse getOrgsFromQueryRequest(BpmOrgQueryRequest request, String fullRequestUrl) {
        return (new BpmOrgPaginateList(this.restResponseFactory, fullRequestUrl)).paginateList(request, BpmServiceUtils.getBpmEngineConfiguration().getOrgService());
    }

    protected List<OrgEntity> list(OrgQueryParam query) {
    	return BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(query);
    }

    /**
     * Takes the same query parameter type as list, so one filter object can serve both.
     */
    protected long count(OrgQueryParam query) {
        return BpmServiceUtils.getBpmEngineConfiguration().getOrgService().count(query);
    }
    
}
