/*
 * Checks the publishing of task messages through a RabbitMQ broker on localhost. start() deploys
 * two processes under a child tenant whose parent has code hr-clouds. It writes an mq.properties
 * file into a temporary directory to build senderOn, builds senderOff from the shipped defaults,
 * and declares an exchange and a queue bound to ROUTING_KEY + "-hrclouds". Each test installs one
 * of the senders on the engine configuration, starts a process and drains the queue with received.
 * A purge before each test keeps one test's messages from reaching the next, and stop() restores
 * the configuration's original sender.
 */
package com.galnovex.bpm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.engine.ActivityInfo;
import com.galnovex.bpm.engine.cmd.VirtualExecuteProcessCmd;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.message.defaultImpl.MQProperties;
import com.galnovex.bpm.message.defaultImpl.MQSender;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.activiti.engine.task.Task;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * Task messages over the local RabbitMQ (.ci/run starts it): the sender on (an mq.properties in a conf dir) and off
 * (the shipped defaults), and the auto-approving DefaultUserListener with its WeChat notice.
 */
public class TaskMessageTest {

	/**
	 * The routing key carries a random UUID, so the queue bound to it receives only messages sent
	 * with this run's key.
	 */
	static final String EXCHANGE = "m8.bpm.task";
	static final String ROUTING_KEY = "m8.task." + UUID.randomUUID();

	static BpmEngineConfiguration config;
	/**
	 * original is the engine's sender before the tests, kept so stop() can put it back.
	 */
	static MQSender original, senderOn, senderOff;
	static CachingConnectionFactory factory;
	static RabbitAdmin admin;
	static RabbitTemplate rabbit;
	static String queue;

	@BeforeClass
	public static void start() throws Exception {
		BpmTestHome.start();
		config = BpmServiceUtils.getBpmEngineConfiguration();
		original = config.getMqSender();

		// a tenant under the tenant "hr-clouds": its messages go to ROUTING_KEY-hrclouds
		config.getTenantService().save(tenant("m8-parent", "hr-clouds", null));
		// The tenant the processes are deployed to; its parent is the tenant with code hr-clouds.
		config.getTenantService().save(tenant("m8-tenant", "m8-tenant", "m8-parent"));
		// A create-event listener resolved through the defaultUserListener bean, placed inside the
		// userTask of the m8auto process.
		String taskListener = "<extensionElements><activiti:taskListener event='create' delegateExpression='${defaultUserListener}'/></extensionElements>";
		// process() expects its second argument to close the userTask start tag: m8task closes it
		// after its candidateUsers attribute, and m8auto closes it with ">" before the listener.
		BpmServiceUtils.getRepositoryService().createDeployment().tenantId("m8-tenant")
				.addString("m8task.bpmn20.xml", process("m8task", "activiti:candidateUsers='m8u1,m8u2'>"))
				.addString("m8auto.bpmn20.xml", process("m8auto", ">" + taskListener)).deploy();

		File confDir = Files.createTempDirectory("m8conf").toFile();
		Properties mq = new Properties();
		// mq.startSender set to 1 switches this sender on; senderOff, built from the defaults,
		// publishes nothing in the tests below.
		mq.setProperty("mq.startSender", "1");
		mq.setProperty("mq.type", "rabbitmq");
		mq.setProperty("rabbit.addresses", "localhost:5672");
		mq.setProperty("rabbit.username", "guest");
		mq.setProperty("rabbit.password", "guest");
		mq.setProperty("rabbit.exchangeName", EXCHANGE);
		mq.setProperty("rabbit.routingKey", ROUTING_KEY);
		// try-with-resources closes the file before MQProperties reads it.
		try (OutputStream out = new FileOutputStream(new File(confDir, "mq.properties"))) {
			mq.store(out, null);
		}
		// getProperties reads mq.properties from the given directory; with null it falls back to
		// the shipped defaults.
		senderOn = new MQSender(MQProperties.getProperties(confDir.getPath()));
		senderOff = new MQSender(MQProperties.getProperties(null));

		factory = new CachingConnectionFactory("localhost");
		admin = new RabbitAdmin(factory);
		// Spring AMQP's DirectExchange(name, durable, autoDelete): not durable, and deleted by the
		// broker once nothing is bound to it.
		DirectExchange exchange = new DirectExchange(EXCHANGE, false, true);
		admin.declareExchange(exchange);
		// A non-durable, non-exclusive, non-auto-delete queue named after the routing key;
		// declareQueue returns the name the broker used.
		queue = admin.declareQueue(new Queue(ROUTING_KEY, false, false, false));
		// Only messages routed with the "-hrclouds" suffix reach the queue, so a sender that
		// published with the bare routing key would leave it empty.
		admin.declareBinding(BindingBuilder.bind(new Queue(queue)).to(exchange).with(ROUTING_KEY + "-hrclouds"));
		rabbit = new RabbitTemplate(factory);
	}

	@AfterClass
	public static void stop() {
		// Restores the sender so later users of the same engine get the original back.
		config.setMqSender(original);
		// Deleting the queue removes the only binding, after which the auto-delete exchange goes
		// too.
		admin.deleteQueue(queue);
		factory.destroy();
	}

	@Before
	public void purge() {
		// purgeQueue with noWait false waits for the purge to finish before the test starts.
		admin.purgeQueue(queue, false);
	}

