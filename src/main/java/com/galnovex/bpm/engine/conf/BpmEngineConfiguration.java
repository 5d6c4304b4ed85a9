/*
 * Builds the project's Activiti engine on top of the Spring configuration. The constructor swaps
 * in the project's service implementations and parse factory. During the engine build, Activiti
 * calls the overridden hooks, which add the tenant interceptor, the approval task parse handler,
 * the project's MyBatis mappers and query interceptor, and a replacement DbSqlSessionFactory. The
 * project's identity, data and message services are created inside initSessionFactories, and the
 * project table scripts run after the engine is built. A static block registers the approval task
 * XML converter when the class loads.
 */
package com.galnovex.bpm.engine.conf;

import com.galnovex.bpm.core.entity.post.IPostService;
import com.galnovex.bpm.core.entity.post.PostServiceImpl;
import com.galnovex.bpm.core.impl.OrgServiceImpl;
import com.galnovex.bpm.core.impl.TenantServiceImpl;
import com.galnovex.bpm.core.impl.UserGroupServiceImpl;
import com.galnovex.bpm.core.impl.UserServiceImpl;
import com.galnovex.bpm.core.org.OrgService;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.usergroup.UserGroupService;
import com.galnovex.bpm.engine.db.BpmDbSqlSession;
import com.galnovex.bpm.engine.db.BpmQueryInterceptor;
import com.galnovex.bpm.engine.impl.TenantLimitInterceptor;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.parser.ApproveUserTaskParseHandler;
import com.galnovex.bpm.engine.service.BpmFormServiceImpl;
import com.galnovex.bpm.engine.service.BpmHistoryServiceImpl;
import com.galnovex.bpm.engine.service.BpmIdentityServiceImpl;
import com.galnovex.bpm.engine.service.BpmManagementServiceImpl;
import com.galnovex.bpm.engine.service.BpmRepositoryServiceImpl;
import com.galnovex.bpm.engine.service.BpmRuntimeServiceImpl;
import com.galnovex.bpm.engine.service.BpmTaskServiceImpl;
import com.galnovex.bpm.participant.ParticipantService;
import com.galnovex.bpm.participant.impl.ParticipantServiceImpl;
import com.galnovex.bpm.model.ApproveUserTaskXMLConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.cfg.ProcessEngineConfigurator;
import org.activiti.engine.impl.db.DbSqlSessionFactory;
import org.activiti.engine.impl.interceptor.CommandInterceptor;
import org.activiti.engine.impl.interceptor.Session;
import org.activiti.engine.parse.BpmnParseHandler;
import org.activiti.spring.SpringProcessEngineConfiguration;
import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * BPM流程引擎配置：在Activiti的Spring配置之上装配项目扩展的解析器、服务与数据库会话，
 * 并加载项目自己的MyBatis映射(com/galnovex/bpm/db/mapping)与表(com/galnovex/bpm/db/create/bpm.*)。
 */
public class BpmEngineConfiguration extends SpringProcessEngineConfiguration {

	/** 项目自己的MyBatis映射文件 */
	public static final String BPM_MAPPING_RESOURCES = "classpath*:com/galnovex/bpm/db/mapping/*.xml";

	/** 项目自己的建表脚本，%s为数据库类型 */
	public static final String BPM_CREATE_RESOURCES = "classpath*:com/galnovex/bpm/db/create/bpm.%s.create.*.sql";

	/**
	 * Setting these fields in the constructor makes Activiti's later initialization wire the
	 * project implementations instead of its defaults. The history and task services receive this
	 * configuration object.
	 */
	public BpmEngineConfiguration() {
		setBpmnParseFactory(new BpmnParseFactoryImpl());
		setHistoryService(new BpmHistoryServiceImpl(this));
		setManagementService(new BpmManagementServiceImpl());
		setIdentityService(new BpmIdentityServiceImpl());
		setFormService(new BpmFormServiceImpl());
		setRepositoryService(new BpmRepositoryServiceImpl());
		setRuntimeService(new BpmRuntimeServiceImpl());
		setTaskService(new BpmTaskServiceImpl(this));
	}

