/*
 * Overrides the paginated list's per-page conversion. Each process definition is turned into a
 * response by BpmRestResponseFactory's own method instead of the base factory method.
 */
package com.galnovex.bpm.rest.service.api.repository;

import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.rest.service.api.RestResponseFactory;
import org.activiti.rest.service.api.repository.ProcessDefinitionResponse;
import org.activiti.rest.service.api.repository.ProcessDefinitionsPaginateList;

public class BpmProcessDefinitionsPaginateList extends ProcessDefinitionsPaginateList{

	public BpmProcessDefinitionsPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
		super(restResponseFactory, serverRootUrl);
	}

	@Override
	protected List processList(List list) {
		List<ProcessDefinitionResponse> responseList = new ArrayList<ProcessDefinitionResponse>();
	    for (Object object:list) {
	      // Each element is cast to ProcessDefinitionEntity, and the factory is cast to
	      // BpmRestResponseFactory. A list of other types, or a plain RestResponseFactory given to
	      // the constructor, makes this throw ClassCastException.
	      ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity) object;
	      // The graphical-notation flag is read from the entity and passed on. Output order
	      // matches input order.
	      responseList.add(((BpmRestResponseFactory)restResponseFactory).createBpmProcessDefinitionResponse(processDefinition, processDefinition.isGraphicalNotationDefined(), serverRootUrl));
	    }
	    return responseList;
	}
	
}
