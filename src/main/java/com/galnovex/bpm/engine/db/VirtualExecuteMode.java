/*
 * Makes an in-memory simulation run possible inside one Activiti command. Three entity managers
 * replace the engine's task, historic task and historic activity managers through session
 * factories. Each one checks the command context for the mode attribute. When the mode is on, a
 * query returns this command's cached, not-deleted entities in creation order instead of reading
 * the database. The first such read also registers a close listener that takes the DbSqlSession
 * away and closes it before the context can flush, so nothing the simulation created is written.
 */
package com.galnovex.bpm.engine.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.HistoricActivityInstanceQueryImpl;
import org.activiti.engine.impl.HistoricTaskInstanceQueryImpl;
import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.TaskQueryImpl;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.db.DbSqlSession;
import org.activiti.engine.impl.db.PersistentObject;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandContextCloseListener;
import org.activiti.engine.impl.interceptor.Session;
import org.activiti.engine.impl.interceptor.SessionFactory;
import org.activiti.engine.impl.persistence.GenericManagerFactory;
import org.activiti.engine.impl.persistence.entity.HistoricActivityInstanceEntity;
import org.activiti.engine.impl.persistence.entity.HistoricActivityInstanceEntityManager;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntityManager;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntityManager;
import org.activiti.engine.task.Task;

/**
 * 流程仿真的执行模式：VirtualExecuteProcessCmd在命令上下文中放入属性mode（true），在同一命令中启动流程、逐个完成任务，
 * 再查询经过的任务与活动。此模式下：
 * <ul>
 * <li>任务、历史任务、历史活动的查询只取本命令会话缓存中未删除的对象，即本次仿真产生的，按创建顺序；任务与历史任务的
 * 查询（只有仿真命令自己用）不看条件，历史活动的查询看引擎历史记录所用的条件（流程实例、执行实例、活动、是否结束）；</li>
 * <li>命令结束时数据库会话不刷新即关闭：仿真不写库。</li>
 * </ul>
 * BpmEngineConfiguration.initBpmServices把这里的实体管理器装到引擎上。
 */
public class VirtualExecuteMode {

	/** VirtualExecuteProcessCmd放在命令上下文中的属性 */
	public static final String MODE = "mode";

	/** 已安排命令结束时不写库 */
	private static final String DISCARD = "mode_discard";

	/** 创建顺序：引擎的id是递增的数 */
	private static final Comparator<PersistentObject> CREATION_ORDER = new Comparator<PersistentObject>() {
		// Shorter ids sort first, and ids of equal length sort as strings. For decimal ids this is
		// numeric order: "9" comes before "10", and "10" before "11".
		public int compare(PersistentObject left, PersistentObject right) {
			int byLength = left.getId().length() - right.getId().length();
			return byLength != 0 ? byLength : left.getId().compareTo(right.getId());
		}
	};

	/**
	 * The mode is on only when the attribute is exactly Boolean.TRUE. A missing context, a missing
	 * attribute or any other value means normal behaviour.
	 */
	public static boolean isActive(CommandContext commandContext) {
		return commandContext != null && Boolean.TRUE.equals(commandContext.getAttribute(MODE));
	}

	/**
	 * 替换引擎的任务、历史任务、历史活动实体管理器的会话工厂
	 */
	public static List<SessionFactory> getSessionFactories() {
		// The engine looks its entity managers up by these session types, so it is given the
		// virtual subclasses wherever it asks for the originals.
		return Arrays.asList(factory(TaskEntityManager.class, VirtualTaskEntityManager.class),
				factory(HistoricTaskInstanceEntityManager.class, VirtualHistoricTaskInstanceEntityManager.class),
				factory(HistoricActivityInstanceEntityManager.class, VirtualHistoricActivityInstanceEntityManager.class));
	}

	/**
	 * GenericManagerFactory would otherwise register the session under the implementation class.
	 * Overriding getSessionType makes lookups by the engine's manager class find the subclass.
	 */
	private static SessionFactory factory(final Class<?> sessionType, Class<? extends Session> implementation) {
		return new GenericManagerFactory(implementation) {
			@Override
			public Class<?> getSessionType() {
				return sessionType;
			}
		};
	}

