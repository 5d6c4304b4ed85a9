/*
 * Exercises the user console over MockMvc using one org created once for the class. create posts a
 * user with that org and no password, passwordIs recomputes the stored hash from the user's salt,
 * and linkedOrg reads the user's org link through the user service. One test walks a user through
 * create, the code check, the page, an update guarded by its revision, and delete. The other
 * uploads CSV and xls files built in memory to the import endpoint and then reads back what the
 * service stored. Each test uses its own codes within the same tenant.
 */
package com.galnovex.bpm.web.ctrl.bpm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.UserLink;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springside.modules.security.utils.Digests;
import org.springside.modules.utils.Encodes;

/**
 * The console's users (/orgmanage/user): page, create with the default password, duplicate codes, update, delete,
 * and the import of CSV and Excel files.
 */
public class BpmUserControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/orgmanage/user/";

	private static IUserService USERS;

	/**
	 * Read after save, which relies on save filling in the new entity's id.
	 */
	private static String orgId;

	@BeforeClass
	public static void createOrg() {
		USERS = BpmServiceUtils.getUserService();
		OrgEntity org = new OrgEntity();
		org.setCode("u13-org");
		org.setName("用户测试部门");
		org.setTenantId("default_tenant");
		BpmServiceUtils.getBpmEngineConfiguration().getOrgService().save(org);
		orgId = org.getId();
	}

	private static JsonNode create(String code, String name, String phone) throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("code", code);
		data.put("name", name);
		data.put("phone", phone);
		data.put("mail", code + "@example.com");
		data.put("orgId", orgId);
		return json(jsonPost(URL + "create", data));
	}

	private static boolean passwordIs(UserEntity user, String password) {
		// Recomputes the hash the way the stored password is expected to have been made: SHA-1
		// with the hex-decoded salt over 1024 iterations, then hex-encoded. A different salt or
		// iteration count would make every check false.
		byte[] hash = Digests.sha1(password.getBytes(), Encodes.decodeHex(user.getSalt()), 1024);
		return Encodes.encodeHex(hash).equals(user.getPassword());
	}

	/** the org each user is linked to */
	private static String linkedOrg(UserEntity user) {
		UserLinkQueryParam query = new UserLinkQueryParam();
		query.setUserId(user.getId());
		query.setType(UserLinkQueryParam.TYPE_ORG);
		List<? extends UserLink> links = USERS.query(query);
		// Returns null unless there is exactly one org link, so both a missing link and a
		// duplicate link fail the equality checks.
		return links.size() == 1 ? links.get(0).getTargetId() : null;
	}

	@Test
	public void usersCreatedEditedAndDeleted() throws Exception {
		JsonNode created = create("u13-zhang", "张用户", "13600000001");
		assertEquals("add", created.get("type").asText());
		// The entity arrives as JSON text inside the JSON answer, so it has to be parsed a second
		// time to reach the id.
		String id = MAPPER.readTree(created.get("entity").asText()).get("id").asText();

		// no password given: the code is the password; the user belongs to the org
		UserEntity user = USERS.getUserById(id);
		assertTrue(passwordIs(user, "u13-zhang"));
		assertTrue(user.isEnable());
		assertEquals("default_tenant", user.getTenantId());
		assertEquals(orgId, user.getOrg());
		assertEquals(orgId, linkedOrg(user));

		// the code is taken: checked, and refused on save
		assertEquals("repeat", json(post(URL + "check/u13-zhang").param("id", "").param("cn", "code")).get("message").asText());
		// The user's own id exempts its own code, so the message is empty rather than "repeat".
		assertEquals("", json(post(URL + "check/u13-zhang").param("id", id).param("cn", "code")).get("message").asText());
		assertTrue(create("u13-zhang", "同编码", "13600000009").get("error").asText().contains("用户编码[u13-zhang]已经存在"));

		// the page of the org's users, searched by name
		JsonNode page = json(get(URL + "page").param("deptId", orgId).param("searchusername", "张"));
		assertEquals(1, page.get("totalCount").asInt());
		assertEquals("u13-zhang", page.get("content").get(0).get("code").asText());

		// edit: a new code is also the new password
		assertEquals("u13-zhang", json(get(URL + "update/" + id)).get("code").asText());
		Map<String, Object> edit = new HashMap<String, Object>();
		edit.put("id", id);
		// The revision comes from the user as loaded before this edit; posting the same map again
		// therefore carries a stale revision and is refused.
		edit.put("revision", String.valueOf(user.getRevision()));
		edit.put("code", "u13-zhang2");
		edit.put("name", "张用户改");
		edit.put("phone", "13600000002");
		edit.put("mail", "zhang2@example.com");
		assertEquals("edit", json(jsonPost(URL + "update", edit)).get("type").asText());
		user = USERS.getUserById(id);
		assertEquals("张用户改", user.getName());
		assertTrue(passwordIs(user, "u13-zhang2"));
		// the old revision again: refused
		assertEquals("该数据已经被修改，请刷新界面重试！", json(jsonPost(URL + "update", edit)).get("error").asText());

		// the system administrator stays; other users go
		assertEquals("不能删除管理员!", json(delete(URL + "delete/admin")).get("error").asText());
		// A missing error key is the only sign of success in the delete answer.
		assertFalse(json(delete(URL + "delete/" + id)).has("error"));
		assertNull(USERS.getUserById(id));
	}

	private static JsonNode upload(String fileName, byte[] file) throws Exception {
		// Posts the file as a multipart upload to imports/{orgId}; the test expects each imported
		// user to be linked to that org.
		return json(upload(URL + "imports/" + orgId, fileName, file));
	}

	private static byte[] xls(String[]... rows) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		for (int i = 0; i < rows.length; i++) {
			Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				// the phone column as numbers, as Excel keeps them
				if (i > 0 && j == 2) {
					row.createCell(j).setCellValue(Double.parseDouble(rows[i][j]));
				} else {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The workbook has to be written out before toByteArray, otherwise the buffer is empty.
		workbook.write(out);
		workbook.close();
		return out.toByteArray();
	}

	@Test
	public void usersImportedFromCsvAndExcel() throws Exception {
		// CSV with Chinese headers; a mail address as the code gives the account before "@"
		String csv = "编码,姓名,手机,邮箱,部门编码\n" + "u13-csv1,导入甲,13500000001,csv1@example.com,u13-org\n"
				+ "u13-csv2@example.com,导入乙,13500000002,csv2@example.com,u13-org\n";
		// Encoded as UTF-8 so the Chinese headers can be matched to fields.
		JsonNode answer = upload("users.csv", csv.getBytes(StandardCharsets.UTF_8));
		assertEquals("", answer.get("error").asText());
		assertEquals("成功导入2条记录!", answer.get("success").asText());
		UserEntity csv1 = USERS.getUserByCode("u13-csv1");
		assertEquals("导入甲", csv1.getName());
		assertEquals("13500000001", csv1.getPhone());
		assertEquals("default_tenant", csv1.getTenantId());
		assertTrue(passwordIs(csv1, "u13-csv1"));
		assertEquals(orgId, linkedOrg(csv1));
		assertEquals("导入乙", USERS.getUserByCode("u13-csv2").getName());

		// the same file again: the codes exist
		answer = upload("users.csv", csv.getBytes(StandardCharsets.UTF_8));
		assertTrue(answer.get("error").asText().startsWith("系统中已经存在编码:["));
		// When any code already exists the answer carries only the error, with no count of
		// imported rows.
		assertFalse(answer.has("success"));

		// Excel (xls) with English headers
		answer = upload("users.xls", xls(new String[] { "code", "name", "phone" },
				new String[] { "u13-xls1", "表格甲", "13400000001" }));
		assertEquals("成功导入1条记录!", answer.get("success").asText());
		assertEquals("13400000001", USERS.getUserByCode("u13-xls1").getPhone());

		// a code twice in the file: reported, nothing imported
		answer = upload("dup.xls", xls(new String[] { "code", "name", "phone" },
				new String[] { "u13-dup", "重复一", "13400000002" }, new String[] { "u13-dup", "重复二", "13400000003" }));
		assertEquals("导入文件中存在多个相同编码:u13-dup", answer.get("error").asText());
		// Even the first of the two rows is not stored, so the import is all or nothing.
		assertNull(USERS.getUserByCode("u13-dup"));

		// no column maps to the code; a file of another type
		assertEquals("编码字段无法匹配映射", upload("nocode.csv", "姓名\n某人\n".getBytes(StandardCharsets.UTF_8))
				.get("error").asText());
		// Refused by its extension alone; the single content byte is never parsed.
		assertEquals("[users.txt]文件类型不正确！（*.csv、*.xls、*.xlsx、）", upload("users.txt", new byte[] { 1 })
				.get("error").asText());
	}
}
