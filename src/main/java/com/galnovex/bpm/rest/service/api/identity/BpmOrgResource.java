/*
 * Serves a single org addressed by id: GET returns it, DELETE removes it and answers 204, and PUT
 * applies the JSON body to it. Each handler first resolves the entity with getOrgFromRequest. GET
 * and PUT then get the server root by cutting the request URL at the org path and build their
 * response through BpmRestResponseFactory.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.org.BpmOrgResponse;
import com.galnovex.bpm.server.BpmServiceUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 组织有关资源
 */
@RestController
public class BpmOrgResource extends BpmBaseOrgResource {

  /**
   * GET /identity/ext/orgs/{orgId}
   * 根据id获取组织信息
   */
  @RequestMapping(value = "/identity/ext/orgs/{orgId}", method = RequestMethod.GET, produces = "application/json")
  public BpmOrgResponse getOrg(@PathVariable String orgId, HttpServletRequest request) {
    OrgEntity entity = getOrgFromRequest(orgId);
    String serverRootUrl = request.getRequestURL().toString();
    // Keeps everything before "/identity/ext/orgs/", so a URL ending in /ctx/identity/ext/orgs/42
    // yields one ending in /ctx.
    serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/orgs/"));
    // GET builds a query-style response, while PUT uses createOrgResponse.
    return ((BpmRestResponseFactory) restResponseFactory).createOrgQueryResponse(entity, serverRootUrl);
  }

  /**
   * DELETE /identity/ext/orgs/{orgId} -> delete a org
   * 根据id删除组织信息
   */
  @RequestMapping(value = "/identity/ext/orgs/{orgId}", method = RequestMethod.DELETE)
  public void deleteOrg(@PathVariable String orgId, HttpServletResponse response) {
    OrgEntity entity = getOrgFromRequest(orgId);
    try {
      BpmServiceUtils.getBpmEngineConfiguration().getOrgService().delete(entity); // 删除
    } catch (Exception e) {
      // The org id goes into the message, but the original exception is neither attached nor
      // logged.
      throw new ActivitiException("删除组织报错了'" + orgId + "'");
    }
    // 204 is set only when delete returned normally.
    response.setStatus(HttpStatus.NO_CONTENT.value());
  }

  /**
   * Update an existing org. The org is only saved when the request changed it.
   */
  @RequestMapping(value = "/identity/ext/orgs/{orgId}", method = RequestMethod.PUT, produces = "application/json")
  public BpmOrgResponse updateOrg(@PathVariable String orgId, @RequestBody JSONObject bpmRestRequest, HttpServletRequest request) {
    OrgEntity entity = getOrgFromRequest(orgId);
    // The boolean from populateOrgFromRequest decides whether save runs; an unchanged entity is
    // still returned as it was loaded.
    boolean isChanged = populateOrgFromRequest(entity, bpmRestRequest);
    if (isChanged) {
      try {
        BpmServiceUtils.getBpmEngineConfiguration().getOrgService().save(entity);
      } catch (Exception e) {
        logger.error("Update org error '" + orgId + "'", e);
        throw new ActivitiException("Update org error '" + orgId + "'");
      }
    }
    String serverRootUrl = request.getRequestURL().toString();
    serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/orgs/"));
    return ((BpmRestResponseFactory) restResponseFactory).createOrgResponse(entity, serverRootUrl);
  }

}