	/**
	 * 会话缓存中未删除的type对象，按创建顺序；并安排命令结束时不写库
	 */
	@SuppressWarnings("unchecked")
	static <T> List<T> inCache(CommandContext commandContext, Class<? extends PersistentObject> type) {
		// Discarding is arranged as soon as the cache is read in simulation mode, even if the
		// command goes on to do other work.
		discardOnClose(commandContext);
		DbSqlSession dbSqlSession = commandContext.getDbSqlSession();
		List<PersistentObject> objects = new ArrayList<PersistentObject>(
				dbSqlSession.pruneDeletedEntities(dbSqlSession.findInCache(type)));
		// Sorting gives creation order whatever order the session cache returns.
		Collections.sort(objects, CREATION_ORDER);
		return (List<T>) objects;
	}

	private static void discardOnClose(CommandContext commandContext) {
		// The attribute ensures that only one listener is registered per command, however many
		// queries run.
		if (commandContext.getAttribute(DISCARD) != null) {
			return;
		}
		commandContext.addAttribute(DISCARD, Boolean.TRUE);
		commandContext.addCloseListener(new CommandContextCloseListener() {

			public void closing(CommandContext commandContext) {
				// The DbSqlSession is taken out of the session map before the context flushes, so
				// the pending inserts and updates are never flushed. Closing it here releases its
				// connection.
				Session dbSqlSession = commandContext.getSessions().remove(DbSqlSession.class);
				if (dbSqlSession != null) {
					dbSqlSession.close();
				}
			}

			// Nothing is left to do once the command has closed.
			public void closed(CommandContext commandContext) {
			}
		});
	}

	/**
	 * The task query criteria are ignored in simulation mode, so every live task from this command
	 * is returned.
	 */
	public static class VirtualTaskEntityManager extends TaskEntityManager {

		@Override
		public List<Task> findTasksByQueryCriteria(TaskQueryImpl taskQuery) {
			CommandContext commandContext = Context.getCommandContext();
			return isActive(commandContext) ? VirtualExecuteMode.<Task> inCache(commandContext, TaskEntity.class)
					: super.findTasksByQueryCriteria(taskQuery);
		}
	}

	/**
	 * As for tasks, all historic tasks created in this command are returned, and the query's
	 * criteria are not applied.
	 */
	public static class VirtualHistoricTaskInstanceEntityManager extends HistoricTaskInstanceEntityManager {

		@Override
		public List<HistoricTaskInstance> findHistoricTaskInstancesByQueryCriteria(
				HistoricTaskInstanceQueryImpl historicTaskInstanceQuery) {
			CommandContext commandContext = Context.getCommandContext();
			return isActive(commandContext)
					? VirtualExecuteMode.<HistoricTaskInstance> inCache(commandContext, HistoricTaskInstanceEntity.class)
					: super.findHistoricTaskInstancesByQueryCriteria(historicTaskInstanceQuery);
		}
	}

	public static class VirtualHistoricActivityInstanceEntityManager extends HistoricActivityInstanceEntityManager {

		@Override
		public List<HistoricActivityInstance> findHistoricActivityInstancesByQueryCriteria(
				HistoricActivityInstanceQueryImpl historicActivityInstanceQuery, Page page) {
			CommandContext commandContext = Context.getCommandContext();
			// Unlike the other two managers, this one filters the cached entities, because the
			// engine's own history handling queries activities during the run.
			if (!isActive(commandContext)) {
				return super.findHistoricActivityInstancesByQueryCriteria(historicActivityInstanceQuery, page);
			}
			List<HistoricActivityInstance> result = new ArrayList<HistoricActivityInstance>();
			for (HistoricActivityInstance instance : VirtualExecuteMode.<HistoricActivityInstance> inCache(commandContext,
					HistoricActivityInstanceEntity.class)) {
				if (matches(historicActivityInstanceQuery, instance)) {
					result.add(instance);
				}
			}
			return result;
		}

		/**
		 * 引擎的历史记录（DefaultHistoryManager）按执行实例、活动、是否结束找历史活动
		 */
		private static boolean matches(HistoricActivityInstanceQueryImpl query, HistoricActivityInstance instance) {
			// A null criterion places no restriction. finished requires an end time and unfinished
			// requires none, so a query with both set matches nothing.
			return (query.getProcessInstanceId() == null || query.getProcessInstanceId().equals(instance.getProcessInstanceId()))
					&& (query.getExecutionId() == null || query.getExecutionId().equals(instance.getExecutionId()))
					&& (query.getActivityId() == null || query.getActivityId().equals(instance.getActivityId()))
					&& (!query.isFinished() || instance.getEndTime() != null)
					&& (!query.isUnfinished() || instance.getEndTime() == null);
		}
	}

}
