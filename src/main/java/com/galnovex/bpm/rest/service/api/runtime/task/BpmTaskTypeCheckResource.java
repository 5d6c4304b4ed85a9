/*
 * Exposes two GET endpoints that look up the BPMN model element behind a task and answer with a
 * one-field JSON object. The first resolves a live task through the inherited lookup and reports
 * whether its model element is an ApproveUserTask. The second finds the task through the history
 * API, so completed tasks are found as well as open ones. It reports true only when the element is
 * an ApproveUserTask whose single incoming flow starts at a StartEvent. Both endpoints load the
 * model through repositoryService by the task's process definition id.
 */
package com.galnovex.bpm.rest.service.api.runtime.task;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.model.ApproveUserTask;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.bpmn.model.StartEvent;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.task.Task;
import org.activiti.rest.service.api.runtime.task.TaskBaseResource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmTaskTypeCheckResource extends TaskBaseResource {
	@Autowired
	protected TaskService taskService;
	@Autowired
	protected RepositoryService repositoryService;
	@Autowired
	private HistoryService historyService;
	
	/**
	 * 检查任务类型，返回任务类型是否是审批(approve)任务类型.
	 * @param taskId
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/runtime/ext/tasktype/{taskId}", method=RequestMethod.GET)
	@ResponseBody
	public ObjectNode isTaskApprove(@PathVariable("taskId") String taskId, HttpServletResponse response) {
		// The inherited helper resolves the path id to a task before any model lookup.
		Task task = getTaskFromRequest(taskId);
		
		ObjectNode isApprove= new ObjectMapper().createObjectNode();		
		
		//检查此任务是否是一个审批任务 (ApproveUserTask)
		BpmnModel bpmnModel = repositoryService.getBpmnModel(task.getProcessDefinitionId());
		// The task definition key names the task's element in the model; an element of another
		// type, or no element at all, fails instanceof and gives false.
		if(bpmnModel.getFlowElement(task.getTaskDefinitionKey()) instanceof ApproveUserTask){			
			
			isApprove.put("isapprove", true);
		}else{		
			isApprove.put("isapprove", false);
		}
		
		return isApprove;
	}

	/**
	 * 检查此任务是否是流程中的第一个审批 (即审批节点前面对接的是开始节点)
	 * 通过 history api 查询任务.
	 * @param taskId
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/runtime/ext/firstApprove/{taskId}", method=RequestMethod.GET)
	@ResponseBody
	public ObjectNode isFirstAprove(@PathVariable("taskId") String taskId, HttpServletResponse response) {
		// The history query is used here rather than the runtime lookup, so completed tasks are
		// covered too.
		HistoricTaskInstance task=historyService
				.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();
		
		ObjectNode isFirstApprove= new ObjectMapper().createObjectNode();		

		BpmnModel bpmnModel = repositoryService.getBpmnModel(task.getProcessDefinitionId());
		FlowElement element=bpmnModel.getFlowElement(task.getTaskDefinitionKey());
		
		//流程中的第一个节点，肯定是由start节点指向的
		if(element instanceof ApproveUserTask){
			ApproveUserTask approveTask=(ApproveUserTask)element;
			
			List<SequenceFlow> incomings= approveTask.getIncomingFlows();
			// Exactly one incoming flow is required; for example, a task fed both by a start event
			// and by a loop-back flow has two and is reported as not first.
			if(incomings!=null && incomings.size()==1){
				SequenceFlow sequence=incomings.get(0);
				String sourceRef=sequence.getSourceRef();
				if(sourceRef!=null){
					FlowElement sourceDef=bpmnModel.getFlowElement(sourceRef);
					// Only a direct StartEvent source counts; a gateway placed between the start
					// and this task makes the answer false.
					if(sourceDef instanceof StartEvent){				
						isFirstApprove.put("isFirst", true);
						return isFirstApprove;
					}
				}
			}
			
			//多个流入线与开始节点，如何判断值得商榷。
		}
		
		// Reached for elements that are not approve tasks and for every check above that fails.
		isFirstApprove.put("isFirst", false);
		return isFirstApprove;
	}
}
