/*
 * Checks the round trip of a process with the custom approval task through the editor JSON
 * converter, the XML converter and the engine. A model built in code becomes editor JSON, whose
 * approval shapes must carry their ids and rejectable flags; it is then parsed back into a model,
 * written as XML, read again, deployed and run. The deployed activities must keep the reject flag
 * as a property, and the run must pass through both approvals in order and record them in history.
 * A second test shows that an editor canvas with no shapes yields a model without processes.
 */
package com.galnovex.bpm.editor.language.json.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.model.ApproveUserTask;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLInputFactory;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.EndEvent;
import org.activiti.bpmn.model.FlowNode;
import org.activiti.bpmn.model.GraphicInfo;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.bpmn.model.StartEvent;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

public class BpmnJsonConverterTest {

	/**
	 * Process id, also used for the deployment resource name and for looking up the deployed
	 * definition by key.
	 */
	private static final String KEY = "approveJsonTest";

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
	}

	@Test
	public void emptyCanvasHasNoProcess() {
		// A canvas holding only its id, resource id and stencil set namespace, with no
		// childShapes.
		ObjectNode canvas = new ObjectMapper().createObjectNode();
		canvas.put("id", "canvas");
		canvas.put("resourceId", "canvas");
		canvas.putObject("stencilset").put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
		assertTrue(new BpmnJsonConverter().convertToBpmnModel(canvas).getProcesses().isEmpty());
	}

	@Test
	public void twoApprovalTasksFromEditorJsonDeployAndRun() throws Exception {
		BpmnJsonConverter converter = new BpmnJsonConverter();
		ObjectNode json = converter.convertToJson(twoApprovals());
		List<String> stencils = new ArrayList<String>();
		for (JsonNode shape : json.get("childShapes")) {
			// Collects overrideid=rejectable for each approval shape in child-shape order, so the
			// expected list checks both the ids and the flag text, No for false and Yes for true.
			if ("ApproveUserTask".equals(shape.path("stencil").path("id").asText())) {
				stencils.add(shape.path("properties").path("overrideid").asText() + "="
						+ shape.path("properties").path("rejectable").asText());
			}
		}
		assertEquals(Arrays.asList("first=No", "second=Yes"), stencils);

		// editor JSON -> model -> XML, and the XML read back
		BpmnModel model = converter.convertToBpmnModel(new ObjectMapper().readTree(json.toString()));
		assertEquals(2, model.getFlowLocationGraphicInfo("flow1").size()); // approval to approval: both ends found
		String xml = new String(new BpmnXMLConverter().convertToXML(model), "UTF-8");
		assertTrue(xml, xml.contains("<approveUserTask id=\"second\""));
		// The reject flag is written as an activiti-namespaced rejectAble attribute.
		assertTrue(xml, xml.contains("activiti:rejectAble=\"true\""));
		BpmnModel read = new BpmnXMLConverter().convertToBpmnModel(
				XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
		ApproveUserTask first = (ApproveUserTask) read.getFlowElement("first");
		assertFalse(first.isRejectAble());
		assertEquals("${starter}", first.getAssignee());
		assertTrue(((ApproveUserTask) read.getFlowElement("second")).isRejectAble());
		// Reading back leaves no extra attributes on the task.
		assertTrue(first.getAttributes().isEmpty());

		RepositoryService repositoryService = BpmServiceUtils.getRepositoryService();
		repositoryService.createDeployment().addString(KEY + ".bpmn20.xml", xml).deploy();
		ProcessDefinition pd = repositoryService.createProcessDefinitionQuery().processDefinitionKey(KEY)
				.latestVersion().singleResult();
		// The stored model of the deployment keeps the custom task type.
		assertTrue(repositoryService.getBpmnModel(pd.getId()).getFlowElement("second") instanceof ApproveUserTask);
		ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService)
				.getDeployedProcessDefinition(pd.getId());
		// In the engine's parsed definition both approvals run as user tasks, with REJECT_ABLE
		// true for second and false for first.
		for (String id : new String[] { "first", "second" }) {
			ActivityImpl activity = definition.findActivity(id);
			assertEquals("userTask", activity.getProperty("type"));
			assertEquals("second".equals(id), activity.getProperty(ApproveUserTask.REJECT_ABLE));
		}

		// the engine runs it through both tasks and keeps them in history
		TaskService taskService = BpmServiceUtils.getTaskService();
		// The starter variable fills the ${starter} assignee expression of both tasks.
		ProcessInstance pi = BpmServiceUtils.getRuntimeService().startProcessInstanceById(pd.getId(),
				java.util.Collections.<String, Object> singletonMap("starter", "kermit"));
		// Each pass must find exactly one open task, first then second; completing the second ends
		// the instance, which the null lookup below confirms.
		for (String id : new String[] { "first", "second" }) {
			Task task = taskService.createTaskQuery().processInstanceId(pi.getId()).singleResult();
			assertEquals(id, task.getTaskDefinitionKey());
			taskService.complete(task.getId());
		}
		assertNull(BpmServiceUtils.getRuntimeService().createProcessInstanceQuery().processInstanceId(pi.getId())
				.singleResult());
		HistoryService historyService = BpmServiceUtils.getHistoryService();
		List<HistoricActivityInstance> steps = historyService.createHistoricActivityInstanceQuery()
				.processInstanceId(pi.getId()).activityType("userTask").orderByHistoricActivityInstanceStartTime()
				.asc().list();
		assertEquals(2, steps.size());
		assertEquals("first", steps.get(0).getActivityId());
		assertEquals("kermit", steps.get(0).getAssignee());
		// The second history step's task id is found in task history and belongs to the same
		// instance.
		assertEquals(pi.getId(), historyService.createHistoricTaskInstanceQuery().taskId(steps.get(1).getTaskId())
				.singleResult().getProcessInstanceId());
	}

	/** start -> first (not rejectable) -> second (rejectable) -> end, laid out as the console's starter diagram */
	private static BpmnModel twoApprovals() {
		BpmnModel model = new BpmnModel();
		org.activiti.bpmn.model.Process process = new org.activiti.bpmn.model.Process();
		process.setId(KEY);
		process.setName("two approvals");
		model.addProcess(process);
		StartEvent start = new StartEvent();
		start.setId("start");
		ApproveUserTask first = new ApproveUserTask();
		first.setId("first");
		first.setName("first approval");
		first.setAssignee("${starter}");
		ApproveUserTask second = new ApproveUserTask();
		second.setId("second");
		second.setAssignee("${starter}");
		second.setRejectAble(true);
		EndEvent end = new EndEvent();
		end.setId("end");
		// Nodes are in flow order; index 0 and the last index are the events.
		FlowNode[] nodes = { start, first, second, end };
		for (int i = 0; i < nodes.length; i++) {
			boolean event = i == 0 || i == nodes.length - 1;
			// Nodes are 150 apart along x from 100; events are 24 by 24 at y 118 and tasks 90 by
			// 60 at y 100, so their centres line up at 118 + 12 = 100 + 30 = 130.
			model.addGraphicInfo(nodes[i].getId(), graphicInfo(100 + i * 150, event ? 118 : 100, event ? 24 : 90, event ? 24 : 60));
			process.addFlowElement(nodes[i]);
		}
		// Flow i joins node i to node i + 1, giving flow0 to flow2, with flow1 running between the
		// two approvals.
		for (int i = 0; i < nodes.length - 1; i++) {
			SequenceFlow flow = new SequenceFlow(nodes[i].getId(), nodes[i + 1].getId());
			flow.setId("flow" + i);
			nodes[i].getOutgoingFlows().add(flow);
			nodes[i + 1].getIncomingFlows().add(flow);
			process.addFlowElement(flow);
			// Every flow gets two zero waypoints, one per end; after the JSON round trip flow1 is
			// checked to still have two.
			model.addFlowGraphicInfoList(flow.getId(), Arrays.asList(graphicInfo(0, 0, 0, 0), graphicInfo(0, 0, 0, 0)));
		}
		return model;
	}

	private static GraphicInfo graphicInfo(double x, double y, double width, double height) {
		GraphicInfo graphicInfo = new GraphicInfo();
		graphicInfo.setX(x);
		graphicInfo.setY(y);
		graphicInfo.setWidth(width);
		graphicInfo.setHeight(height);
		return graphicInfo;
	}
}
