package com.galnovex.freeflow;

import com.galnovex.bpm.model.ApproveUserTask;
import com.galnovex.bpm.participant.impl.ParticipantServiceImpl;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.EndEvent;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.GraphicInfo;
import org.activiti.bpmn.model.MultiInstanceLoopCharacteristics;
import org.activiti.bpmn.model.Process;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.util.io.InputStreamSource;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;

/**
 * 自由流服务：新环节是审批任务（ApproveUserTask），其用户如设计器所写，由 ${bpmBean.getUser("<参与者描述json>")} 给出
 */
public class FreeFlowServiceImpl implements FreeFlowService {

	/** 新环节在流程图中的大小及间距 */
	private static final double TASK_WIDTH = 90, TASK_HEIGHT = 60, STEP = 150;

	@Override
	public String addActivity(String processDefinitionId, List<String> userIds, Boolean counterSign) {
		if (userIds == null || userIds.isEmpty()) {
			throw new ActivitiIllegalArgumentException("审批用户不能为空！");
		}
		RepositoryService repositoryService = BpmServiceUtils.getRepositoryService();
		ProcessDefinition processDefinition = repositoryService.getProcessDefinition(processDefinitionId);
		// 从部署的XML重新读出模型（不改引擎缓存中的模型）
		BpmnModel bpmnModel = new BpmnXMLConverter().convertToBpmnModel(
				new InputStreamSource(repositoryService.getProcessModel(processDefinitionId)), false, false);
		Process process = bpmnModel.getMainProcess();
		EndEvent endEvent = null;
		for (FlowElement flowElement : process.getFlowElements()) {
			if (flowElement instanceof EndEvent) {
				endEvent = (EndEvent) flowElement;
				break;
			}
		}
		if (endEvent == null) {
			throw new ActivitiException("流程" + processDefinitionId + "没有结束节点！");
		}

		List<List<String>> steps = new ArrayList<List<String>>();
		if (Boolean.TRUE.equals(counterSign)) {
			steps.add(userIds);
		} else {
			for (String userId : userIds) {
				steps.add(Collections.singletonList(userId));
			}
		}
		List<SequenceFlow> incomingFlows = new ArrayList<SequenceFlow>();
		for (FlowElement flowElement : process.getFlowElements()) {
			if (flowElement instanceof SequenceFlow && endEvent.getId().equals(((SequenceFlow) flowElement).getTargetRef())) {
				incomingFlows.add((SequenceFlow) flowElement);
			}
		}
		GraphicInfo endInfo = bpmnModel.getGraphicInfo(endEvent.getId());
		String previous = null;
		for (int i = 0; i < steps.size(); i++) {
			ApproveUserTask task = createApproveUserTask(steps.get(i));
			process.addFlowElement(task);
			if (endInfo != null) {
				bpmnModel.addGraphicInfo(task.getId(), graphicInfo(endInfo.getX() + i * STEP,
						endInfo.getY() + endInfo.getHeight() / 2 - TASK_HEIGHT / 2, TASK_WIDTH, TASK_HEIGHT));
			}
			if (previous == null) {
				for (SequenceFlow flow : incomingFlows) {
					flow.setTargetRef(task.getId());
				}
			} else {
				addSequenceFlow(bpmnModel, process, previous, task.getId());
			}
			previous = task.getId();
		}
		if (endInfo != null) {
			endInfo.setX(endInfo.getX() + steps.size() * STEP);
		}
		addSequenceFlow(bpmnModel, process, previous, endEvent.getId());

		Deployment oldDeployment = repositoryService.createDeploymentQuery()
				.deploymentId(processDefinition.getDeploymentId()).singleResult();
		Deployment deployment = repositoryService.createDeployment().name(oldDeployment.getName())
				.category(oldDeployment.getCategory()).tenantId(processDefinition.getTenantId())
				.addBpmnModel(processDefinition.getResourceName(), bpmnModel).deploy();
		ProcessDefinition newProcessDefinition = repositoryService.createProcessDefinitionQuery()
				.deploymentId(deployment.getId()).singleResult();

		// 流程的模型指向新的部署
		Model model = repositoryService.createModelQuery().deploymentId(oldDeployment.getId()).singleResult();
		if (model != null) {
			model.setDeploymentId(deployment.getId());
			model.setVersion(newProcessDefinition.getVersion());
			repositoryService.saveModel(model);
		}
		return newProcessDefinition.getId();
	}

	/**
	 * 由users审批的环节：按用户多实例（各实例的assignee即其用户）
	 */
	protected ApproveUserTask createApproveUserTask(List<String> users) {
		StringBuilder json = new StringBuilder("{'processParticipantItems':[{'type':'")
				.append(ParticipantServiceImpl.USER_TYPE).append("','details':[");
		for (int i = 0; i < users.size(); i++) {
			json.append(i > 0 ? "," : "").append("{'id':'").append(escapeJsonString(String.valueOf(users.get(i)))).append("'}");
		}
		json.append("]}]}");
		MultiInstanceLoopCharacteristics loopCharacteristics = new MultiInstanceLoopCharacteristics();
		loopCharacteristics.setSequential(false);
		loopCharacteristics.setInputDataItem("${bpmBean.getUser(\"" + json.toString().replace("\\", "\\\\") + "\")}");
		loopCharacteristics.setElementVariable("assignee");

		ApproveUserTask task = new ApproveUserTask();
		task.setId("approveUserTask" + newId());
		task.setName("审批");
		task.setAssignee("${assignee}");
		task.setRejectAble(true);
		task.setLoopCharacteristics(loopCharacteristics);
		return task;
	}

	protected void addSequenceFlow(BpmnModel bpmnModel, Process process, String sourceRef, String targetRef) {
		SequenceFlow flow = new SequenceFlow(sourceRef, targetRef);
		flow.setId("SequenceFlow" + newId());
		process.addFlowElement(flow);
		GraphicInfo source = bpmnModel.getGraphicInfo(sourceRef);
		GraphicInfo target = bpmnModel.getGraphicInfo(targetRef);
		if (source != null && target != null) {
			List<GraphicInfo> waypoints = new ArrayList<GraphicInfo>();
			waypoints.add(graphicInfo(source.getX() + source.getWidth(), source.getY() + source.getHeight() / 2, 0, 0));
			waypoints.add(graphicInfo(target.getX(), target.getY() + target.getHeight() / 2, 0, 0));
			bpmnModel.addFlowGraphicInfoList(flow.getId(), waypoints);
		}
	}

	private static GraphicInfo graphicInfo(double x, double y, double width, double height) {
		GraphicInfo graphicInfo = new GraphicInfo();
		graphicInfo.setX(x);
		graphicInfo.setY(y);
		graphicInfo.setWidth(width);
		graphicInfo.setHeight(height);
		return graphicInfo;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	}

	private static String escapeJsonString(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\u0027").replace("\"", "\\u0022");
	}
}
