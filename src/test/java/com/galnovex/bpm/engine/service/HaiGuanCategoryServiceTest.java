/*
 * Checks the customs category service that the engine configuration exposes: categories granted to
 * roles, role limits of activities, departments of applications and the department dictionary.
 * start() asserts that the engine's CategoryService is a HaiGuanCategoryServiceImpl and keeps it
 * as IHaiGuanCategoryService for every test. Tests write their own rows through service.save,
 * HGRoleInfoDao or JdbcTemplate, mostly with ids made by unique so rows from other tests do not
 * match, then read them back through the service. departmentDictionaryInACommand empties
 * bpm_dept_dict before writing it.
 */
package com.galnovex.bpm.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.category.Category;
import com.galnovex.bpm.core.category.CategoryService;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.entity.CategoryLinkEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.query.BpmQueryCategory;
import com.galnovex.bpm.engine.query.RoleListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.filter.role.dao.HGRoleInfoDao;
import com.galnovex.bpm.filter.role.entity.HGAppDept;
import com.galnovex.bpm.filter.role.entity.HGDeptDict;
import com.galnovex.bpm.filter.role.entity.HGRoleInfo;
import com.galnovex.bpm.filter.role.query.DeptDictQuery;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.service.util.ListQueryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The customs category service that BpmHaiGuanConfigurator installs: categories granted to roles, the role limits
 * of activities (bpm_role_info), the departments of applications (bpm_app_dept) and the department dictionary.
 */
public class HaiGuanCategoryServiceTest {

	/**
	 * Pk of the role whose category grants the first test checks.
	 */
	private static final String ROLE_CLEAR_OFFICER = "0f000000-0000-4000-8000-000000000004";

