package com.galnovex.bpm.participantimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.assign.AssignInfoItem;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.filter.role.dao.HGRoleInfoDao;
import com.galnovex.bpm.filter.role.entity.HGRoleInfo;
import com.galnovex.bpm.filter.role.enu.RelDepartment;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ParticipantService;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.adapter.ParticipantAdapter;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONObject;

import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Steps whose participants are customs types of the participant configuration (haiguan_*), answered by 002's
 * adapters from the customs directory (stubs' customs-h4a-directory.json).
 */
public class HaiGuanParticipantTest {

	static final String P = "hgpt_";

	static final String ORG_JGS = "0a000000-0000-4000-8000-000000000200";
	static final String ROLE_DEPT_LEADER = "0f000000-0000-4000-8000-000000000002";
	static final String ROLE_BIZ_APPROVER = "0f000000-0000-4000-8000-000000000003";
	static final String GROUP_SPXZ = "0c000000-0000-4000-8000-000000000001";
	static final String VIEW_XZ_GUID = "5d1e7a40-0000-4000-a000-000000000001";

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
	}

	/** the directory user guid of the user coded HG000n */
	static String user(int n) {
		return "0b000000-0000-4000-8000-00000000000" + n;
	}

	/**
	 * deploys P + key: start, then (when firstAssignee is given) the task 'first' of that user, then the
	 * multi-instance step 'step' going to the users of the participant json
	 */
	static void deploy(String key, String firstAssignee, String json) {
		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn' targetNamespace='hgpt'>"
				+ "<process id='" + P + key + "'><startEvent id='start'/>"
				+ (firstAssignee == null ? "<sequenceFlow id='f1' sourceRef='start' targetRef='step'/>"
						: "<sequenceFlow id='f0' sourceRef='start' targetRef='first'/>"
								+ "<userTask id='first' name='First' activiti:assignee='" + firstAssignee + "'/>"
								+ "<sequenceFlow id='f1' sourceRef='first' targetRef='step'/>")
				+ "<userTask id='step' name='Step' activiti:assignee='${assignee}'>"
				+ "<multiInstanceLoopCharacteristics isSequential='false' activiti:elementVariable='assignee' "
				+ "activiti:collection='${bpmBean.getUser(\"" + json + "\")}'/></userTask>"
				+ "<sequenceFlow id='f2' sourceRef='step' targetRef='end'/><endEvent id='end'/></process></definitions>";
		BpmServiceUtils.getRepositoryService().createDeployment().addString(P + key + ".bpmn20.xml", xml).deploy();
	}

	/** a participant json of one item: the type and one detail (id, then pairs of its others) */
	static String json(String type, String id, String... others) {
		StringBuilder sb = new StringBuilder("{'processParticipantItems':[{'type':'").append(type)
				.append("','details':[{'id':'").append(id).append("','others':{");
		for (int i = 0; i < others.length; i += 2) {
			sb.append(i > 0 ? "," : "").append("'").append(others[i]).append("':'").append(others[i + 1]).append("'");
		}
		return sb.append("}}]}]}").toString().replace("'", "&apos;");
	}

	/** the codes (HG000n) of the handlers of the process's open tasks */
	static List<String> handlers(ProcessInstance pi) {
		List<String> result = new ArrayList<String>();
		for (Task task : BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi.getId()).list()) {
			result.add("HG000" + task.getAssignee().substring(task.getAssignee().length() - 1));
		}
		Collections.sort(result);
		return result;
	}

	static List<String> handlersOfStep(String key) {
		return handlers(BpmServiceUtils.getRuntimeService().startProcessInstanceByKey(P + key));
	}

	/** the role limit of the step of P + key (the adapter reads the process key as process_definition_id) */
	static void limit(String key, String roleId, String limitType, String deptCode) {
		HGRoleInfo info = new HGRoleInfo();
		info.setModelId(P + key);
		info.setProcessDefinitionId(P + key);
		info.setActivityId("step");
		info.setRoleId(roleId);
		info.setLimitType(limitType);
		info.setDeptCode(deptCode);
		new HGRoleInfoDao().add(info, BpmServiceUtils.getBpmEngineConfiguration().getDataSource());
	}

	@Test
	public void customsOrgRoleAndGroupStepsGoToTheDirectorysUsers() {
		// an organisation: its users in the whole subtree (监管司: 王强; 通关处 below: 刘洋, 陈静; 赵磊 is deleted)
		deploy("org", null, json("haiguan_organization", ORG_JGS, BaseParticipantAdapter.VIEW_GUID, VIEW_XZ_GUID));
		assertEquals(Arrays.asList("HG0003", "HG0004", "HG0005"), handlersOfStep("org"));

		// a role of an application in a view (部门领导 of BPM in the administrative view: 张伟, 王强)
		deploy("role", null, json("haiguan_role", ROLE_DEPT_LEADER, "viewValue", "HGZS_XZ", "appValue", "BPM"));
		assertEquals(Arrays.asList("HG0001", "HG0003"), handlersOfStep("role"));

		// a group: its members (审批小组: 张伟, 李娜, 刘洋)
		deploy("group", null, json("haiguan_group", GROUP_SPXZ, BaseParticipantAdapter.VIEW_GUID, VIEW_XZ_GUID));
		assertEquals(Arrays.asList("HG0001", "HG0002", "HG0004"), handlersOfStep("group"));
	}

	@Test
	public void roleLimitedToDepartments() {
		String role = json("haiguan_roleExt", ROLE_DEPT_LEADER, "viewValue", "HGZS_XZ", "appValue", "BPM");
		// no limit for the step: the whole role
		deploy("roleNoLimit", null, role);
		assertEquals(Arrays.asList("HG0001", "HG0003"), handlersOfStep("roleNoLimit"));

		// limited to a given department (监管司)
		deploy("roleGiven", null, role);
		limit("roleGiven", ROLE_DEPT_LEADER, RelDepartment.GIVEN_DEPT, ORG_JGS);
		assertEquals(Arrays.asList("HG0003"), handlersOfStep("roleGiven"));

		// limited to the second-level department of the handler who completes the task before (李娜, 海关总署\办公厅\秘书处)
		deploy("roleRelative", user(2), role);
		limit("roleRelative", ROLE_DEPT_LEADER, RelDepartment.SECOND_LEVEL_DEPT, null);
		ProcessInstance pi = BpmServiceUtils.getRuntimeService().startProcessInstanceByKey(P + "roleRelative");
		assertEquals(Arrays.asList("HG0002"), handlers(pi));
		Task first = BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi.getId()).singleResult();
		BpmServiceUtils.getTaskService().complete(first.getId());
		assertEquals(Arrays.asList("HG0001"), handlers(pi));

		// two roles, only the first limited: the second adds its own users, not the first role's again
		String approvers = json("haiguan_roleExt", ROLE_BIZ_APPROVER, "viewValue", "HGZS_YW", "appValue", "BPM");
		deploy("roleTwo", null, role.substring(0, role.length() - 4) + "," + approvers.substring(approvers.indexOf("{&apos;id")));
		limit("roleTwo", ROLE_DEPT_LEADER, RelDepartment.GIVEN_DEPT, ORG_JGS);
		assertEquals(Arrays.asList("HG0003", "HG0005"), handlersOfStep("roleTwo"));
	}

	@Test
	public void assignCheckGivesTheDescribedParticipants() {
		String[][] cases = { // key, participant json, the type the adapter marks, the id described
				{ "checkOrg", json("haiguan_organization", ORG_JGS, BaseParticipantAdapter.VIEW_GUID, VIEW_XZ_GUID), "ORG", ORG_JGS },
				{ "checkRole", json("haiguan_role", ROLE_DEPT_LEADER, "viewValue", "HGZS_XZ", "appValue", "BPM"), "ROLE", ROLE_DEPT_LEADER },
				{ "checkUser", json("haiguan_user", user(5)), "USER", user(5) } };
		for (String[] c : cases) {
			deploy(c[0], user(2), c[1]);
			ProcessInstance pi = BpmServiceUtils.getRuntimeService().startProcessInstanceByKey(P + c[0]);
			Task first = BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi.getId()).singleResult();
			AssignInfoItem[] items = BpmServiceUtils.getBpmTaskService().assignCheck(first.getId()).getAssignInfo()
					.getAssignInfoItems();
			assertEquals(1, items.length);
			assertEquals("step", items[0].getActivityId());
			// one participant describing the org, role or user (its json, marked with the type), not the users
			Participant[] participants = items[0].getParticipants();
			assertEquals(c[0], 1, participants.length);
			JSONObject described = JSONObject.fromObject(participants[0].getCode());
			assertEquals(c[2], described.getJSONObject("others").getString("type"));
			assertEquals(c[3], described.getString("id"));
		}
	}

	@Test
	public void userAdapterNamesADirectoryUserAndStoresIt() {
		ParticipantService service = BpmServiceUtils.getBpmEngineConfiguration().getParticipantService();
		ParticipantAdapter installed = service.getUserAdapter();
		assertTrue(installed instanceof UserParticipantAdapter);
		assertTrue(service.getParticipantConfigs().get("haiguan_user").getAdapter() instanceof UserParticipantAdapter);

		IUserService users = BpmServiceUtils.getBpmEngineConfiguration().getUserService();
		if (users.findUserById(user(3)) != null) { // stored by an earlier test of this JVM: start without it
			users.deleteUser(users.findUserById(user(3)));
		}
		assertNull(users.findUserById(user(3)));
		ProcessParticipantDetail detail = new ProcessParticipantDetail();
		detail.setId(user(3));
		ProcessParticipantItem item = new ProcessParticipantItem();
		item.setDetails(new ProcessParticipantDetail[] { detail });
		for (int i = 0; i < 2; i++) { // the second time from the BPM user table
			List<Participant> found = installed.find(item, null);
			assertEquals(1, found.size());
			assertEquals(user(3), found.get(0).getId());
			assertEquals("HG0003", found.get(0).getCode());
			assertEquals("王强", found.get(0).getName());
		}
		assertEquals("王强", users.findUserById(user(3)).getName());
	}
}