	@Override
	public ProcessEngine buildProcessEngine() {
		// Runs on every engine build, after super has finished building the engine.
		ProcessEngine processEngine = super.buildProcessEngine();
		createBpmTables();
		return processEngine;
	}

	/**
	 * 引擎表建好之后建项目自己的表（脚本可重复执行，按文件名的顺序）
	 */
	protected void createBpmTables() {
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.setSqlScriptEncoding("UTF-8");
		// getDatabaseType fills the %s. For example, a database type of mysql matches
		// bpm.mysql.create.*.sql on every classpath root.
		Resource[] scripts = getResources(String.format(BPM_CREATE_RESOURCES, getDatabaseType()));
		// Sorting by file name alone fixes the order across jars. It is plain String order, so a
		// name with 10 sorts before one with 2 unless the numbers are zero-padded.
		Arrays.sort(scripts, new Comparator<Resource>() {
			@Override
			public int compare(Resource a, Resource b) {
				return a.getFilename().compareTo(b.getFilename());
			}
		});
		populator.setScripts(scripts);
		// With no matching scripts, nothing runs. A failing statement throws, which stops
		// buildProcessEngine before it returns.
		DatabasePopulatorUtils.execute(populator, getDataSource());
	}

	@Override
	protected Configuration parseMybatisConfiguration(Configuration configuration, XMLConfigBuilder parser) {
		// super parses Activiti's own MyBatis configuration and mappers first, so the project
		// mappers can refer to SQL fragments already registered there.
		Configuration result = super.parseMybatisConfiguration(configuration, parser);
		// Bpm*QueryImpl的扩展条件(queryParams)加到引擎查询语句上
		result.addInterceptor(new BpmQueryInterceptor());
		// Each mapper file is parsed into the same Configuration, with the resource string as its
		// resource id. An unreadable file aborts startup, and a statement id already used fails in
		// MyBatis.
		for (Resource resource : getResources(BPM_MAPPING_RESOURCES)) {
			try (InputStream in = resource.getInputStream()) {
				new XMLMapperBuilder(in, result, resource.toString(), result.getSqlFragments()).parse();
			} catch (IOException e) {
				throw new ActivitiException("Error while loading " + resource, e);
			}
		}
		return result;
	}

	/**
	 * Uses a new resolver on each call, and wraps lookup errors in ActivitiException.
	 */
	private static Resource[] getResources(String pattern) {
		try {
			return new PathMatchingResourcePatternResolver().getResources(pattern);
		} catch (IOException e) {
			throw new ActivitiException("Error while looking up " + pattern, e);
		}
	}

	@Override
	protected void initSessionFactories() {
		// super creates Activiti's DbSqlSessionFactory, which is read next.
		super.initSessionFactories();
		// 引擎的数据库会话换成BpmDbSqlSession（建表脚本及查询从它取得），设置同Activiti创建的工厂
		DbSqlSessionFactory engineFactory = dbSqlSessionFactory;
		// An anonymous subclass whose sessions are BpmDbSqlSession objects bound to this factory,
		// so they read the settings copied below.
		DbSqlSessionFactory bpmFactory = new DbSqlSessionFactory() {
			@Override
			public Session openSession() {
				return new BpmDbSqlSession(this);
			}
		};
		// Any setting not copied here would keep DbSqlSessionFactory's default in the replacement.
		bpmFactory.setDatabaseType(engineFactory.getDatabaseType());
		bpmFactory.setIdGenerator(engineFactory.getIdGenerator());
		bpmFactory.setSqlSessionFactory(engineFactory.getSqlSessionFactory());
		bpmFactory.setDbIdentityUsed(engineFactory.isDbIdentityUsed());
		bpmFactory.setDbHistoryUsed(engineFactory.isDbHistoryUsed());
		bpmFactory.setDatabaseTablePrefix(engineFactory.getDatabaseTablePrefix());
		bpmFactory.setTablePrefixIsSchema(engineFactory.isTablePrefixIsSchema());
		bpmFactory.setDatabaseCatalog(engineFactory.getDatabaseCatalog());
		bpmFactory.setDatabaseSchema(engineFactory.getDatabaseSchema());
		bpmFactory.setOptimizeDeleteOperationsEnabled(engineFactory.isOptimizeDeleteOperationsEnabled());
		// The field and the session factory map must both point to the new factory.
		// addSessionFactory stores it under the same session type, replacing the entry super
		// added.
		dbSqlSessionFactory = bpmFactory;
		addSessionFactory(bpmFactory);
		// Needs commandExecutor and sqlSessionFactory, which Activiti has built by the time
		// initSessionFactories runs.
		initBpmServices();
	}

