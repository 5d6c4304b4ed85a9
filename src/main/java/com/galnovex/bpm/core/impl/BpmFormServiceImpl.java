/*
 * Implements form storage and querying on top of the inherited field service, and manages the
 * per-form data tables those forms describe. Form queries run BpmFormQueryImpl commands through
 * the shared commandExecutor, then filter by access entries, reorder fields and nest sub-forms in
 * memory. Table operations pick a mapper statement per database type via getStatement and recurse
 * through sub-tables. Parent and child rows are linked by a BPM_ID_ key column and a BPM_FK_
 * column that are inserted at the front of each table's field list. createFormTemplateData chains
 * the query, variable, field, table and form writes to clone a template into a new organization
 * and model.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmDeleteCmd;
import com.galnovex.bpm.core.cmdimpl.BpmFormQueryImpl;
import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.entity.BpmVariable;
import com.galnovex.bpm.core.entity.ProcessAccessEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 业务模型表单管理接口实现。
 */
public class BpmFormServiceImpl extends BpmFormFieldServiceImpl implements
		IBpmFormService {
	/**
	 * Mapper namespace passed to save and delete commands, and used as the prefix when
	 * getStatement checks for a database-specific statement id.
	 */
	private static final String NAMESPACE = "com.galnovex.bpm.mapper.BpmFormMapper";

	/**
	 * The factory goes to the superclass; sqlSessionFactory and commandExecutor used below are
	 * inherited fields.
	 */
	public BpmFormServiceImpl(SqlSessionFactory sqlSessionFactory) {
		super(sqlSessionFactory);
	}

	/**
	 * Builds a query restricted to the id and returns its single result through the shared
	 * executor.
	 */
	@Override
	public BpmForm queryFormById(String id) {
		BpmFormQueryImpl cmd = new BpmFormQueryImpl();
		cmd.id(id);
		cmd.setCommandExecutor(commandExecutor);
		return cmd.singleResult();
	}

	/**
	 * Runs the paged query, then optionally filters by access, orders fields and groups sub-forms,
	 * always returning an array (empty, never null).
	 */
	@Override
	public BpmForm[] queryFormsByParam(BpmFormQueryParam param) {
		// temp stays true unless sub-forms are requested with no id, ids, pId or pIds given; then
		// a second pass re-queries by the ids found in this pass, and that call has ids set, so it
		// does not recurse again.
		boolean temp = true;
		if (param != null && param.isIncludeSubForms()) {
			temp = false;
			if ((!isBlank(param.getId()))
					|| (param.getIds() != null && param.getIds().size() > 0)) {
				temp = true;
			}
			if ((!isBlank(param.getpId()))
					|| (param.getpIds() != null && param.getpIds().length > 0)) {
				temp = true;
			}
		}

		// With authId set and no authType, authId is read as a user id and replaced by the target
		// id of that user's first user-group link, or by null if the user has none. A null authId
		// skips the access filter below.
		if (param != null && !isBlank(param.getAuthId())) {
			if (isBlank(param.getAuthType())) {
				IUserService userService = new UserServiceImpl(sqlSessionFactory);
				((UserServiceImpl) userService).setCommandExecutor(commandExecutor);
				UserLinkQueryParam queryParam = new UserLinkQueryParam();
				queryParam.userId(param.getAuthId());
				queryParam.type(UserLinkQueryParam.TYPE_USERGROUP);
				List<UserLinkEntity> userLinks = (List<UserLinkEntity>) userService
						.query(queryParam);
				if (userLinks != null && userLinks.size() > 0) {
					param.setAuthId(userLinks.get(0).getTargetId());
				} else {
					param.setAuthId(null);
				}
			}
			// The defaults are filled only after the lookup above, because that lookup tests the
			// caller's original blank authType.
			if (isBlank(param.getAccessType())) {
				param.setAccessType(ProcessAccessEntity.start);
			}
			if (isBlank(param.getAuthType())) {
				param.setAuthType("userGroup");
			}
		}
		BpmFormQueryImpl cmd = new BpmFormQueryImpl();
		// Query criteria come from param; paging uses its firstResult and maxResults.
		BeanUtils.copyProperties(cmd, param);
		cmd.setCommandExecutor(commandExecutor);
		List<BpmForm> forms = cmd.listPage(param.getFirstResult(),
				param.getMaxResults());

		int len = forms != null ? forms.size() : 0;

		if (len > 0 && param != null && !isBlank(param.getAuthId())) {
			// Iterates backwards so remove(i) shifts only entries already visited. Null forms are
			// dropped; forms with no access entries are kept; others stay only if one entry equals
			// accessType, authType and authId together.
			for (int i = len - 1; i >= 0; i--) {
				BpmForm bf = forms.get(i);
				if (bf == null) {
					forms.remove(i);
				} else {
					List<ProcessAccessEntity> accesses = bf.getAccesses();
					int a_size = accesses != null ? accesses.size() : 0;
					if (a_size == 0) {
						continue;
					} else {
						boolean notAccess = true;
						for (ProcessAccessEntity access : accesses) {
							if (access != null) {
								if (param.getAccessType().equals(
										access.getAccesstype())
										&& param.getAuthType().equals(
												access.getAuthtype())
										&& param.getAuthId().equals(
												access.getAuthid())) {
									notAccess = false;
									break;
								}
							}
						}
						if (notAccess) {
							forms.remove(i);
						}
					}
				}
			}
		}

		// Second pass: only non-null forms contribute ids. If filtering left no forms, no re-query
		// happens and this pass's result is used.
		if (temp == false) {
			len = forms != null ? forms.size() : 0;
			if (len > 0) {
				List<String> ids = new ArrayList<String>(len);
				for (BpmForm form : forms) {
					if (form == null) {
						continue;
					}
					ids.add(form.getId());
				}
				param.ids(ids);
				return queryFormsByParam(param);
			}
		}

		// Each form's fields are replaced by getOrderFields, which follows the form's fieldsOrder
		// string.
		if (param != null && param.isIncludeFields()) {
			len = forms != null ? forms.size() : 0;
			for (int i = 0; i < len; i++) {
				BpmForm form = forms.get(i);
				List<BpmFormField> fields = getOrderFields(
						form.getFieldsOrder(), form.getFields());
				form.setFields(fields);
			}
		}

		// Forms with a pId are children filed under that pId; the others are roots keyed by
		// formId, or id when formId is blank. The map and the root share one list instance, so
		// order does not matter: for [child(pId=A), root(id=A)] the child creates list A and the
		// root adopts it; for the reverse order the root puts an empty list that the child then
		// fills. Only roots are returned, so children whose root is absent are dropped.
		if (param != null && param.isIncludeSubForms()) {
			Map<String, List<BpmForm>> parent = new HashMap<String, List<BpmForm>>(
					4, 1);
			len = forms != null ? forms.size() : 0;
			List<BpmForm> parents = new ArrayList<BpmForm>(4);
			for (int i = 0; i < len; i++) {
				BpmForm form = forms.get(i);
				if (!isBlank(form.getpId())) {
					List<BpmForm> subForms = parent.get(form.getpId());
					if (subForms == null) {
						subForms = new ArrayList<BpmForm>(4);
					}
					subForms.add(form);
					parent.put(form.getpId(), subForms);
				} else {
					String formId = isBlank(form.getFormId()) ? form.getId()
							: form.getFormId();
					List<BpmForm> subForms = parent.get(formId);
					if (subForms == null) {
						subForms = new ArrayList<BpmForm>(4);
					}
					parent.put(formId, subForms);
					form.setSubForms(subForms);
					parents.add(form);
				}
			}
			forms = parents;
		}

		if (forms == null) {
			forms = new ArrayList<BpmForm>(0);
		}
		return forms.toArray(new BpmForm[0]);
	}

	/**
	 * Counts with the same copied criteria but without the access filtering or sub-form grouping
	 * done by queryFormsByParam.
	 */
	@Override
	public long queryFormCountByParam(BpmFormQueryParam param) {
		BpmFormQueryImpl cmd = new BpmFormQueryImpl();
		BeanUtils.copyProperties(cmd, param);
		cmd.setCommandExecutor(commandExecutor);
		return cmd.count();
	}

	/**
	 * Reorders fields by the comma-separated ids in fieldsOrder. Example: fields a, b, c with
	 * order "c,x,a" gives c, a, then b; x matches nothing. Unlisted fields follow in HashMap
	 * order, which is unspecified. Ids are not trimmed, so " a" does not match a.
	 */
	protected List<BpmFormField> getOrderFields(String fieldsOrder,
			List<BpmFormField> fields) {
		int len = fields != null ? fields.size() : 0;

		// A single field with a null id yields an empty list instead of a one-element list.
		if (len == 1 && fields.get(0).getId() == null) {
			return new ArrayList<BpmFormField>(2);
		}

		// Blank order or fewer than two fields returns the same list instance unchanged.
		if (isBlank(fieldsOrder) || len < 2) {
			return fields;
		}

		// Fields sharing an id collapse to the last one here; remove() means an id repeated in the
		// order string is taken only once.
		Map<String, BpmFormField> map = new HashMap<String, BpmFormField>(len, 1);
		for (BpmFormField field : fields) {
			map.put(field.getId(), field);
		}
		String[] orders = fieldsOrder.split(",");
		List<BpmFormField> list = new ArrayList<BpmFormField>(len);

		for (String order : orders) {
			BpmFormField field = map.remove(order);

			if (field != null && field.getId() != null) {
				list.add(field);
			}
		}

		if (!map.isEmpty()) {
			list.addAll(map.values());
		}
		return list;
	}

	/**
	 * True for null, empty or whitespace-only strings.
	 */
	protected boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Persists through the addForm statement of this mapper namespace; the executor's return value
	 * is passed back.
	 */
	@Override
	public int addForm(final BpmForm form) {
		BpmSaveCmd<BpmForm> saveCmd = new BpmSaveCmd<BpmForm>(form, "addForm");

		saveCmd.setNamespace(NAMESPACE);
		return commandExecutor.execute(saveCmd);
	}


	@Override
	public int modifyForm(BpmForm form) {
		BpmSaveCmd<BpmForm> saveCmd = new BpmSaveCmd<BpmForm>(form, "modifyForm");

		saveCmd.setNamespace(NAMESPACE);
		return commandExecutor.execute(saveCmd);
	}

	/**
	 * Runs the deleteForm statement of this namespace with the form as parameter.
	 */
	@Override
	public int deleteForm(BpmForm form) {

		BpmDeleteCmd<BpmForm> cmd = new BpmDeleteCmd<BpmForm>(form, "deleteForm");
		cmd.setNamespace(NAMESPACE);
		return commandExecutor.execute(cmd);
	}

	/**
	 * Picks the database-specific deleteUnwantedForms statement and runs it with param on a
	 * session opened from sqlSessionFactory, not from the command context.
	 */
	@Override
	public int deleteUnwantedForms(final BpmFormQueryParam param) {
		return commandExecutor.execute(new Command<Integer>() {
			public Integer execute(CommandContext commandContext) {
				String dbType = commandContext
						.getProcessEngineConfiguration().getDatabaseType();
				String statement = null;
				statement = getStatement("deleteUnwantedForms", dbType);
				SqlSession session = sqlSessionFactory.openSession();
				return (Integer) session.delete(statement, param);

			}

		});
	}

	/**
	 * Returns 0 with no database work when there is no table or no field. Otherwise it mutates the
	 * caller's field list: the optional BPM_FK_ goes in first, then BPM_ID_ at index 0, giving
	 * BPM_ID_, BPM_FK_, caller's fields. A second call on the same table adds the key columns
	 * again.
	 */
	@Override
	public int createFormTable(final BpmFormTable table) {
		if (table == null || table.getFields() == null
				|| table.getFields().size() == 0) {
			return 0;
		}
		appendForeignKeyField(table);
		appendPrimaryKeyField(table);

		return commandExecutor.execute(new Command<Integer>() {
			public Integer execute(CommandContext commandContext) {
				String dbType = commandContext
						.getProcessEngineConfiguration().getDatabaseType();
				String statement = null;
				statement = getStatement("createFormTable", dbType);
				SqlSession session = sqlSessionFactory.openSession();
				return session.update(statement, table);

			}

		});
	}

	/**
	 * Adds a non-null string primary-key column named BPM_ID_ at index 0, with no value set.
	 */
	protected void appendPrimaryKeyField(BpmFormTable table) {
		if (table != null) {
			BpmFormTableField primaryKey = new BpmFormTableField();
			primaryKey.setFieldName("BPM_ID_");
			primaryKey.setFieldType(BpmFormTableField.FieldType.string.name());
			primaryKey.setNotNull(true);
			primaryKey.setPrimaryKey(true);
			table.getFields().add(0, primaryKey);
		}
	}

	/**
	 * Adds a non-null string BPM_FK_ column at index 0, only when the table asks for a foreign
	 * key.
	 */
	protected void appendForeignKeyField(BpmFormTable table) {
		if (table != null && table.isIncludeForeignKey()) {
			BpmFormTableField foreignKey = new BpmFormTableField();
			foreignKey.setFieldName("BPM_FK_");
			foreignKey.setFieldType(BpmFormTableField.FieldType.string.name());
			foreignKey.setNotNull(true);
			table.getFields().add(0, foreignKey);
		}
	}

	/**
	 * Returns an empty list when the table name is null or empty. Rows are paged by the table's
	 * firstResult and maxResults; each row with a non-blank BPM_ID_ gets, under each non-empty
	 * sub-table's name, that sub-table's rows queried recursively.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> queryFormTable(final BpmFormTable table) {
		if (table == null || table.getTableName() == null
				|| table.getTableName().equals("")) {
			return new ArrayList<Map<String, Object>>(0);
		}

		List<Map<String, Object>> datas = commandExecutor
				.execute(new Command<List<Map<String, Object>>>() {
					public List<Map<String, Object>> execute(
							CommandContext commandContext) {
						String dbType = commandContext
								.getProcessEngineConfiguration()
								.getDatabaseType();
						String statement = null;
						statement = getStatement("queryFormTable", dbType);

						RowBounds rowBounds = new RowBounds(table
								.getFirstResult(), table.getMaxResults());
						SqlSession session = sqlSessionFactory.openSession();
						return session.<Map<String, Object>> selectList(
								statement, table, rowBounds);

					}
				});

		int size = datas != null ? datas.size() : 0;
		List<BpmFormTable> subTables = table.getSubTables();
		int s = subTables != null ? subTables.size() : 0;

		if (size > 0 && s > 0) {
			for (int i = 0; i < size; i++) {
				Map<String, Object> data = datas.get(i);
				if (data == null) {
					continue;
				}
				Object primaryKeyValue = data
						.get("BPM_ID_");
				// BPM_ID_ is cast to String, so the mapper must return it as a string.
				if (isBlank(((String) primaryKeyValue))) {
					continue;
				}
				for (int j = 0; j < s; j++) {
					BpmFormTable subTable = subTables.get(j);
					if (subTable == null || subTable.getFields() == null
							|| subTable.getFields().size() == 0) {
						continue;
					}
					// The BPM_FK_ column is added to a sub-table only once; later rows reuse the
					// same sub-table object and just overwrite the column's value with their own
					// BPM_ID_.
					if (!"BPM_FK_".equals(subTable.getFields().get(0).getFieldName())) {
						appendForeignKeyFieldValue(subTable, null);
					}
					subTable.getFields().get(0).setFieldValue(primaryKeyValue);

					List<Map<String, Object>> subDatas = queryFormTable(subTable);
					data.put(subTable.getTableName(), subDatas);
				}
			}
		}

		return datas;
	}

	/**
	 * Adds a fresh BPM_ID_ value at index 0, inserts the row, and returns that id when the insert
	 * count is positive, otherwise null. Each non-null sub-table then gets BPM_FK_ set to that id
	 * (null too) before its own recursive insert puts its BPM_ID_ ahead of it. Only the top-level
	 * id is returned.
	 */
	@Override
	public String addFormTable(final BpmFormTable table) {
		appendPrimaryKeyFieldValue(table);

		String pk = commandExecutor.execute(new Command<String>() {
			public String execute(CommandContext commandContext) {
				String dbType = commandContext
						.getProcessEngineConfiguration().getDatabaseType();
				String statement = null;
				statement = getStatement("addFormTable", dbType);
				SqlSession session = sqlSessionFactory.openSession();
				int result = session.insert(statement, table);
				if (result > 0) {
					List<BpmFormTableField> list = table.getFields();
					return (String) list.get(0).getFieldValue();
				}
				return null;
			}

		});

		List<BpmFormTable> subTables = table.getSubTables();
		int s = subTables != null ? subTables.size() : 0;
		if (s > 0) {
			for (int i = 0; i < s; i++) {
				BpmFormTable subTable = subTables.get(i);
				if (subTable == null) {
					continue;
				}

				appendForeignKeyFieldValue(subTable, pk);
				addFormTable(subTable);
			}
		}

		return pk;
	}

	/**
	 * Same column as appendPrimaryKeyField, but carrying a new random id as its value.
	 */
	protected void appendPrimaryKeyFieldValue(BpmFormTable table) {
		if (table != null) {
			BpmFormTableField primaryKey = new BpmFormTableField();
			primaryKey.setFieldName("BPM_ID_");
			primaryKey.setFieldType(BpmFormTableField.FieldType.string.name());
			primaryKey.setNotNull(true);
			primaryKey.setPrimaryKey(true);
			primaryKey.setFieldValue(getUUID());
			table.getFields().add(0, primaryKey);
		}
	}

	/**
	 * Puts a BPM_FK_ column holding fkValue, which may be null, at index 0 of the field list.
	 */
	protected void appendForeignKeyFieldValue(BpmFormTable table, String fkValue) {
		if (table != null) {
			BpmFormTableField foreignKey = new BpmFormTableField();
			foreignKey.setFieldName("BPM_FK_");
			foreignKey.setFieldType(BpmFormTableField.FieldType.string.name());
			foreignKey.setNotNull(true);
			foreignKey.setFieldValue(fkValue);
			table.getFields().add(0, foreignKey);
		}
	}

	/**
	 * A random UUID with its four hyphens removed, giving 32 hex characters.
	 */
	protected String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Updates this table, then each non-null sub-table recursively, summing affected rows.
	 * Example: parent 1 row, sub-tables 2 and 3 rows give 6.
	 */
	@Override
	public int modifyFormTable(final BpmFormTable table) {
		int line = commandExecutor.execute(new Command<Integer>() {
			public Integer execute(CommandContext commandContext) {
				String dbType = commandContext
						.getProcessEngineConfiguration().getDatabaseType();
				String statement = null;
				statement = getStatement("modifyFormTable", dbType);
				SqlSession session = sqlSessionFactory.openSession();
				return session.update(statement, table);

			}

		});

		List<BpmFormTable> subTables = table.getSubTables();
		int s = subTables != null ? subTables.size() : 0;
		if (s > 0) {
			for (int i = 0; i < s; i++) {
				BpmFormTable subTable = subTables.get(i);
				if (subTable == null) {
					continue;
				}
				line += modifyFormTable(subTable);
			}
		}

		return line;
	}

	/**
	 * Deletes from this table before its sub-tables, recursing the same way and summing affected
	 * counts.
	 */
	@Override
	public int deleteFormTable(final BpmFormTable table) {
		int line = commandExecutor.execute(new Command<Integer>() {
			public Integer execute(CommandContext commandContext) {
				String dbType = commandContext
						.getProcessEngineConfiguration().getDatabaseType();
				String statement = null;
				statement = getStatement("deleteFormTable", dbType);
				SqlSession session = sqlSessionFactory.openSession();
				return session.delete(statement, table);

			}

		});

		List<BpmFormTable> subTables = table.getSubTables();
		int s = subTables != null ? subTables.size() : 0;
		if (s > 0) {
			for (int i = 0; i < s; i++) {
				BpmFormTable subTable = subTables.get(i);
				if (subTable == null) {
					continue;
				}
				line += deleteFormTable(subTable);
			}
		}

		return line;
	}

	/**
	 * Stamps each field with the table name and runs the column statement for Add or Delete, and
	 * for Modify only when fieldType is "string"; other fields are skipped. Each update opens an
	 * auto-commit session, and the sum of results is returned.
	 */
	@Override
	public int modifyFormTableColumns(final BpmFormTable table) {

		return commandExecutor.execute(new Command<Integer>() {
			public Integer execute(CommandContext commandContext) {
				int result = 0;
				String dbType = commandContext
						.getProcessEngineConfiguration().getDatabaseType();
				String statement = null;
				statement = getStatement("modifyFormTableColumn", dbType);
				List<BpmFormTableField> fields = table.getFields();
				int size = fields != null ? fields.size() : 0;
				if (size > 0) {
					for (BpmFormTableField field : fields) {
						field.setTableName(table.getTableName());
						if ("Add".equals(field.getStatus())
								|| "Delete".equals(field.getStatus())) {
							result += sqlSessionFactory.openSession(true)
									.update(statement, field);
						} else if ("Modify".equals(field.getStatus())
								&& "string".equals(field.getFieldType())) {
							result += sqlSessionFactory.openSession(true)
									.update(statement, field);
						}

					}
				}
				return result;
			}
		});
	}

	/**
	 * Runs the database-specific addFormTemplateData update with the map as parameter.
	 */
	@Override
	public int addFormTemplateData(final Map<String, Object> map) {
		return commandExecutor.execute(new Command<Integer>() {
			public Integer execute(CommandContext commandContext) {
				String dbType = commandContext
						.getProcessEngineConfiguration().getDatabaseType();
				String statement = getStatement("addFormTemplateData", dbType);
				return sqlSessionFactory.openSession().update(statement, map);
			}
		});
	}

	/**
	 * Returns statement + "_" + lowercased dbType when the mapper has that id under NAMESPACE,
	 * otherwise the plain name. Example: "createFormTable" with dbType "Xy" checks NAMESPACE +
	 * ".createFormTable_xy". The namespace is not included in the returned name.
	 */
	protected String getStatement(String statement, String dbType) {
		if (dbType != null) {
			dbType = dbType.toLowerCase();
			if (sqlSessionFactory.getConfiguration().getMappedStatementNames()
					.contains(NAMESPACE + "." + statement + "_" + dbType)) {
				statement = statement + "_" + dbType;
			}
		}

		return statement;
	}

	/**
	 * Loads the template's forms with fields and sub-forms grouped, then clones each returned
	 * form, with its variables and fields, under the target organization and model.
	 */
	@Override
	public void createFormTemplateData(String tempOrganizationKey,
			String tempModelId, String organizationKey, String modelId,
			String processId, String processKey) {
		BpmFormQueryParam param = new BpmFormQueryParam();
		param.organizationKey(tempOrganizationKey).modelId(tempModelId);
		param.includeFields(true).includeSubForms(true);
		BpmForm[] forms = queryFormsByParam(param);
		for (BpmForm form : forms) {
			// The copy gets a new id, and formId is set to equal it.
			form.setId(getUUID());
			form.setFormId(form.getId());
			form.setOrganizationKey(organizationKey);
			form.setModelId(modelId);
			form.setProcessId(processId);
			form.setProcessKey(processKey);
			List<BpmFormField> fields = form.getFields();

			int size = fields != null ? fields.size() : 0;

			if (size > 0) {
				// Variables referenced by the fields are cloned with new ids, revision 0 and a
				// fresh create time. In their JSON content, id, organizationId and processId are
				// rewritten; processId receives modelId. varIds maps each old id to its new one.
				List<String> variableIds = new ArrayList<String>(size);
				for (BpmFormField field : fields) {
					if (field.getVariableId() != null) {
						variableIds.add(field.getVariableId());
					}
				}

				BpmVariableQueryParam vparam = new BpmVariableQueryParam();
				vparam.variableIds(variableIds.toArray(new String[0]));
				BpmVariable[] vars = queryVariablesByParam(vparam);
				int len = vars != null ? vars.length : 0;
				Map<String, String> varIds = new HashMap<String, String>(len, 1);
				for (int i = 0; i < len; i++) {
					if (vars[i] == null) {
						continue;
					}
					String oriVarId = vars[i].getId();
					vars[i].setId(getUUID());
					vars[i].setVariableId(vars[i].getId());
					vars[i].setOrganizationKey(organizationKey);
					vars[i].setModelId(modelId);
					vars[i].setRevision(0);
					vars[i].setCreateTime(Calendar.getInstance().getTime());
					vars[i].setModifyTime(null);
					String variableContent = vars[i].getVariableContent();
					if (!isBlank(variableContent)) {
						boolean changed = false;
						JSONObject json = JSONObject.fromObject(variableContent);
						if (json.containsKey("id")) {
							json.put("id", vars[i].getId());
							changed = true;
						}
						if (json.containsKey("organizationId")) {
							json.put("organizationId", organizationKey);
							changed = true;
						}
						if (json.containsKey("processId")) {
							json.put("processId", modelId);
							changed = true;
						}
						if (changed) {
							vars[i].setVariableContent(json.toString());
						}
					}
					varIds.put(oriVarId, vars[i].getId());
					addVariable(vars[i]);
				}
				// Fields get new ids tied to the new form, and variableId is remapped through
				// varIds; it becomes null when the old variable was not returned above. Matching
				// keys in the JSON content are rewritten.
				for (BpmFormField field : fields) {
					String oriFieldId = field.getId();
					field.setId(getUUID());
					field.setFormId(form.getId());
					field.setFieldId(field.getId());
					field.setVariableId(varIds.get(field.getVariableId()));
					field.setActivityId(null);
					field.setCreateTime(Calendar.getInstance().getTime());
					field.setModifyTime(null);
					field.setOrganizationKey(organizationKey);
					field.setModelId(modelId);
					field.setRevision(0);
					field.setStatus(BpmFormField.Status.Normal.ordinal());
					String fieldContent = field.getFieldContent();
					if (!isBlank(fieldContent)) {
						boolean changed = false;
						JSONObject json = JSONObject.fromObject(fieldContent);
						if (json.containsKey("id")) {
							json.put("id", field.getId());
							changed = true;
						}
						if (json.containsKey("formId")) {
							json.put("formId", field.getFormId());
							changed = true;
						}
						if (json.containsKey("binding")
								&& json.getJSONObject("binding")
										.containsKey("variableId")) {
							json.getJSONObject("binding").put("variableId",
									field.getVariableId());
							changed = true;
						}
						if (changed) {
							field.setFieldContent(json.toString());
						}
					}
					field.setTableFieldName(field.getTableFieldName());
					field.setStatus(BpmFormField.Status.Normal.ordinal());
					// fieldsOrder holds field ids, so each old id in it is swapped for the new one
					// to keep getOrderFields working on the copy.
					if (form.getFieldsOrder() != null) {
						form.setFieldsOrder(form.getFieldsOrder().replace(
								oriFieldId, field.getId()));
					}
				}
			}
			// tableName is cleared, so the table builder below always generates a fresh name.
			form.setActivityId(null);
			form.setRevision(0);
			form.setTableName(null);
			// 流程业务表单，进行业务表的创建
			if (processId != null && !("").equals(processId)) {
				BpmFormTable mainTable = createFormTable(form, modelId);
				if (mainTable != null) {
					createFormTable(mainTable);
					form.setTableName(mainTable.getTableName());
				}
			}
			if (form.getFields() != null) {
				for (BpmFormField field : form.getFields()) {
					addField(field);
				}
			}
			addForm(form);
		}

	}

	/**
	 * Returns null when the form has no fields. Null fields and fields with Delete status are
	 * skipped. The column name comes from the content's "code", or "BPM_<createTime
	 * millis>_<index>_" (e.g. 1000 and index 2 give BPM_1000_2_), which is written back as code.
	 * The type comes from the variable content's type.name; columns without a type are left out,
	 * though their field is still updated.
	 */
	private BpmFormTable createFormTable(BpmForm form, String modelId) {
		BpmFormTable table = null;
		List<BpmFormField> fields = form.getFields();
		int size = fields != null ? fields.size() : 0;
		if (size > 0) {
			table = new BpmFormTable();
			if (form.getTableName() == null) {
				table.setTableName("BPM_"
						+ (Calendar.getInstance().getTimeInMillis()));// 当前时间
			} else {
				table.setTableName(form.getTableName());
			}
			List<BpmFormTableField> tfs = new ArrayList<BpmFormTableField>(
					size + 2);
			for (int i = 0; i < size; i++) {
				BpmFormField field = fields.get(i);
				if (field == null
						|| field.getStatus() == BpmFormField.Status.Delete
								.ordinal()) {
					continue;
				}
				JSONObject f_json = JSONObject.fromObject(field
						.getFieldContent());
				JSONObject v_json = JSONObject.fromObject(field
						.getVariableContent());
				BpmFormTableField tf = new BpmFormTableField();
				if (f_json.containsKey("code")) {
					tf.setFieldName(f_json.getString("code"));
				} else {
					// 未指定编码时按创建时间和序号生成列名
					Date d = field.getCreateTime();
					if (d == null) {
						d = Calendar.getInstance().getTime();
					}
					tf.setFieldName("BPM_" + d.getTime() + "_" + i + "_");
					f_json.put("code", tf.getFieldName());
				}
				field.setTableFieldName(tf.getFieldName());
				field.setFieldContent(f_json.toString());
				if (v_json.containsKey("type")
						&& v_json.get("type") instanceof JSONObject
						&& v_json.getJSONObject("type").containsKey("name")) {
					tf.setFieldType(v_json.getJSONObject("type").getString(
							"name"));
				}
				if (f_json.containsKey("required")) {
					tf.setNotNull(f_json.getBoolean("required"));
				}
				if (f_json.containsKey("contentLength")) {
					tf.setLength(f_json.getInt("contentLength"));
				}
				if (!isBlank(tf.getFieldType())) {
					tfs.add(tf);
				}
			}
			table.setFields(tfs);
		}

		return table;
	}

	/**
	 * Builds MyBatis paging bounds from the param's firstResult and maxResults.
	 */
	protected RowBounds getRowBounds(BpmFormQueryParam param) {
		return new RowBounds(param.getFirstResult(), param.getMaxResults());
	}

}
