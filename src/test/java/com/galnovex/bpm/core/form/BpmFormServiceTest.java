/*
 * Integration tests of the form service in four areas: form metadata with its fields and the
 * variables behind them, sub-forms and start-access filtering, the dynamic business tables that
 * hold form data, and copying a template form to a process. Helpers save forms and field-variable
 * pairs and build table descriptions from named, typed columns. The table test creates, alters,
 * inserts, queries, updates and deletes in that order, since each step relies on the table shape
 * or rows left by the one before.
 */
package com.galnovex.bpm.core.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.entity.BpmVariable;
import com.galnovex.bpm.core.entity.ProcessAccessEntity;
import com.galnovex.bpm.core.impl.BpmFormFieldQueryParam;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.core.impl.BpmFormTable;
import com.galnovex.bpm.core.impl.BpmFormTableField;
import com.galnovex.bpm.core.impl.BpmVariableQueryParam;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class BpmFormServiceTest {

	private static IBpmFormService service;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		service = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService();
	}

	/**
	 * Saves a form in the shared test tenant; pId names a parent form, and null makes a top-level
	 * one.
	 */
	private static BpmForm form(String modelId, String title, String pId) {
		BpmForm form = new BpmForm();
		form.setOrganizationKey("h4f-tenant");
		form.setModelId(modelId);
		form.setTitle(title);
		form.setpId(pId);
		assertEquals(1, service.addForm(form));
		return form;
	}

	/**
	 * Each field gets its own new variable whose content names the type as JSON, for example
	 * {"type":{"name":"number"}}; the status is stored as the enum ordinal.
	 */
	private static BpmFormField field(BpmForm form, String code, String type, BpmFormField.Status status) {
		BpmVariable variable = new BpmVariable();
		variable.setModelId(form.getModelId());
		variable.setVariableContent("{\"type\":{\"name\":\"" + type + "\"}}");
		assertEquals(1, service.addVariable(variable));
		BpmFormField field = new BpmFormField();
		field.setFormId(form.getId());
		field.setModelId(form.getModelId());
		field.setVariableId(variable.getId());
		field.setFieldContent("{\"code\":\"" + code + "\"}");
		field.setStatus(status.ordinal());
		assertEquals(1, service.addField(field));
		return field;
	}

	private static BpmForm[] query(BpmFormQueryParam param) {
		return service.queryFormsByParam(param);
	}

	@Test
	public void savesQueriesAndDeletesAFormWithFieldsAndVariables() {
		BpmForm form = form("h4f-model", "Leave", null);
		BpmFormField days = field(form, "DAYS", "number", BpmFormField.Status.Normal);
		BpmFormField reason = field(form, "REASON", "string", BpmFormField.Status.Normal);
		BpmFormField removed = field(form, "OLD", "string", BpmFormField.Status.Delete);

		BpmForm read = service.queryFormById(form.getId());
		// The fields order is a comma-separated list of field ids; putting reason before days
		// makes queries return the fields in that order.
		read.setFieldsOrder(reason.getId() + "," + days.getId());
		assertEquals(1, service.modifyForm(read));

		BpmFormQueryParam param = new BpmFormQueryParam();
		param.modelId("h4f-model").includeFields(true);
		BpmForm[] forms = query(param);
		assertEquals(1, forms.length);
		// One modification raised the revision to 2.
		assertEquals(2, forms[0].getRevision());
		List<BpmFormField> fields = forms[0].getFields();
		// Only fields in Normal status come back with the form, in the stored order.
		assertEquals(Arrays.asList(reason.getId(), days.getId()), Arrays.asList(fields.get(0).getId(), fields.get(1).getId()));
		// Each field carries its variable's content, here the string type of the reason field.
		assertEquals("{\"type\":{\"name\":\"string\"}}", fields.get(0).getVariableContent());
		assertEquals(1, service.queryFormCountByParam(param));

		BpmFormFieldQueryParam byForm = new BpmFormFieldQueryParam();
		byForm.formId(form.getId());
		// The field count skips fields in Delete status; setting includeFalseDeletedData brings
		// all three back.
		assertEquals(2, service.queryFieldCountByParam(byForm));
		byForm.includeFalseDeletedData(true);
		assertEquals(3, service.queryFieldsByParam(byForm).length);
		BpmVariableQueryParam vars = new BpmVariableQueryParam();
		vars.modelId("h4f-model");
		// Variables are listed per model, one for each call to the field helper.
		assertEquals(3, service.queryVariablesByParam(vars).length);

		BpmFormField readField = service.queryFieldById(days.getId());
		// Delete status only hides the field; its row stays until deleteField removes it.
		readField.setStatus(BpmFormField.Status.Delete.ordinal());
		assertEquals(1, service.modifyField(readField));
		// With days hidden, the form's field list shrinks to the reason field alone.
		assertEquals(1, query(param)[0].getFields().size());

		// Real deletion removes each field row and then its variable, found through the id the
		// field holds.
		for (BpmFormField field : Arrays.asList(days, reason, removed)) {
			assertEquals(1, service.deleteField(field));
			assertEquals(1, service.deleteVariable(service.queryVariableById(field.getVariableId())));
		}
		assertEquals(1, service.deleteForm(form));
		assertNull(service.queryFormById(form.getId()));
	}

	@Test
	public void subFormsComeWithTheirFormAndStartAccessFiltersForms() {
		BpmForm main = form("h4f-model-sub", "Expense", null);
		BpmForm sub = form("h4f-model-sub", "Expense lines", main.getId());
		BpmFormQueryParam withSubs = new BpmFormQueryParam();
		withSubs.id(main.getId());
		withSubs.includeSubForms(true);
		BpmForm[] forms = query(withSubs);
		assertEquals(1, forms.length);
		// Asking for sub-forms attaches the form that was saved with main as its parent.
		assertEquals(sub.getId(), forms[0].getSubForms().get(0).getId());

		// a form whose model has access rules is only for the groups the rules name
		BpmForm open = form("h4f-model-open", "Open", null);
		BpmForm granted = form("h4f-model-granted", "Granted", null);
		BpmForm denied = form("h4f-model-denied", "Denied", null);
		// granted and denied get start rules for different groups, while open gets none.
		access("h4f-model-granted", "h4f-group");
		access("h4f-model-denied", "h4f-other-group");
		BpmFormQueryParam forGroup = new BpmFormQueryParam();
		forGroup.modelIds(new String[] { open.getModelId(), granted.getModelId(), denied.getModelId() });
		forGroup.authId("h4f-group").authType("userGroup");
		List<String> ids = new ArrayList<String>();
		for (BpmForm form : query(forGroup)) {
			ids.add(form.getId());
		}
		// Two forms come back: the one without rules and the one granted to h4f-group.
		assertEquals(2, ids.size());
		assertTrue(ids.containsAll(Arrays.asList(open.getId(), granted.getId())));
	}

	/**
	 * Saves a start-access rule of auth type userGroup, the type the query filters on; the saved
	 * row count is not checked.
	 */
	private static void access(String modelId, String groupId) {
		ProcessAccessEntity access = new ProcessAccessEntity();
		access.setModelid(modelId);
		access.setAccesstype(ProcessAccessEntity.start);
		access.setAuthtype("userGroup");
		access.setAuthid(groupId);
		BpmServiceUtils.getBpmEngineConfiguration().getProcessAccessService().saveProcessAccess(access);
	}

	/**
	 * Describes one column by name, type and value; a null value is used where the column only
	 * shapes a table or a query.
	 */
	private static BpmFormTableField column(String name, String type, Object value) {
		BpmFormTableField field = new BpmFormTableField();
		field.setFieldName(name);
		field.setFieldType(type);
		field.setFieldValue(value);
		return field;
	}

	/**
	 * Copies the columns into an ArrayList, which unlike Arrays.asList can grow or shrink.
	 */
	private static BpmFormTable table(String name, BpmFormTableField... fields) {
		BpmFormTable table = new BpmFormTable();
		table.setTableName(name);
		table.setFields(new ArrayList<BpmFormTableField>(Arrays.asList(fields)));
		return table;
	}

	@Test
	public void keepsARowWithASubTableRowInTheFormsBusinessTables() {
		service.createFormTable(table("H4F_EXPENSE", column("TITLE", "string", null), column("AMOUNT", "number", null)));
		BpmFormTable lines = table("H4F_EXPENSE_LINE", column("ITEM", "string", null));
		// The line table is created with a foreign-key column, which shows up later as BPM_FK_
		// holding the parent row's key.
		lines.setIncludeForeignKey(true);
		service.createFormTable(lines);
		BpmFormTableField note = column("NOTE", "string", null);
		// Status Add makes modifyFormTableColumns add NOTE to the existing expense table.
		note.setStatus("Add");
		service.modifyFormTableColumns(table("H4F_EXPENSE", note));

		BpmFormTable row = table("H4F_EXPENSE", column("TITLE", "string", "Trip"), column("AMOUNT", "number", 12.5),
				column("NOTE", "string", "by train"));
		row.setSubTables(Arrays.asList(table("H4F_EXPENSE_LINE", column("ITEM", "string", "ticket"))));
		// Inserting the parent row with its sub-table row returns the new parent key, which the
		// sub row also gets as BPM_FK_.
		String key = service.addFormTable(row);
		assertNotNull(key);

		List<Map<String, Object>> rows = service.queryFormTable(withSubTable(key));
		assertEquals(1, rows.size());
		assertEquals("by train", rows.get(0).get("NOTE"));
		// AMOUNT comes back as a BigDecimal; compareTo ignores scale, so 12.5 matches 12.50 or any
		// other scale the column keeps.
		assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) rows.get(0).get("AMOUNT")));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> subRows = (List<Map<String, Object>>) rows.get(0).get("H4F_EXPENSE_LINE");
		assertEquals("ticket", subRows.get(0).get("ITEM"));
		assertEquals(key, subRows.get(0).get("BPM_FK_"));

		// Updates are keyed by BPM_ID_: with the key one row changes, and without it none does.
		assertEquals(1, service.modifyFormTable(table("H4F_EXPENSE", column("BPM_ID_", "string", key),
				column("TITLE", "string", "Flight"))));
		assertEquals(0, service.modifyFormTable(table("H4F_EXPENSE", column("TITLE", "string", "Anything"))));
		assertEquals("Flight", service.queryFormTable(withSubTable(key)).get(0).get("TITLE"));

		BpmFormTable delete = table("H4F_EXPENSE", column("BPM_ID_", "string", key));
		delete.setSubTables(Arrays.asList(table("H4F_EXPENSE_LINE", column("BPM_FK_", "string", key))));
		// Deleting by parent key, with the sub table keyed by BPM_FK_, removes two rows: the
		// parent and its line.
		assertEquals(2, service.deleteFormTable(delete));
		assertEquals(0, service.queryFormTable(withSubTable(key)).size());

		// two rows found at once: each comes with its own sub-table row
		for (String item : new String[] { "taxi", "hotel" }) {
			BpmFormTable twice = table("H4F_EXPENSE", column("TITLE", "string", "Twice"));
			twice.setSubTables(Arrays.asList(table("H4F_EXPENSE_LINE", column("ITEM", "string", item))));
			service.addFormTable(twice);
		}
		BpmFormTable both = table("H4F_EXPENSE", column("TITLE", "string", "Twice"));
		// Only the sub-table part of withSubTable is reused here; the parent filter is the title.
		both.setSubTables(withSubTable(null).getSubTables());
		rows = service.queryFormTable(both);
		assertEquals(2, rows.size());
		for (Map<String, Object> found : rows) {
			// Each parent row lists exactly one line row.
			assertEquals(1, ((List<?>) found.get("H4F_EXPENSE_LINE")).size());
		}
	}

	/**
	 * Query description for one expense row by BPM_ID_ together with its line rows; a null key is
	 * passed when only the sub-table part is wanted.
	 */
	private static BpmFormTable withSubTable(String key) {
		BpmFormTable query = table("H4F_EXPENSE", column("BPM_ID_", "string", key));
		BpmFormTable lines = table("H4F_EXPENSE_LINE", column("ITEM", "string", null));
		lines.setIncludeForeignKey(true);
		query.setSubTables(Arrays.asList(lines));
		return query;
	}

	@Test
	public void copiesTheTemplateFormToAProcessWithItsBusinessTable() {
		Map<String, Object> template = new HashMap<String, Object>();
		template.put("id", "h4f-template");
		template.put("organizationKey", "h4f-template-tenant");
		template.put("modelId", "h4f-template-model");
		template.put("createTime", new Date());
		template.put("description", "请假单");
		// Six field and field-value pairs, ff1 to ff6 and ffv1 to ffv6, which later show up as six
		// fields on the copy.
		for (int i = 1; i <= 6; i++) {
			template.put("ff" + i, "h4f-ff" + i);
			template.put("ffv" + i, "h4f-ffv" + i);
		}
		assertEquals(1, service.addFormTemplateData(template));

		// Copies the template of one tenant and model to another tenant and model, bound to the
		// given process id and the last argument.
		service.createFormTemplateData("h4f-template-tenant", "h4f-template-model", "h4f-copy-tenant",
				"h4f-copy-model", "h4f-proc:1:1", "h4f-proc");

		BpmFormQueryParam param = new BpmFormQueryParam();
		param.organizationKey("h4f-copy-tenant").modelId("h4f-copy-model").includeFields(true);
		BpmForm[] copies = query(param);
		assertEquals(1, copies.length);
		// The template description becomes the copy's title.
		assertEquals("请假单", copies[0].getTitle());
		assertEquals("h4f-proc:1:1", copies[0].getProcessId());
		assertEquals(6, copies[0].getFields().size());
		// The copied fields order begins with the first field's id.
		assertTrue(copies[0].getFieldsOrder().startsWith(copies[0].getFields().get(0).getId()));
		// The copy's business table can be queried; no row has these values, so the result is
		// empty.
		assertEquals(0, service.queryFormTable(table(copies[0].getTableName(), column("REASON", "string", "ill"),
				column("DAYS", "number", 2))).size());
	}
}