	/**
	 * 项目自己的服务，建在引擎的命令执行器与SqlSessionFactory之上（在配置器的configure之前）
	 */
	protected void initBpmServices() {
		initIdentityServices();
		initDataServices();
		initMessageServices();
		// 流程仿真（VirtualExecuteProcessCmd）模式下的任务与历史查询、不写库
		for (org.activiti.engine.impl.interceptor.SessionFactory factory : com.galnovex.bpm.engine.db.VirtualExecuteMode.getSessionFactories()) {
			addSessionFactory(factory);
		}
	}

	static {
		// 审批任务（approveUserTask）的BPMN XML读写，引擎部署与控制台/REST的转换都用它
		BpmnXMLConverter.addConverter(new ApproveUserTaskXMLConverter());
	}

	/**
	 * 默认的命令拦截器之后加上租户限定（上下文的租户限定TenantLimit的命令与查询）
	 */
	@Override
	protected Collection<? extends CommandInterceptor> getDefaultCommandInterceptors() {
		// Copied into a new list before adding. TenantLimitInterceptor goes after Activiti's
		// defaults, so it runs inside the command context they open.
		List<CommandInterceptor> interceptors = new ArrayList<CommandInterceptor>(super.getDefaultCommandInterceptors());
		interceptors.add(new TenantLimitInterceptor());
		return interceptors;
	}

	@Override
	protected List<BpmnParseHandler> getDefaultBpmnParseHandlers() {
		// The approval handler is appended to the list super returns, so it is among the default
		// handlers for every parsed process.
		List<BpmnParseHandler> handlers = super.getDefaultBpmnParseHandlers();
		handlers.add(new ApproveUserTaskParseHandler());
		return handlers;
	}

	/** 列表查询（参照、参与者等用），键为QueryKey的名称；ListQueryUtil取其类的新实例 */
	protected Map<String, IListQuery> listQueries = new HashMap<String, IListQuery>();

	/** 总管理员的角色编码 */
	protected List<String> chiefAdminRoleCodes;

	/** 总管理员的应用编码及其视图编码 */
	protected Map<String, String[]> chiefAdminViewAndAppCodes;

	/** 一般管理员的视图编码 */
	protected String[] generalAdminViewCodes;

	/**
	 * Returns the live map, so callers register queries by putting entries into it.
	 */
	public Map<String, IListQuery> getListQueries() {
		return listQueries;
	}

	public void setChiefAdminRoleCodes(List<String> chiefAdminRoleCodes) {
		this.chiefAdminRoleCodes = chiefAdminRoleCodes;
	}

	public void setChiefAdminViewAndAppCodes(Map<String, String[]> chiefAdminViewAndAppCodes) {
		this.chiefAdminViewAndAppCodes = chiefAdminViewAndAppCodes;
	}

	public void setGeneralAdminViewCodes(String[] generalAdminViewCodes) {
		this.generalAdminViewCodes = generalAdminViewCodes;
	}

	/**
	 * 根上下文中的配置器（如@Component的BpmHaiGuanConfigurator）也装配到引擎上
	 */
	@Override
	protected void initConfigurators() {
		// Adds the ProcessEngineConfigurator beans from the Spring context, including
		// non-singletons but without eagerly initializing lazy beans. super then handles the
		// combined list.
		if (applicationContext != null) {
			for (ProcessEngineConfigurator configurator : applicationContext
					.getBeansOfType(ProcessEngineConfigurator.class, true, false).values()) {
				// contains compares with equals, so a configurator already set explicitly is not
				// added twice.
				if (configurators == null || !configurators.contains(configurator)) {
					addConfigurator(configurator);
				}
			}
		}
		super.initConfigurators();
	}

