/*
 * Static shortcuts that look up the engine configuration bean in the root context on every call
 * and hand out its Activiti services. Each one throws IllegalStateException when BpmHomeContext
 * has not been initialized.
 */
package com.galnovex.bpm.server;

import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.service.BpmTaskServiceImpl;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;

/**
 * 静态访问流程引擎配置及其服务（取自BpmHomeContext的根上下文）
 */
public class BpmServiceUtils {

	/**
	 * 根上下文中的流程引擎配置（引擎随根上下文构建）
	 */
	public static BpmEngineConfiguration getBpmEngineConfiguration() {
		// getBean by type fails when the root context holds no BpmEngineConfiguration bean, or
		// more than one.
		return BpmHomeContext.getInstance().getRootContext().getBean(BpmEngineConfiguration.class);
	}

	public static RepositoryService getRepositoryService() {
		return getBpmEngineConfiguration().getRepositoryService();
	}

	public static RuntimeService getRuntimeService() {
		return getBpmEngineConfiguration().getRuntimeService();
	}

	public static TaskService getTaskService() {
		return getBpmEngineConfiguration().getTaskService();
	}

	public static HistoryService getHistoryService() {
		return getBpmEngineConfiguration().getHistoryService();
	}

	public static ManagementService getManagementService() {
		return getBpmEngineConfiguration().getManagementService();
	}

	public static BpmTaskServiceImpl getBpmTaskService() {
		// The cast holds only when the configuration's task service is a BpmTaskServiceImpl;
		// otherwise it throws ClassCastException.
		return (BpmTaskServiceImpl) getTaskService();
	}

	public static IUserService getUserService() {
		return getBpmEngineConfiguration().getUserService();
	}

}
