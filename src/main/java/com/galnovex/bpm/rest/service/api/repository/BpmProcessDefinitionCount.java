/*
 * Exposes a GET endpoint that returns the total number of process definitions as a JSON object
 * with one field, for example {"processDefinitionsCount": 12}.
 */
package com.galnovex.bpm.rest.service.api.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmProcessDefinitionCount{
	
	@Autowired
	protected RepositoryService repositoryService;
	
	@RequestMapping(value="/repository/ext/process-definitions/count", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public ObjectNode getProcessDefinitionsCount(@RequestParam Map<String, String> allRequestParams, HttpServletRequest request) {
		// No criteria are added to the query, so the count covers every process definition the
		// repository service returns. The request parameters do not narrow it.
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery();
		// A new ObjectMapper is built on each call only to create the node. Spring writes the
		// returned node as the response body.
		ObjectNode responseJSON = new ObjectMapper().createObjectNode();
		// count() returns a long, which is stored as a JSON number.
		responseJSON.put("processDefinitionsCount", processDefinitionQuery.count());
		return responseJSON;
	}
	
}
