/*
 * Deploys a process with a custom approveUserTask element and checks how it is parsed and run. The
 * BPMN model yields an ApproveUserTask whose rejectAble defaults to false, and the deployed
 * activity stores that as the REJECT_ABLE property. The parallel multi-instance loop then gives
 * each element of the signers variable its own task.
 */
package com.galnovex.bpm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Arrays;
import java.util.Collections;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.junit.BeforeClass;
import org.junit.Test;

public class ApproveUserTaskTest {

	/** a counter-signed approval step (multi-instance, child elements inside approveUserTask), rejectAble left out */
	static final String COUNTER_SIGN = "<?xml version='1.0' encoding='UTF-8'?>"
			+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn' targetNamespace='test'>"
			+ "<process id='approveCounterSign'>"
			+ "<startEvent id='start'/><sequenceFlow id='f1' sourceRef='start' targetRef='sign'/>"
			+ "<approveUserTask id='sign' name='Sign' activiti:assignee='${signer}'>"
			+ "<documentation>all sign</documentation>"
			+ "<multiInstanceLoopCharacteristics isSequential='false' activiti:collection='signers' activiti:elementVariable='signer'/>"
			+ "</approveUserTask><sequenceFlow id='f2' sourceRef='sign' targetRef='end'/>"
			+ "<endEvent id='end'/></process></definitions>";

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
	}

	@Test
	public void counterSignedApprovalStepGoesToEachSigner() {
		RepositoryService repositoryService = BpmServiceUtils.getRepositoryService();
		// Each run adds a new deployment of the same key, hence latestVersion when looking the
		// definition up.
		repositoryService.createDeployment().addString("approveCounterSign.bpmn20.xml", COUNTER_SIGN).deploy();
		ProcessDefinition pd = repositoryService.createProcessDefinitionQuery().processDefinitionKey("approveCounterSign")
				.latestVersion().singleResult();
		// The element with id sign parses to an ApproveUserTask in the BPMN model.
		ApproveUserTask sign = (ApproveUserTask) repositoryService.getBpmnModel(pd.getId()).getFlowElement("sign");
		// rejectAble is absent from the XML and reads false.
		assertFalse(sign.isRejectAble());
		assertEquals("all sign", sign.getDocumentation());
		// Casting to the implementation classes gives access to the deployed definition's activity
		// properties.
		ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService)
				.getDeployedProcessDefinition(pd.getId());
		// The property is stored as Boolean.FALSE, not left null.
		assertEquals(Boolean.FALSE, definition.findActivity("sign").getProperty(ApproveUserTask.REJECT_ABLE));

		// The signers list drives the loop; each element is bound to signer, which the assignee
		// expression ${signer} reads.
		ProcessInstance pi = BpmServiceUtils.getRuntimeService().startProcessInstanceById(pd.getId(),
				Collections.<String, Object> singletonMap("signers", Arrays.asList("gonzo", "fozzie")));
		// Two signers give two parallel tasks for sign.
		assertEquals(2, BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi.getId())
				.taskDefinitionKey("sign").count());
		// fozzie holds exactly one of them.
		assertEquals(1, BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi.getId())
				.taskAssignee("fozzie").count());
	}
}
