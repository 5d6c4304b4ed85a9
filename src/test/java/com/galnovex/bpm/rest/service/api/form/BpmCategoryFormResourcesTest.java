/*
 * Exercises the category, form, form-field and form-submit REST resources through the servlet and
 * tenant set up by IdentityRestTestSupport. Each test creates through POST, then reads, updates,
 * queries and deletes through the returned id, and checks the status of every call; the failure
 * helper returns the message of a refused call. The submit test first creates the main and sub
 * tables through IBpmFormService. After the submit it reads the rows back through the same
 * service, using the returned form key as the row condition.
 */
package com.galnovex.bpm.rest.service.api.form;

import static org.junit.Assert.assertEquals;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.impl.BpmFormTable;
import com.galnovex.bpm.core.impl.BpmFormTableField;
import com.galnovex.bpm.rest.service.api.identity.IdentityRestTestSupport;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Categories (/category/ext/...), forms (/form/ext/forms, /query/ext/forms), form fields (/form/ext/formfields,
 * /query/ext/formfields) and the form submit (/form/ext/formsubmit) through the REST servlet.
 */
public class BpmCategoryFormResourcesTest extends IdentityRestTestSupport {

	@BeforeClass
	public static void startRest() throws Exception {
		// Starts the REST servlet for the tenant with the code rest11_form.
		start("rest11_form");
	}

	@Test
	public void categoryCreateGetUpdateQueryDeleteAndDuplicateCodeRefused() throws Exception {
		// saved in the signing tenant
		JsonNode created = call(POST, "/category/ext/categories", "{'code':'r11c_a','name':'A'}", 200);
		// The resource url is built from the id the create returned.
		String url = "/category/ext/categories/" + created.get("id").asText();
		assertEquals(tenant.getId(), created.get("tenantId").asText());
		// The url field is absolute: host, servlet path and resource path.
		assertEquals("http://localhost/service" + url, created.get("url").asText());

		assertEquals("r11c_a", call(GET, url, null, 200).get("code").asText());
		// The code is sent unchanged, so the update does not clash with itself.
		call(PUT, url, "{'name':'renamed','code':'r11c_a'}", 200);
		JsonNode found = call(POST, "/category/ext/query/categories", "{'categoryId':'" + created.get("id").asText() + "'}", 200);
		assertEquals(1, found.get("total").asInt());
		assertEquals("renamed", found.get("data").get(0).get("name").asText());

		// A second create with the same code in the same tenant is refused with this message.
		assertEquals("编码为r11c_a已存在!", failure(POST, "/category/ext/categories", "{'code':'r11c_a','name':'again'}"));
		// A second category with its own code, which the next step tries to rename to the taken
		// one.
		JsonNode other = call(POST, "/category/ext/categories",
				"{'code':'r11c_b','name':'B','tenantId':'" + tenant.getId() + "'}", 200);
		assertEquals("编码为r11c_a已存在!", failure(PUT, "/category/ext/categories/" + other.get("id").asText(), "{'code':'r11c_a'}"));

		// The delete answers 204 and the read after it 404.
		call(DELETE, url, null, 204);
		call(GET, url, null, 404);
	}

	@Test
	public void formCreateGetUpdateQueryDelete() throws Exception {
		JsonNode form = call(POST, "/form/ext/forms",
				"{'title':'r11 form','modelId':'r11_model_f','tableName':'R11_F','formContent':'{\\'a\\':1}'}", 201);
		String url = "/form/ext/forms/" + form.get("id").asText();

		// formContent is merged: {'a':1} updated with {'b':2} reads back as {"a":1,"b":2}.
		JsonNode updated = call(PUT, url, "{'description':'described','formContent':'{\\'b\\':2}'}", 200);
		assertEquals("described", updated.get("description").asText());
		assertEquals("{\"a\":1,\"b\":2}", call(GET, url, null, 200).get("formContent").asText());

		JsonNode found = call(GET, "/form/ext/forms?modelId=r11_model_f", null, 200);
		assertEquals(1, found.get("total").asInt());
		assertEquals("r11 form", found.get("data").get(0).get("title").asText());
		// titleLike takes a pattern with %, so "r11 f%" matches "r11 form".
		found = call(POST, "/query/ext/forms", "{'titleLike':'r11 f%'}", 200);
		assertEquals(form.get("id").asText(), found.get("data").get(0).get("id").asText());

		call(DELETE, url, null, 204);
		call(GET, url, null, 404);
	}