	/** 参与者服务：构造时即建好（配置器在beforeInit中设置其用户适配器） */
	protected ParticipantService participantService = new ParticipantServiceImpl();

	public ParticipantService getParticipantService() {
		return participantService;
	}

	/** 租户、组织、用户、用户组、岗位服务（initBpmServices中建在引擎的命令执行器与SqlSessionFactory之上） */
	protected TenantService tenantService;

	protected OrgService orgService;

	protected IUserService userService;

	protected UserGroupService userGroupService;

	protected IPostService postService;

	/**
	 * Every service gets the engine's command executor. All but the tenant service are also built
	 * on the MyBatis SqlSessionFactory.
	 */
	protected void initIdentityServices() {
		tenantService = new TenantServiceImpl(commandExecutor);
		OrgServiceImpl orgServiceImpl = new OrgServiceImpl(sqlSessionFactory);
		orgServiceImpl.setCommandExecutor(commandExecutor);
		orgService = orgServiceImpl;
		UserServiceImpl userServiceImpl = new UserServiceImpl(sqlSessionFactory);
		userServiceImpl.setCommandExecutor(commandExecutor);
		userService = userServiceImpl;
		UserGroupServiceImpl userGroupServiceImpl = new UserGroupServiceImpl(sqlSessionFactory);
		userGroupServiceImpl.setCommandExecutor(commandExecutor);
		userGroupService = userGroupServiceImpl;
		PostServiceImpl postServiceImpl = new PostServiceImpl(sqlSessionFactory);
		postServiceImpl.setCommandExecutor(commandExecutor);
		postService = postServiceImpl;
	}

	public TenantService getTenantService() {
		return tenantService;
	}

	public OrgService getOrgService() {
		return orgService;
	}

	public IUserService getUserService() {
		return userService;
	}

	public UserGroupService getUserGroupService() {
		return userGroupService;
	}

	public IPostService getPostService() {
		return postService;
	}

	/** 目录、代理、表单、流程访问权限、文档、自由流、注册确认、设计器用户扩展服务（initBpmServices中建） */
	protected com.galnovex.bpm.core.impl.CategoryServiceImpl categoryService;

	protected com.galnovex.bpm.core.agent.AgentService agentService;

	protected com.galnovex.bpm.core.form.IBpmFormService bpmFormService;

	protected com.galnovex.bpm.core.freeflow.FreeFlowInstanceService freeFlowInstanceService;

	protected com.galnovex.bpm.core.processaccess.IBpmProcessAccessService processAccessService;

	protected com.galnovex.bpm.core.doc.DocService docService;

	protected com.galnovex.bpm.core.register.RegisterService registerService;

	protected com.galnovex.bpm.core.designer.userextends.IUserExtendsService userExtendsService;

