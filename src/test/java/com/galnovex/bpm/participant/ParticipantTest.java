/*
 * Checks multi-instance steps whose users come from participant JSON evaluated by bpmBean.getUser.
 * start() saves eight users prefixed pt6_ in the default tenant and links them to two groups, an
 * organisation and a post. deploy builds a process whose step's collection is that expression.
 * Tests start the process as pt6_starter and compare the sorted assignees without their prefix.
 * Other tests cover a step that resolves to nobody, assign info set on the command context taking
 * precedence, and user adapters used outside a command. @After clears the authenticated user,
 * which Activiti keeps per thread.
 */
package com.galnovex.bpm.participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.BPMConstants;
import com.galnovex.bpm.core.assign.AssignInfo;
import com.galnovex.bpm.core.assign.AssignInfoItem;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.UserLinkTypeEnum;
import com.galnovex.bpm.participant.adapter.ParticipantAdapter;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.utils.AssignInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.impl.cmd.StartProcessInstanceCmd;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A multi-instance step whose users come from ${bpmBean.getUser("<participant json>")}.
 */
public class ParticipantTest {

	/**
	 * Prefix for every user, group, org and post id, and for process keys; assignees strips it
	 * again.
	 */
	static final String P = "pt6_";

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		IUserService users = BpmServiceUtils.getBpmEngineConfiguration().getUserService();
		// starter and mate are later linked to the same group, which the CURRENT_USER_GROUP case
		// relies on.
		for (String id : new String[] { "u1", "u2", "g1", "g2", "o1", "p1", "starter", "mate" }) {
			UserEntity user = new UserEntity();
			user.setId(P + id);
			user.setCode(P + id);
			user.setName("Name of " + id);
			user.setTenantId(BPMConstants.DEFAULTTENANT);
			users.saveUser(user);
		}
		link(users, "g1", UserLinkTypeEnum.usergroup, "group1");
		link(users, "g2", UserLinkTypeEnum.usergroup, "group1");
		link(users, "o1", UserLinkTypeEnum.org, "org1");
		link(users, "p1", UserLinkTypeEnum.post, "post1");
		link(users, "starter", UserLinkTypeEnum.usergroup, "group2");
		link(users, "mate", UserLinkTypeEnum.usergroup, "group2");
	}

	/**
	 * Prefixes both the user and the target id, so targets are given without the prefix.
	 */
	static void link(IUserService users, String user, UserLinkTypeEnum type, String target) {
		UserLinkEntity link = new UserLinkEntity();
		link.setUserId(P + user);
		link.setTargetId(P + target);
		link.setType(type.name());
		link.setEnable(true);
		link.setTenantId(BPMConstants.DEFAULTTENANT);
		users.save(link);
	}

	@After
	public void signOut() {
		// Without this, the starter set by startAsStarter would remain the authenticated user for
		// later tests on the same thread.
		Authentication.setAuthenticatedUserId(null);
	}

	/** deploys a process whose step 'step' goes to the users of the participant json, keyed P + key */
	static void deploy(String key, String json) {
		// The process id is P + key, so each test case deploys under its own key.
		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn' targetNamespace='pt6'>"
				+ "<process id='" + P + key + "'>"
				+ "<startEvent id='start'/><sequenceFlow id='f1' sourceRef='start' targetRef='step'/>"
				+ "<userTask id='step' name='Step' activiti:assignee='${assignee}'>"
				+ "<multiInstanceLoopCharacteristics isSequential='false' activiti:elementVariable='assignee' "
				+ "activiti:collection='${bpmBean.getUser(\"" + json + "\")}'/></userTask>"
				+ "<sequenceFlow id='f2' sourceRef='step' targetRef='end'/><endEvent id='end'/></process></definitions>";
		BpmServiceUtils.getRepositoryService().createDeployment().addString(P + key + ".bpmn20.xml", xml).deploy();
	}

	static String item(String type, String... ids) {
		// The quotes are written as &apos; because the JSON sits in a single-quoted XML attribute.
		// For example, item("USER", "u1") yields
		// {&apos;type&apos;:&apos;USER&apos;,&apos;details&apos;:[{&apos;id&apos;:&apos;pt6_u1&apos;}]},
		// which the XML parser reads as {'type':'USER','details':[{'id':'pt6_u1'}]}. With no ids
		// the details array is empty.
		StringBuilder sb = new StringBuilder("{&apos;type&apos;:&apos;").append(type).append("&apos;,&apos;details&apos;:[");
		for (int i = 0; i < ids.length; i++) {
			sb.append(i > 0 ? "," : "").append("{&apos;id&apos;:&apos;").append(P).append(ids[i]).append("&apos;}");
		}
		return sb.append("]}").toString();
	}

	static String json(String... items) {
		// Wraps the items in processParticipantItems, escaped in the same way.
		return "{&apos;processParticipantItems&apos;:[" + String.join(",", items) + "]}";
	}

	static List<String> assignees(ProcessInstance pi) {
		List<String> result = new ArrayList<String>();
		for (Task task : BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi.getId()).list()) {
			// Removes the prefix; an assignee that is null or shorter than the prefix makes this
			// call fail.
			result.add(task.getAssignee().substring(P.length()));
		}
		// Sorted so the comparison ignores task order; expected lists must be written in sorted
		// order, e.g. "mate,starter".
		Collections.sort(result);
		return result;
	}

	static List<String> startAsStarter(String key) {
		// The authenticated user is the one CURRENT_USER and CURRENT_USER_GROUP resolve to.
		Authentication.setAuthenticatedUserId(P + "starter");
		return assignees(BpmServiceUtils.getRuntimeService().startProcessInstanceByKey(P + key));
	}

	@Test
	public void eachParticipantTypeGivesOneTaskPerUser() {
		String[][] cases = { // key, item, expected users
				{ "users", item("USER", "u1", "u2"), "u1,u2" },
				{ "group", item("USERGROUP", "group1"), "g1,g2" },
				{ "org", item("ORG", "org1"), "o1" },
				{ "post", item("POST", "post1"), "p1" },
				{ "curUser", item("CURRENT_USER"), "starter" },
				{ "curGroups", item("CURRENT_USER_GROUP"), "mate,starter" },
				// items are merged without duplicates
				{ "merged", item("USER", "g1", "o1") + "," + item("USERGROUP", "group1") + "," + item("ORG", "org1"), "g1,g2,o1" } };
		for (String[] c : cases) {
			// Each case has its own key and deployment, so the cases do not affect one another.
			deploy(c[0], json(c[1]));
			// The case key is the assertion message, which names the failing case.
			assertEquals(c[0], Arrays.asList(c[2].split(",")), startAsStarter(c[0]));
		}
	}

	@Test
	public void aStepWithoutUsersFails() {
		// A group with no users leaves the multi-instance collection empty.
		deploy("nobody", json(item("USERGROUP", "noSuchGroup")));
		try {
			startAsStarter("nobody");
			fail();
		} catch (RuntimeException e) {
			Throwable cause = e;
			// Walks down the cause chain to the first ActivitiObjectNotFoundException, or to the
			// root cause if there is none.
			while (cause.getCause() != null && !(cause instanceof ActivitiObjectNotFoundException)) {
				cause = cause.getCause();
			}
			// The message names the activity id in parentheses.
			assertTrue(String.valueOf(cause), cause instanceof ActivitiObjectNotFoundException && cause.getMessage().contains("(step)"));
		}
		// The failure leaves no running instance of the process behind.
		assertEquals(0, BpmServiceUtils.getRuntimeService().createProcessInstanceQuery().processDefinitionKey(P + "nobody").count());
	}

	@Test
	public void assignInfoInTheCommandGoesBeforeTheDescription() {
		deploy("assigned", json(item("USER", "u1")));
		AssignInfoItem assignInfoItem = new AssignInfoItem();
		assignInfoItem.setActivityId("step");
		// Assign info for activity step naming only u2, against u1 in the deployed JSON.
		assignInfoItem.setParticipants(new Participant[] { new Participant(P + "u2", null, null) });
		final AssignInfo assignInfo = new AssignInfo();
		assignInfo.setAssignInfoItems(new AssignInfoItem[] { assignInfoItem });
		// The assign info attribute on the command context takes precedence, so only u2 gets a
		// task.
		assertEquals(Arrays.asList("u2"), assignees(startWith(AssignInfoUtils.ASSIGNINFO, assignInfo)));
		// the command asks for assign info but carries none
		try {
			// Setting the need flag without any assign info must end in a BpmException somewhere
			// in the cause chain.
			startWith("bpmAssigninfoNeed_", Boolean.TRUE);
			fail();
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (cause.getCause() != null && !(cause instanceof BpmException)) {
				cause = cause.getCause();
			}
			assertTrue(String.valueOf(cause), cause instanceof BpmException);
		}
	}

	static ProcessInstance startWith(final String attribute, final Object value) {
		// Runs inside one command so the attribute is on the command context before
		// StartProcessInstanceCmd executes in that same context. It always starts P + "assigned",
		// with no definition id, business key or variables.
		return BpmServiceUtils.getManagementService().executeCommand(new Command<ProcessInstance>() {
			public ProcessInstance execute(CommandContext commandContext) {
				commandContext.addAttribute(attribute, value);
				return new StartProcessInstanceCmd<ProcessInstance>(P + "assigned", null, null, null).execute(commandContext);
			}
		});
	}

	@Test
	public void userAdaptersGiveTheUsersNameOutsideACommand() {
		// A detail carrying only the user id.
		ProcessParticipantDetail detail = new ProcessParticipantDetail();
		detail.setId(P + "u1");
		ProcessParticipantItem item = new ProcessParticipantItem();
		item.setDetails(new ProcessParticipantDetail[] { detail });
		ParticipantService service = BpmServiceUtils.getBpmEngineConfiguration().getParticipantService();
		// Both the service's user adapter and the adapter configured for type USER must resolve
		// the user, with null as find's second argument.
		for (ParticipantAdapter adapter : Arrays.asList(service.getUserAdapter(), service.getParticipantConfigs().get("USER").getAdapter())) {
			List<Participant> found = adapter.find(item, null);
			assertEquals(adapter.toString(), 1, found.size());
			// The name comes from the user saved in start().
			assertEquals("Name of u1", found.get(0).getName());
		}
	}

}
