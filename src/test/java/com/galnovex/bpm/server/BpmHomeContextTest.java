/*
 * Starts the test BPM home once for the class, then checks through the engine's services that a
 * one-task process deploys, starts and waits at its user task, and that the command context hands
 * out the BPM-specific SQL session. Both tests share the engine that BpmTestHome.start() set up
 * and reach it through the static BpmServiceUtils accessors, so that call must run before either
 * test.
 */
package com.galnovex.bpm.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.db.BpmDbSqlSession;

import java.util.List;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

public class BpmHomeContextTest {

	/**
	 * A single path from start through the user task "Approve" to end; the process id "oneTask" is
	 * the key the test starts the instance by.
	 */
	static final String ONE_TASK = "<?xml version='1.0' encoding='UTF-8'?>"
			+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' targetNamespace='test'>"
			+ "<process id='oneTask' name='One task'>"
			+ "<startEvent id='start'/><sequenceFlow id='f1' sourceRef='start' targetRef='task'/>"
			+ "<userTask id='task' name='Approve'/><sequenceFlow id='f2' sourceRef='task' targetRef='end'/>"
			+ "<endEvent id='end'/></process></definitions>";

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
	}

	@Test
	public void deploysStartsAndFindsTheTask() {
		BpmServiceUtils.getRepositoryService().createDeployment().addString("oneTask.bpmn20.xml", ONE_TASK).deploy();
		ProcessInstance pi = BpmServiceUtils.getRuntimeService().startProcessInstanceByKey("oneTask");
		List<Task> tasks = BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi.getId()).list();
		// Starting the instance runs it to the user task, where it waits, so exactly one task
		// belongs to this instance.
		assertEquals(1, tasks.size());
		assertEquals("Approve", tasks.get(0).getName());
		assertTrue(BpmHomeContext.getHomeDir().isDirectory());
	}

	@Test
	public void engineHandsOutTheBpmSession() {
		BpmEngineConfiguration conf = BpmServiceUtils.getBpmEngineConfiguration();
		// The session exists only inside a command, so the lookup runs through the configuration's
		// command executor, which opens a CommandContext for it.
		Object session = conf.getCommandExecutor().execute(new Command<Object>() {
			public Object execute(CommandContext commandContext) {
				return commandContext.getDbSqlSession();
			}
		});
		assertTrue(session instanceof BpmDbSqlSession);
	}
}
