/*
 * Holds one process-wide home directory and the Spring root context built from it. initHomeRoot
 * must run once before getInstance, getHomeDir or BpmServiceUtils are used. It resolves the
 * directory, creates it, then refreshes the context with the home path and its conf subdirectory
 * as fallback properties. closeAndCleanContext closes the context and clears the instance, after
 * which initHomeRoot may run again.
 */
package com.galnovex.bpm.server;

import java.io.File;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;

/**
 * BPM主目录与根上下文：主目录存放H2数据库文件、download目录和可选的配置目录(dir.server.conf)，
 * 根上下文由类路径上的XML构建。
 */
public class BpmHomeContext {

	private static final Logger logger = LoggerFactory.getLogger(BpmHomeContext.class);

	/** 指定主目录的系统属性，未设置时由web应用根目录向上若干层得到 */
	public static final String HOME_PROPERTY = "bpm.home";

	public static final String ROOT_CONTEXT_LOCATION = "classpath:com/galnovex/bpm/server/bpmRootContext.xml";

	/**
	 * Set only after the root context has refreshed, so an exception during refresh leaves it null
	 * and a later initHomeRoot call is not rejected.
	 */
	private static BpmHomeContext instance;

	private final File homeDir;

	private ClassPathXmlApplicationContext rootContext;

	private BpmHomeContext(File homeDir) {
		this.homeDir = homeDir;
	}

	/**
	 * 初始化主目录并构建根上下文
	 * 
	 * @param webAppRoot
	 *            web应用的根目录
	 * @param level
	 *            主目录在web应用根目录之上的层数
	 */
	public static synchronized void initHomeRoot(String webAppRoot, int level) {
		if (instance != null) {
			throw new IllegalStateException("BpmHomeContext already initialized!");
		}
		String home = System.getProperty(HOME_PROPERTY);
		File dir;
		if (home != null && !home.trim().isEmpty()) {
			dir = new File(home.trim());
		} else {
			dir = new File(webAppRoot).getAbsoluteFile();
			// Climbs at most level parents and stops at the filesystem root. For example,
			// /srv/app/webapps/bpm with level 2 gives /srv/app. A level of 0 or less keeps the web
			// app root itself.
			for (int i = 0; i < level && dir.getParentFile() != null; i++) {
				dir = dir.getParentFile();
			}
		}
		// The return value is not checked, so an already existing directory passes without error.
		dir.mkdirs();
		logger.info("BPM home: {}", dir.getAbsolutePath());
		BpmHomeContext context = new BpmHomeContext(dir);
		context.createRootContext();
		instance = context;
	}

	private void createRootContext() {
		// Passing false defers the refresh, so the property source below can be added before any
		// bean definitions are resolved.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] { ROOT_CONTEXT_LOCATION },
				false);
		Properties props = new Properties();
		props.put(HOME_PROPERTY, homeDir.getAbsolutePath());
		props.put("dir.server.conf", new File(homeDir, "conf").getAbsolutePath());
		// 系统属性优先，其次是主目录的默认值
		ctx.getEnvironment().getPropertySources().addLast(new PropertiesPropertySource("bpm_home_properties", props));
		ctx.refresh();
		this.rootContext = ctx;
	}

	public static BpmHomeContext getInstance() {
		if (instance == null) {
			throw new IllegalStateException("BpmHomeContext is not initialized!");
		}
		return instance;
	}

	public ApplicationContext getRootContext() {
		return rootContext;
	}

	public static File getHomeDir() {
		return getInstance().homeDir;
	}

	/**
	 * 关闭根上下文并清除实例
	 */
	public static synchronized void closeAndCleanContext() {
		if (instance != null) {
			if (instance.rootContext != null) {
				instance.rootContext.close();
			}
			instance = null;
		}
	}
}