	/**
	 * The name is set equal to the code.
	 */
	static TenantEntity tenant(String id, String code, String parent) {
		TenantEntity tenant = new TenantEntity();
		tenant.setId(id);
		tenant.setCode(code);
		tenant.setName(code);
		tenant.setParent(parent);
		tenant.setEnable(true);
		return tenant;
	}

	/**
	 * Builds a one-task BPMN process start, t1, end; taskRest is inserted right after
	 * name='Approve' and must finish the start tag itself.
	 */
	static String process(String key, String taskRest) {
		return "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn'"
				+ " targetNamespace='m8'><process id='" + key + "' isExecutable='true'><startEvent id='start'/>"
				+ "<sequenceFlow id='f1' sourceRef='start' targetRef='t1'/><userTask id='t1' name='Approve' " + taskRest
				+ "</userTask><sequenceFlow id='f2' sourceRef='t1' targetRef='end'/><endEvent id='end'/></process></definitions>";
	}

	static String startProcess(String key) {
		// Starts the latest definition with this key within tenant m8-tenant and returns the
		// instance id.
		return BpmServiceUtils.getRuntimeService().startProcessInstanceByKeyAndTenantId(key, "m8-tenant").getId();
	}

	/** the messages on the queue, until none comes for a second */
	static List<JSONObject> received() {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		Message message;
		// The first receive waits up to 3 seconds, later ones 1 second; the loop ends at the first
		// empty wait, so a message arriving after that gap is left for the next call.
		while ((message = rabbit.receive(queue, messages.isEmpty() ? 3000 : 1000)) != null) {
			// Every message must have arrived under the suffixed routing key.
			assertEquals(ROUTING_KEY + "-hrclouds", message.getMessageProperties().getReceivedRoutingKey());
			// Bodies are decoded as UTF-8 and parsed into fastjson objects.
			messages.add(JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8)));
		}
		return messages;
	}

	static List<String> sendTypes(List<JSONObject> messages) {
		List<String> types = new ArrayList<String>();
		for (JSONObject message : messages) {
			// A message without sendType contributes null.
			types.add(message.getString("sendType"));
		}
		return types;
	}

	@Test
	public void aCreatedTaskIsPublishedOncePerEnabledChannelWithItsTaskAndExecution() {
		config.setMqSender(senderOn);
		String pi = startProcess("m8task");
		Task task = BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi).singleResult();

		List<JSONObject> messages = received();
		// One message per channel, in the order SMS, EMAIL, WEIXIN.
		assertEquals(Arrays.asList("SMS", "EMAIL", "WEIXIN"), sendTypes(messages));
		for (JSONObject message : messages) {
			JSONObject t = message.getJSONObject("task");
			assertEquals(task.getId(), t.getString("id"));
			assertEquals("Approve", t.getString("name"));
			assertEquals("m8-tenant", t.getString("tenantId"));
			// Compared as sets, so the order of candidate users does not matter.
			assertEquals(new HashSet<Object>(Arrays.asList("m8u1", "m8u2")), new HashSet<Object>(t.getJSONArray("candidateUsers")));
			JSONObject execution = message.getJSONObject("execution");
			assertEquals(pi, execution.getString("processInstanceId"));
			assertEquals("t1", execution.getString("currentActivityId"));
		}
	}

	@Test
	public void withTheSenderOffNothingIsPublishedAndTheTaskIsStillCreated() {
		// With senderOff the process still runs; only publishing is off.
		config.setMqSender(senderOff);
		String pi = startProcess("m8task");
		assertEquals(1, BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi).count());
		// Waits 1.5 seconds for a message that must not come.
		assertNull(rabbit.receive(queue, 1500));
	}

	@Test
	public void aSimulatedRunPublishesNothing() {
		config.setMqSender(senderOn);
		// VirtualExecuteProcessCmd walks the definition without a real instance; the second step
		// reported is the user task t1.
		List<ActivityInfo> steps = BpmServiceUtils.getManagementService()
				.executeCommand(new VirtualExecuteProcessCmd("m8task", "m8-tenant", null));
		assertEquals("t1", steps.get(1).getId());
		// Even with senderOn installed, the simulated walk publishes nothing.
		assertNull(rabbit.receive(queue, 1500));
	}

	@Test
	public void theDefaultUserListenerApprovesTheTaskAndSendsTheWeChatNotice() {
		config.setMqSender(senderOn);
		String pi = startProcess("m8auto");
		// No running instance remains: the listener completed the task and the flow reached its
		// end event.
		assertNull(BpmServiceUtils.getRuntimeService().createProcessInstanceQuery().processInstanceId(pi).singleResult());
		assertNotNull(BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery().processInstanceId(pi)
				.singleResult().getEndTime());
		// The single historic task of the instance; all four messages must refer to it.
		String taskId = BpmServiceUtils.getHistoryService().createHistoricTaskInstanceQuery().processInstanceId(pi)
				.singleResult().getId();

		// the channels' messages as the task is created, then the notice once the listener has completed it
		List<JSONObject> messages = received();
		assertEquals(Arrays.asList("SMS", "EMAIL", "WEIXIN", "WEIXIN"), sendTypes(messages));
		for (int i = 0; i < messages.size(); i++) {
			assertEquals(taskId, messages.get(i).getJSONObject("task").getString("id"));
			// The first three messages are at t1 as the task is created; the fourth is at end,
			// after completion.
			assertEquals(i < 3 ? "t1" : "end", messages.get(i).getJSONObject("execution").getString("currentActivityId"));
		}
	}
}
