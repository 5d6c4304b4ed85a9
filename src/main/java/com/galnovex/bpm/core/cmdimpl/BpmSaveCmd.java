/*
 * Inserts or updates one tenant-scoped entity through a named MyBatis statement inside the
 * engine's command context. A revision of 0 marks the entity as new: it gets a generated id if it
 * has none and a create time, and is then inserted. Any other revision gets a modify time and an
 * update. When a namespace is set, the statement name may be swapped for a variant suffixed with
 * the lower-cased database type. The result is the row count returned by the insert or update.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Date;

import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;

public class BpmSaveCmd<T extends TenantData> implements Command<Integer>, TenantLimit<Void> {

	private static final long serialVersionUID = 1L;

	private TenantData entity;
	private String tenantId;
	private String namespace;
	private String statement;

	public BpmSaveCmd() {

	}

	public BpmSaveCmd(T entity, String statement) {
		this.entity = entity;
		this.statement = statement;
	}

	@Override
	public Void tenantId(String tenantId) {
		this.tenantId = tenantId;
		return null;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setEntity(TenantData entity) {
		this.entity = entity;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	@Override
	public Integer execute(CommandContext commandContext) {
		if (entity == null) {
			throw new ActivitiIllegalArgumentException("entity不能为空！");
		}
		// A null or empty override leaves the entity's own tenant untouched.
		if (tenantId != null && !"".equals(tenantId)) {
			this.entity.setTenantId(tenantId);
		}
		// One clock reading serves as either create time or modify time, taken from the engine
		// clock rather than the system clock.
		Date date = commandContext.getProcessEngineConfiguration().getClock().getCurrentTime();
		if (isNew(entity)) {
			// An id the caller has already set is kept; only null or empty ids are replaced.
			if (entity.getId() == null || entity.getId().equals("")) {
				String id = commandContext.getProcessEngineConfiguration().getIdGenerator().getNextId();
				entity.setId(id);
			}
			if (entity instanceof TimeTagData) {
				((TimeTagData) entity).setCreateTime(date);
			}
			return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
					.insert(getStatement(commandContext), entity);
		} else {
			if (entity instanceof TimeTagData) {
				((TimeTagData) entity).setModifyTime(date);
			}
			return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
					.update(getStatement(commandContext), entity);
		}

	}

	protected boolean isNew(TenantData obj) {
		// Any nonzero revision, including a negative one, counts as an existing row.
		return obj.getRevision() == 0;
	}

	protected String getStatement(CommandContext commandContext) {
		// Without a namespace no lookup is possible, so the plain name is used. Example: namespace
		// "ns", statement "saveX", database type "Db" checks for "ns.saveX_db" and returns
		// "saveX_db" if present, else "saveX".
		if (namespace != null && !namespace.equals("")) {
			String dbType = commandContext.getProcessEngineConfiguration().getDatabaseType();
			// A null or empty database type also falls back to the plain statement name.
			if (dbType == null || dbType.equals("")) {
				return statement;
			}
			dbType = dbType.toLowerCase();
			if (commandContext.getProcessEngineConfiguration().getSqlSessionFactory().getConfiguration()
					.getMappedStatementNames().contains(namespace + "." + statement + "_" + dbType)) {
				// The returned name omits the namespace, even though the lookup used the fully
				// qualified name.
				return statement + "_" + dbType;
			}
			return statement;
		} else {
			return statement;
		}
	}
}
