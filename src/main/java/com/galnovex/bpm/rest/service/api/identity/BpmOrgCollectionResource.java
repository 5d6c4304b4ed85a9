/*
 * Handles the org collection endpoint: a GET lists orgs filtered by query-string parameters, and a
 * POST creates one org. Both get the server root by removing the endpoint path from the request
 * URL and pass it on for building response links. Creation validates the entity with checkOrg, can
 * resolve a parent id from a parentCode field, saves through the engine's org service and answers
 * 201. Any failure in that sequence surfaces as a single ActivitiException that carries the
 * original as its cause.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.org.BpmOrgResponse;
import com.galnovex.bpm.rest.utils.StringUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.rest.common.api.DataResponse;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 组织集合有关资源
 */
@RestController
public class BpmOrgCollectionResource extends BpmBaseOrgResource {

  /**
   * GET /identity/ext/orgs -> Get all org
   * 获取组织
   */
  @RequestMapping(value = "/identity/ext/orgs", method = RequestMethod.GET, produces = "application/json")
  public DataResponse getOrgs(@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
    // This stays null when Spring supplies no parameter map, and getOrgsFromQueryRequest then
    // receives null.
    BpmOrgQueryRequest request = null;
    if (requestParams != null) {
      try {
        // The flat String map is turned into JSON first, so the same typed conversion used for
        // JSON bodies yields a BpmOrgQueryRequest. A conversion error is logged with its cause and
        // rethrown as an illegal-argument error that carries only the message.
        final JSONObject json = (JSONObject) toJSON(requestParams);
        request = toJavaObject(json, BpmOrgQueryRequest.class);
      } catch (Exception e) {
        logger.error("Request params is error!", e);
        throw new ActivitiIllegalArgumentException("Request params is error!");
      }
    }
    // The root is the request URL with the endpoint path removed, so a URL ending in
    // /ctx/identity/ext/orgs becomes one ending in /ctx.
    return getOrgsFromQueryRequest(request, httpRequest.getRequestURL().toString().replace("/identity/ext/orgs", ""));
  }

  /**
   * Create a org. The status-code of the response is 201.
   * 创建组织
   */
  @RequestMapping(value = "/identity/ext/orgs", method = RequestMethod.POST, produces = "application/json")
  public BpmOrgResponse createOrg(@RequestBody final JSONObject bpmRestRequest, final HttpServletRequest request, final HttpServletResponse response) {
    OrgEntity entity = null;
    try {
      entity = toJavaObject(bpmRestRequest, OrgEntity.class);

      // 检查组织
      checkOrg(entity);
      // An explicit parent id in the body wins, and parentCode is looked up only when parent is
      // blank.
      if (StringUtils.isBlank(entity.getParent())) {
        String parentCode = getStringValue(bpmRestRequest, "parentCode");
        if (StringUtils.isNotBlank(parentCode)) {
          OrgQueryParam orgQueryParam = new OrgQueryParam();
          orgQueryParam.setCode(parentCode);
          // If several orgs share the code, the first one returned becomes the parent; a null or
          // empty result is rejected.
          List<? extends Org> orgList = list(orgQueryParam);
          int size = orgList != null ? orgList.size() : 0;
          if (size == 0) {
            throw new ActivitiException("ParentCode(" + parentCode + ")在当前租户下不存在,请传入正确的父部门编码.");
          }
          entity.setParent(orgList.get(0).getId());
        }
      }

      BpmServiceUtils.getBpmEngineConfiguration().getOrgService().save(entity); // 保存
    } catch (Exception e) {
      logger.error("保存组织时出错了", e);
      // This catch also wraps the checkOrg errors and the missing-parent error, so clients get the
      // generic save message with the specific one as its cause.
      throw new ActivitiException("保存组织时出错了", e);
    }
    response.setStatus(HttpStatus.CREATED.value());
    return ((BpmRestResponseFactory) restResponseFactory).createOrgResponse(entity, request.getRequestURL().toString().replace("/identity/ext/orgs", ""));
  }

  /**
   * Rejects, in this order, a blank code, a blank name, a code that any org already uses, and a
   * non-blank id that getOrgFromRequest resolves to an org. The first check that fails decides the
   * message.
   */
  protected void checkOrg(OrgEntity entity) {
    if (StringUtils.isBlank(entity.getCode())) {
      throw new ActivitiException("部门编码不允许为空！");
    }
    if (StringUtils.isBlank(entity.getName())) {
      throw new ActivitiException("部门名称不允许为空！");
    }

    OrgQueryParam orgQueryParamCode = new OrgQueryParam();
    orgQueryParamCode.setCode(entity.getCode());
    long orgCodeCount = count(orgQueryParamCode);
    if (orgCodeCount > 0) {
      throw new ActivitiException("部门编码已存在！");
    }

    if (StringUtils.isNotBlank(entity.getId()) && getOrgFromRequest(entity.getId()) != null) {
      throw new ActivitiException("部门主键已存在！");
    }
  }

}
