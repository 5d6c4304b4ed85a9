/*
 * Turns each historic process instance on a page into a BpmHistoricProcessInstanceResponse that
 * also carries the instance name and a state string. processList first gathers the page's distinct
 * instance ids and loads their runtime instances in a single runtimeService query. It then derives
 * a state for each entity: RUN without an end time, END with one, DELETE whenever a delete reason
 * exists, and SUSPENDED when a RUN instance's runtime copy is suspended. Only the three-argument
 * constructor sets runtimeService, which processList queries whenever the page is non-empty.
 */
package com.galnovex.bpm.rest.service.api.history;

import com.galnovex.bpm.engine.core.ProcessInstanceState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.impl.persistence.entity.HistoricProcessInstanceEntity;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.rest.service.api.RestResponseFactory;
import org.activiti.rest.service.api.history.HistoricProcessInstancePaginateList;
import org.activiti.rest.service.api.history.HistoricProcessInstanceResponse;

public class BpmHistoricProcessInstancePaginateList extends HistoricProcessInstancePaginateList {

    protected RuntimeService runtimeService;

	public BpmHistoricProcessInstancePaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
		super(restResponseFactory,serverRootUrl);
	}

	public BpmHistoricProcessInstancePaginateList(RestResponseFactory restResponseFactory, String serverRootUrl, RuntimeService runtimeService) {
		super(restResponseFactory,serverRootUrl);
		this.runtimeService = runtimeService;
	}

    @Override
	@SuppressWarnings({"unchecked", "rawtypes"})
    protected List processList(List list) {
        List<BpmHistoricProcessInstanceResponse> responseList = new ArrayList<BpmHistoricProcessInstanceResponse>();
        // A set keeps each id once, so the runtime query gets no duplicates.
        Set<String> processInstanceIds = new HashSet<>();
        for (Object instance : list) {
            HistoricProcessInstanceEntity historicProcessInstance = (HistoricProcessInstanceEntity) instance;
            processInstanceIds.add(historicProcessInstance.getProcessInstanceId());
        }
        List<ProcessInstance> processInstances = null;
        // An empty page skips the query and leaves processInstances null, which also skips the
        // suspension check below.
        if (processInstanceIds != null && processInstanceIds.size() > 0) {
            processInstances = runtimeService.createProcessInstanceQuery().processInstanceIds(processInstanceIds).list();
        }
        for (Object instance : list) {
        	HistoricProcessInstanceEntity historicProcessInstance = (HistoricProcessInstanceEntity) instance;
        	HistoricProcessInstanceResponse historicProcessInstanceResponse = restResponseFactory.createHistoricProcessInstanceResponse(historicProcessInstance, this.serverRootUrl);
        	BpmHistoricProcessInstanceResponse bpmHistoricProcessInstanceResponse = new BpmHistoricProcessInstanceResponse(historicProcessInstanceResponse);
        	// The delete reason overrides both other states; e.g. no end time plus a delete reason
        	// gives DELETE, while no end time, no reason and a suspended runtime copy gives
        	// SUSPENDED.
        	ProcessInstanceState state = historicProcessInstance.getEndTime() == null ? ProcessInstanceState.RUN : ProcessInstanceState.END;
            if (historicProcessInstance.getDeleteReason() != null) {
                state = ProcessInstanceState.DELETE;
            }
            // Only RUN entries scan the loaded runtime instances, matching on id; ended or deleted
            // ones keep their state.
            if (ProcessInstanceState.RUN.equals(state) && processInstances != null && processInstances.size() > 0) {
            	for (ProcessInstance processInstance : processInstances) {
            		if (historicProcessInstance.getProcessInstanceId().equals(processInstance.getId()) && processInstance.isSuspended()) {
            			state = ProcessInstanceState.SUSPENDED;
            		}
            	}
            }
            bpmHistoricProcessInstanceResponse.setName(historicProcessInstance.getName());
            bpmHistoricProcessInstanceResponse.setState(state.toString());
            responseList.add(bpmHistoricProcessInstanceResponse);
        }
        return responseList;
    }

}