	/**
	 * Set once in start() and shared by all tests; the engine is the one BpmTestHome.start()
	 * brings up.
	 */
	private static BpmEngineConfiguration engine;
	private static IHaiGuanCategoryService service;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		engine = BpmServiceUtils.getBpmEngineConfiguration();
		CategoryService categoryService = engine.getCategoryService();
		assertTrue(categoryService instanceof HaiGuanCategoryServiceImpl);
		service = (IHaiGuanCategoryService) categoryService;
	}

	private static String unique(String prefix) {
		// Appends the first eight characters of a random UUID, e.g. "hgcat-1a2b3c4d", so ids,
		// model ids and application codes differ from call to call.
		return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
	}

	/**
	 * The category is saved before its link so the link's categoryId refers to a stored category;
	 * its code is set equal to its id.
	 */
	private static CategoryEntity category(String linkId, String linkType) {
		CategoryEntity category = new CategoryEntity();
		category.setId(unique("hgcat"));
		category.setCode(category.getId());
		category.setName("海关目录");
		category.setEnable(true);
		category.setCreateTime(new Date());
		service.save(category);
		CategoryLinkEntity link = new CategoryLinkEntity();
		link.setCategoryId(category.getId());
		link.setLinkId(linkId);
		link.setType(linkType);
		service.save(link);
		return category;
	}

	@Test
	public void categoriesGrantedToTheRoles() {
		// The link id is upper-cased, yet the lookup by the lower-case role id still finds it, as
		// the assertions below show.
		CategoryEntity granted = category(ROLE_CLEAR_OFFICER.toUpperCase(), "role");
		// a grant to a user whose id equals the role's is not a role grant
		category(ROLE_CLEAR_OFFICER, "user");
		// The unknown role id in the list contributes no categories; only the category linked to
		// the role matches.
		CategoryLinkQueryParam param = new CategoryLinkQueryParam();
		param.setUserId("0b000000-0000-4000-8000-000000000004");
		param.setRoleIds(new String[] { ROLE_CLEAR_OFFICER, "no-such-role" });
		List<?> found = service.findAuthorizedCategoriesByUserId(param);
		assertEquals(1, found.size());
		assertEquals(granted.getId(), ((Category) found.get(0)).getId());
	}

	@Test
	public void roleLimitsOfAnActivity() {
		DataSource dataSource = engine.getDataSource();
		// Unique model and process definition ids make the later lookups match only this row.
		HGRoleInfo info = new HGRoleInfo();
		info.setModelId(unique("hgmodel"));
		info.setProcessDefinitionId(unique("hgproc"));
		info.setActivityId("usertask1");
		info.setRoleId("CLEAR_OFFICER");
		info.setRoleName("通关审核员");
		info.setDeptCode("000201");
		info.setLimitType("101");
		new HGRoleInfoDao().add(info, dataSource);

		HGRoleInfo byActivity = new HGRoleInfo();
		byActivity.setProcessDefinitionId(info.getProcessDefinitionId());
		byActivity.setActivityId("usertask1");
		// The service looks rows up by process definition and activity.
		List<HGRoleInfo> list = service.hgRoleFilterInfo(byActivity);
		assertEquals(1, list.size());
		assertEquals("CLEAR_OFFICER", list.get(0).getRoleId());
		assertEquals("101", list.get(0).getLimitType());
		// The id is assigned on insert and is 32 characters long.
		assertEquals(32, list.get(0).getId().length());

		// the dao reads the same row through the row mapper
		HGRoleInfo byRole = new HGRoleInfo();
		byRole.setModelId(info.getModelId());
		byRole.setActivityId("usertask1");
		byRole.setRoleId("CLEAR_OFFICER");
		// Reading the row through the dao by model, activity and role returns the same id the
		// service returned.
		List<HGRoleInfo> read = new HGRoleInfoDao().queryList(byRole, dataSource);
		assertEquals(list.get(0).getId(), read.get(0).getId());
		assertEquals("000201", read.get(0).getDeptCode());
	}

	@Test
	public void roleInfoDaoAddsListsAndDeletesRows() {
		DataSource dataSource = engine.getDataSource();
		HGRoleInfoDao dao = new HGRoleInfoDao();
		// One HGRoleInfo object is reused; changing its role between the two adds stores two rows
		// with the same model and activity.
		HGRoleInfo info = new HGRoleInfo();
		info.setModelId(unique("hgmodel"));
		info.setActivityId("usertask2");
		for (String role : new String[] { "DEPT_LEADER", "BIZ_APPROVER" }) {
			info.setRoleId(role);
			dao.add(info, dataSource);
		}
		// queryListByActivity is called with only model id and activity set, and finds both rows.
		assertEquals(2, dao.queryListByActivity(info, dataSource).size());

		dao.delete(info, dataSource); // the row of the role last set
		List<HGRoleInfo> left = dao.queryListByActivity(info, dataSource);
		assertEquals(1, left.size());
		assertEquals("DEPT_LEADER", left.get(0).getRoleId());
		// deleteByActivity removes the remaining row, leaving none for the activity.
		dao.deleteByActivity(info, dataSource);
		assertEquals(0, dao.queryListByActivity(info, dataSource).size());
	}

	@Test
	public void departmentDictionaryInACommand() {
		JdbcTemplate jdbc = new JdbcTemplate(engine.getDataSource());
		// Empties the table so the result depends only on the two rows inserted here.
		jdbc.update("delete from bpm_dept_dict");
		jdbc.update("insert into bpm_dept_dict (dict_id) values ('1001')");
		jdbc.update("insert into bpm_dept_dict (dict_id) values ('1002')");
		// DeptDictQuery.queryList takes no data source or context argument, so it is run inside an
		// engine command through the command executor.
		List<HGDeptDict> dict = engine.getCommandExecutor().execute(new Command<List<HGDeptDict>>() {
			public List<HGDeptDict> execute(CommandContext commandContext) {
				return new DeptDictQuery().queryList();
			}
		});
		// The query yields one entry, 1001, out of the two rows inserted.
		assertEquals(1, dict.size());
		assertEquals("1001", dict.get(0).getDictId());
	}

	@Test
	public void aConsoleUserSeesTheCategoriesOfTheirCustomsRoles() {
		String userWang = "0b000000-0000-4000-8000-000000000003";
		// 王强's customs roles: 部门领导, 业务审批人
		RoleListQuery roles = (RoleListQuery) ListQueryUtil.getQuery(QueryKey.roleQuery);
		roles.setQueryType("getRolesInUser").rolesInUser_setUserValue(userWang)
				.rolesInUser_setUserValueCategory(BpmQueryCategory.HGUserCategory.UserGuid);
		List<String> rolePks = new ArrayList<String>();
		for (JsonNode role : roles.loadDatas(null, null).get("content")) {
			rolePks.add(role.get("pk").asText());
		}
		assertEquals(2, rolePks.size());
		// These two pks are expected to be the two role pks found above; the assertions at the end
		// depend on that.
		CategoryEntity ofLeader = category("0f000000-0000-4000-8000-000000000002", "role");
		CategoryEntity ofApprover = category("0f000000-0000-4000-8000-000000000003", "role");
		category("0f000000-0000-4000-8000-000000000001", "role"); // 超级管理员: not his
		category(userWang, "user"); // linked to the user himself, not to a role

		// as the console asks for a user who is not an administrator (ShiroUser.userValue and rolePks)
		CategoryLinkQueryParam param = new CategoryLinkQueryParam();
		param.setUserId(userWang);
		param.setRoleIds(rolePks.toArray(new String[0]));
		List<String> seen = new ArrayList<String>();
		// Goes through the engine configuration's category service, the same object start() cast,
		// as a console caller would.
		for (Object category : BpmServiceUtils.getBpmEngineConfiguration().getCategoryService()
				.findAuthorizedCategoriesByUserId(param)) {
			seen.add(((Category) category).getId());
		}
		assertTrue(seen.containsAll(Arrays.asList(ofLeader.getId(), ofApprover.getId())));
		// Exactly two: neither the category of the role the user lacks nor the category linked to
		// the user directly is returned.
		assertEquals(2, seen.size());
	}

	@Test
	public void departmentsOfAnApplication() {
		// A unique application code keeps these two rows apart from any others in bpm_app_dept.
		String app = unique("HGAPP");
		JdbcTemplate jdbc = new JdbcTemplate(engine.getDataSource());
		// The Java literal "\\" is a single backslash in the stored department path.
		jdbc.update("insert into bpm_app_dept (fld_app_code, fld_app_view, fld_dept_path) values (?, ?, ?)", app, "HGZS_XZ", "海关总署\\办公厅");
		jdbc.update("insert into bpm_app_dept (fld_app_code, fld_app_view, fld_dept_path) values (?, ?, ?)", app, "HGZS_YW", "海关总署\\监管司");

		HGAppDept ofApp = new HGAppDept();
		ofApp.setAppCode(app);
		// Filtering by application code alone returns both views' rows.
		assertEquals(2, service.hgAppDeptList(ofApp).size());

		// Adding the view code narrows the same filter object to one row.
		ofApp.setViewCode("HGZS_YW");
		List<HGAppDept> inView = service.hgAppDeptList(ofApp);
		assertEquals(1, inView.size());
		assertEquals("海关总署\\监管司", inView.get(0).getDeptPath());
	}
}
