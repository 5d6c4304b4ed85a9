/*
 * Extends the Activiti database session so that SQL resources are loaded from this project's own
 * classpath directory, and so that the query factories return this project's query subclasses.
 * Callers still receive the Activiti base query types. For process definitions, process instances,
 * executions, tasks, jobs and historic process, activity and task instances, the object is a Bpm
 * subclass, so category and tenant filters can be added after a cast. Deployment and model queries
 * are created as plain Activiti types. The two getters expose the inherited session cache and
 * pending delete list.
 */
package com.galnovex.bpm.engine.db;

import com.galnovex.bpm.engine.impl.BpmExecutionQueryImpl;
import com.galnovex.bpm.engine.impl.BpmHistoricActivityInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmHistoricProcessInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmHistoricTaskInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmJobQueryImpl;
import com.galnovex.bpm.engine.impl.BpmProcessDefinitionQueryImpl;
import com.galnovex.bpm.engine.impl.BpmProcessInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmTaskQueryImpl;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.DeploymentQueryImpl;
import org.activiti.engine.impl.ExecutionQueryImpl;
import org.activiti.engine.impl.HistoricActivityInstanceQueryImpl;
import org.activiti.engine.impl.HistoricProcessInstanceQueryImpl;
import org.activiti.engine.impl.HistoricTaskInstanceQueryImpl;
import org.activiti.engine.impl.JobQueryImpl;
import org.activiti.engine.impl.ModelQueryImpl;
import org.activiti.engine.impl.ProcessDefinitionQueryImpl;
import org.activiti.engine.impl.ProcessInstanceQueryImpl;
import org.activiti.engine.impl.TaskQueryImpl;
import org.activiti.engine.impl.db.DbSqlSession;
import org.activiti.engine.impl.db.DbSqlSessionFactory;

public class BpmDbSqlSession extends DbSqlSession {

	public BpmDbSqlSession(DbSqlSessionFactory dbSqlSessionFactory) {
		super(dbSqlSessionFactory);
	}

	public BpmDbSqlSession(DbSqlSessionFactory dbSqlSessionFactory, Connection connection, String catalog,
			String schema) {
		super(dbSqlSessionFactory, connection, catalog, schema);
	}

	/**
	 * Returns the inherited cache map itself rather than a copy, so a caller's changes alter the
	 * session's cache.
	 */
	public Map<Class<?>, Map<String, CachedObject>> getCachedObjects() {
		return cachedObjects;
	}

	/**
	 * Like the cache getter, this hands out the live list of pending deletes.
	 */
	public List<DeleteOperation> getDeleteOperations() {
		return deleteOperations;
	}

	/**
	 * Builds the classpath path from the session factory's database type. For directory create,
	 * operation create, component engine and type mysql, it yields
	 * com/galnovex/bpm/db/create/activiti.mysql.create.engine.sql.
	 */
	public String getResourceForDbOperation(String directory, String operation, String component) {
		String databaseType = dbSqlSessionFactory.getDatabaseType();
		return "com/galnovex/bpm/db/" + directory + "/activiti." + databaseType + "." + operation + "." + component + ".sql";
	}
	
	public DeploymentQueryImpl createDeploymentQuery() {
		return new DeploymentQueryImpl();
	}

	public ModelQueryImpl createModelQueryImpl() {
		return new ModelQueryImpl();
	}
	
	public ProcessDefinitionQueryImpl createProcessDefinitionQuery() {
		return new BpmProcessDefinitionQueryImpl();
	}

	public ProcessInstanceQueryImpl createProcessInstanceQuery() {
		return new BpmProcessInstanceQueryImpl();
	}

	public ExecutionQueryImpl createExecutionQuery() {
		return new BpmExecutionQueryImpl();
	}

	public TaskQueryImpl createTaskQuery() {
		return new BpmTaskQueryImpl();
	}
	
	public JobQueryImpl createJobQuery() {
		return new BpmJobQueryImpl();
	}


	public HistoricProcessInstanceQueryImpl createHistoricProcessInstanceQuery() {
		return new BpmHistoricProcessInstanceQueryImpl();
	}

	public HistoricActivityInstanceQueryImpl createHistoricActivityInstanceQuery() {
		return new BpmHistoricActivityInstanceQueryImpl();
	}


	public HistoricTaskInstanceQueryImpl createHistoricTaskInstanceQuery() {
		return new BpmHistoricTaskInstanceQueryImpl();
	}


}