	/**
	 * Uses the same wiring as the identity services: each service is built on getSqlSessionFactory
	 * and given getCommandExecutor.
	 */
	protected void initDataServices() {
		org.apache.ibatis.session.SqlSessionFactory factory = getSqlSessionFactory();
		categoryService = new com.galnovex.bpm.core.impl.CategoryServiceImpl(factory);
		categoryService.setCommandExecutor(getCommandExecutor());
		com.galnovex.bpm.core.impl.AgentServiceImpl agents = new com.galnovex.bpm.core.impl.AgentServiceImpl(factory);
		agents.setCommandExecutor(getCommandExecutor());
		agentService = agents;
		com.galnovex.bpm.core.impl.BpmFormServiceImpl forms = new com.galnovex.bpm.core.impl.BpmFormServiceImpl(factory);
		forms.setCommandExecutor(getCommandExecutor());
		bpmFormService = forms;
		freeFlowInstanceService = new com.galnovex.bpm.core.impl.FreeFlowInstanceServiceImpl(factory);
		freeFlowInstanceService.setCommandExecutor(getCommandExecutor());
		com.galnovex.bpm.core.impl.ProcessAccessServiceImpl accesses = new com.galnovex.bpm.core.impl.ProcessAccessServiceImpl(factory);
		accesses.setCommandExecutor(getCommandExecutor());
		processAccessService = accesses;
		com.galnovex.bpm.core.impl.DocServiceImpl docs = new com.galnovex.bpm.core.impl.DocServiceImpl(factory);
		docs.setCommandExecutor(getCommandExecutor());
		docService = docs;
		com.galnovex.bpm.core.impl.RegisterServiceImpl registers = new com.galnovex.bpm.core.impl.RegisterServiceImpl(factory);
		registers.setCommandExecutor(getCommandExecutor());
		registerService = registers;
		com.galnovex.bpm.core.designer.userextends.UserExtendsServiceImpl extensions = new com.galnovex.bpm.core.designer.userextends.UserExtendsServiceImpl(factory);
		extensions.setCommandExecutor(getCommandExecutor());
		userExtendsService = extensions;
	}

	public com.galnovex.bpm.core.category.CategoryService getCategoryService() {
		return categoryService;
	}

	/**
	 * 换用扩展的目录服务（如海关插件的配置器）
	 */
	public void setCategoryService(com.galnovex.bpm.core.impl.CategoryServiceImpl categoryService) {
		this.categoryService = categoryService;
	}

	public com.galnovex.bpm.core.agent.AgentService getAgentService() {
		return agentService;
	}

	public com.galnovex.bpm.core.form.IBpmFormService getBpmFormService() {
		return bpmFormService;
	}

	public com.galnovex.bpm.core.freeflow.FreeFlowInstanceService getFreeFlowInstanceService() {
		return freeFlowInstanceService;
	}

	public com.galnovex.bpm.core.processaccess.IBpmProcessAccessService getProcessAccessService() {
		return processAccessService;
	}

	public com.galnovex.bpm.core.doc.DocService getDocService() {
		return docService;
	}

	public com.galnovex.bpm.core.register.RegisterService getRegisterService() {
		return registerService;
	}

	public com.galnovex.bpm.core.designer.userextends.IUserExtendsService getUserExtendsService() {
		return userExtendsService;
	}

	/** 任务消息的MQ发送器：BPM配置目录(dir.server.conf)中的mq.properties，没有时为defaults/mq.properties（不发送） */
	protected com.galnovex.bpm.message.defaultImpl.MQSender mqSender;

	/**
	 * 建MQ发送器（未设置时），并在任务创建时按消息发送配置发出任务的消息
	 */
	protected void initMessageServices() {
		// A sender set beforehand through setMqSender is kept. Otherwise the configuration
		// directory comes from the dir.server.conf property, and is null without an application
		// context.
		if (mqSender == null) {
			String confDir = applicationContext != null ? applicationContext.getEnvironment().getProperty("dir.server.conf") : null;
			mqSender = new com.galnovex.bpm.message.defaultImpl.MQSender(com.galnovex.bpm.message.defaultImpl.MQProperties.getProperties(confDir));
		}
		// Creates the dispatcher if there is none yet, so the listener can be registered now. The
		// listener receives only TASK_CREATED events.
		if (eventDispatcher == null) {
			eventDispatcher = new org.activiti.engine.delegate.event.impl.ActivitiEventDispatcherImpl();
		}
		eventDispatcher.addEventListener(new com.galnovex.bpm.message.TaskMessageListener(),
				org.activiti.engine.delegate.event.ActivitiEventType.TASK_CREATED);
	}

	public com.galnovex.bpm.message.defaultImpl.MQSender getMqSender() {
		return mqSender;
	}

	/**
	 * Must be called before engine initialization to replace the sender that initMessageServices
	 * would otherwise build.
	 */
	public void setMqSender(com.galnovex.bpm.message.defaultImpl.MQSender mqSender) {
		this.mqSender = mqSender;
	}

}
