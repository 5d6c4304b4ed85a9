/*
 * Creates many organisations in one POST. It first rejects the whole batch if two requests share a
 * code or if any code already exists. It then converts each request to JSON, fills a fresh
 * OrgEntity through populateOrgFromRequest, inserts all of them in one service call, and answers
 * 201 with one response per entity. Validation and population run before the insert, so a batch
 * rejected at those stages writes nothing.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.rest.service.api.BpmBatchRequest;
import com.galnovex.bpm.rest.service.api.BpmBatchResponse;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.org.BpmOrgRequest;
import com.galnovex.bpm.rest.service.api.identity.org.BpmOrgResponse;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 批量数据相关接口
 * 
 */
@RestController

public class BpmOrgBatchResource extends BpmBaseOrgResource {

	
	@RequestMapping(value = "/batch/ext/orgs", method = RequestMethod.POST, produces = "application/json")
	public BpmBatchResponse<BpmOrgResponse> saveOrgs(@RequestBody BpmBatchRequest<BpmOrgRequest> bpmRequest, @RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest, HttpServletResponse response) {

		// 批量请求对象
		List<BpmOrgRequest> orgRequests = bpmRequest.getReuqestBody();
		// 批量相应对象
		BpmBatchResponse<BpmOrgResponse> bpmBatchResponse = new BpmBatchResponse<>();
		
		 //保存前先验证所有参数
        List<String> codesList = new ArrayList<>();
		// The check uses equals, so the same code twice, including two null codes, stops the
		// batch.
		for (BpmOrgRequest bpmOrgRequest : orgRequests) {
			String codeTemp = bpmOrgRequest.getCode();
			/* bpmRestResquest重复性验证 */
			if (codesList.contains(codeTemp)) {
				throw new ActivitiException("组织Id不能重复！");
			} else {
				codesList.add(codeTemp);
			}
		}
		/* 数据库重复性验证 */
		OrgQueryParam orgQueryParam = new OrgQueryParam();
		orgQueryParam.setCodes(codesList);
		// Queries all the codes at once; any hit fails the batch.
		List<OrgEntity> orgEntitylist = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(orgQueryParam);
		if (orgEntitylist != null && orgEntitylist.size() > 0) {
			for (OrgEntity orgEntity : orgEntitylist) {
				String codeTemp = orgEntity.getCode();
				codesList.add(codeTemp);
			}
			// The message lists the request codes followed by the codes that were found.
			throw new ActivitiException("组织ID" + ArrayUtils.toString(codesList) + "已存在！");
		}
        
        
        
        
        
        
        
        
        List<BpmOrgResponse> bpmOrgResponses = new ArrayList<>();
        List<OrgEntity> orgs = new ArrayList<>(orgRequests.size());
		for (BpmOrgRequest bpmOrgRequest : orgRequests) { 
			OrgEntity entity = new OrgEntity();
			// Each request goes through toJSON so the same field rules as single updates apply.
			// The code check inside populate finds nothing here because existing codes were
			// already rejected above.
			populateOrgFromRequest(entity, (JSONObject) toJSON(bpmOrgRequest));
			orgs.add(entity);
        }
    
        try {
            BpmServiceUtils.getBpmEngineConfiguration().getOrgService().insertOrgs(orgs);
        } catch (Exception e) {
            // Any failure from insertOrgs is rethrown wrapped, with the cause kept.
            throw new ActivitiException("保存组织时出错了", e);
        }
        for(OrgEntity entity: orgs){
        	 // The base URL is the request URL with the batch path removed, so a URL ending in
        	 // /ctx/batch/ext/orgs yields one ending in /ctx, and each response is built from it.
        	 bpmOrgResponses.add(((BpmRestResponseFactory) this.restResponseFactory).createOrgResponse(entity, httpRequest.getRequestURL().toString().replace("/batch/ext/orgs", "")));
        }
       
        response.setStatus(HttpStatus.CREATED.value());
        bpmBatchResponse.setResponseBody(bpmOrgResponses);
        return  bpmBatchResponse;
	}
}