	@Test
	public void formFieldCreateGetUpdateQueryDelete() throws Exception {
		JsonNode form = call(POST, "/form/ext/forms", "{'title':'r11 fields','modelId':'r11_model_ff'}", 201);
		String formId = form.get("id").asText();
		JsonNode field = call(POST, "/form/ext/formfields",
				"{'formId':'" + formId + "','name':'amount','typeName':'number','tableFieldName':'AMOUNT'}", 201);
		String url = "/form/ext/formfields/" + field.get("id").asText();
		assertEquals("r11_model_ff", field.get("modelId").asText());
		// the field is bound to a new variable of the given name and type, and is appended to the form's order
		assertEquals("amount", JSON.parseObject(field.get("variableContent").asText()).getString("name"));
		// With a single field, the form's fieldsOrder is just that field's id.
		assertEquals(field.get("id").asText(), call(GET, "/form/ext/forms/" + formId, null, 200).get("fieldsOrder").asText());

		// Only fieldContent is sent; tableFieldName keeps its value, as the read shows.
		call(PUT, url, "{'fieldContent':'{\\'label\\':\\'Amount\\'}'}", 200);
		JsonNode got = call(GET, url, null, 200);
		assertEquals("Amount", JSON.parseObject(got.get("fieldContent").asText()).getString("label"));
		assertEquals("AMOUNT", got.get("tableFieldName").asText());

		assertEquals(1, call(GET, "/form/ext/formfields?formId=" + formId, null, 200).get("total").asInt());
		JsonNode found = call(POST, "/query/ext/formfields", "{'formId':'" + formId + "'}", 200);
		assertEquals(field.get("id").asText(), found.get("data").get(0).get("id").asText());

		call(DELETE, url, null, 204);
		call(GET, url, null, 404);
	}

	@Test
	public void formSubmitWritesARowAndASubTableRow() throws Exception {
		IBpmFormService formService = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService();
		// The main table has no foreign key. The sub table gets one (includeForeignKey), which is
		// the BPM_FK_ column its rows are later found by.
		formService.createFormTable(table("R11_MAIN", false, field("AMOUNT", "number"), field("NOTE", "string")));
		formService.createFormTable(table("R11_ITEM", true, field("ITEM", "string")));
		String formId = call(POST, "/form/ext/forms", "{'title':'r11 submit','modelId':'r11_model_s','tableName':'R11_MAIN'}", 201)
				.get("id").asText();

		// formData lists name/type/value triples. subFormMap maps a key ("items") to rows, each
		// naming its table and carrying its own formData.
		JsonNode submitted = call(POST, "/form/ext/formsubmit", "{'formId':'" + formId + "','formData':["
				+ "{'name':'AMOUNT','type':'number','value':'12.5'},{'name':'NOTE','type':'string','value':'hello'}],"
				+ "'subFormMap':{'items':[{'tableName':'R11_ITEM','formData':[{'name':'ITEM','type':'string','value':'pen'}]}]}}",
				200);
		// The form key is the main row's BPM_ID_ and the sub row's BPM_FK_.
		String formKey = submitted.get("formKey").asText();
		assertEquals(formId, submitted.get("formId").asText());

		List<Map<String, Object>> rows = formService.queryFormTable(table("R11_MAIN", false, value("BPM_ID_", formKey)));
		assertEquals(1, rows.size());
		// compareTo ignores scale, so 12.5 matches however many decimals the column returns.
		assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) rows.get(0).get("AMOUNT")));
		assertEquals("hello", rows.get(0).get("NOTE"));
		rows = formService.queryFormTable(table("R11_ITEM", false, value("BPM_FK_", formKey)));
		assertEquals(1, rows.size());
		assertEquals("pen", rows.get(0).get("ITEM"));
		// a submit names its form or its table
		assertEquals("TableName和表单ID不能都为空", failure(POST, "/form/ext/formsubmit", "{'formData':[{'name':'NOTE','value':'x'}]}"));
	}

	/**
	 * subTable sets includeForeignKey; the fields go into a new ArrayList.
	 */
	static BpmFormTable table(String name, boolean subTable, BpmFormTableField... fields) {
		BpmFormTable table = new BpmFormTable();
		table.setTableName(name);
		table.setIncludeForeignKey(subTable);
		table.setFields(new ArrayList<BpmFormTableField>(Arrays.asList(fields)));
		return table;
	}

	static BpmFormTableField field(String name, String type) {
		BpmFormTableField field = new BpmFormTableField();
		field.setFieldName(name);
		field.setFieldType(type);
		return field;
	}

	/**
	 * A string-typed field carrying a value, used as an equality condition in queryFormTable.
	 */
	static BpmFormTableField value(String name, Object value) {
		BpmFormTableField field = field(name, "string");
		field.setFieldValue(value);
		return field;
	}
}
