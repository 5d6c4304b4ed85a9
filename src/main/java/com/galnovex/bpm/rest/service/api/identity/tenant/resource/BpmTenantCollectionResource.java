/*
 * REST controller for /identity/ext/tenants: GET lists tenants from query parameters and POST
 * creates one. Creation checks code and name, rejects a code that already exists, and resolves the
 * parent from an explicit parent id, else a looked-up parentCode, else the caller's authenticated
 * tenant. After a successful save, and unless `createOther` is false, it seeds the new tenant with
 * a default user group, a category, a leave process deployed from a classpath BPMN file, an editor
 * model, form template data and a form table. Seeding errors are logged, not returned, and the
 * response status is 201.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant.resource;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.BPMConstants;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.core.impl.BpmFormTable;
import com.galnovex.bpm.core.impl.BpmFormTableField;
import com.galnovex.bpm.core.impl.TenantQueryParam;
import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.editor.language.json.converter.BpmnJsonConverter;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantQueryRequest;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantResponse;
import com.galnovex.bpm.rest.utils.StringUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentBuilder;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.rest.common.api.DataResponse;
import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmTenantCollectionResource extends BpmBaseTenantResource {
	/**
	 * These keys are read from form-field JSON in `createFormTable`.
	 */
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String CODE = "code";
	public static final String REQUIRED = "required";
	
	//租户模板
	public static final String DEFAULT_RESOURCE = "com/galnovex/bpm/processdefination/wxttest.bpmn20.xml";
	/**
	 * Lists tenants, with query parameters mapped onto a query request.
	 */
	@RequestMapping(value = "/identity/ext/tenants", method = RequestMethod.GET, produces = "application/json")
	public DataResponse getTenants(@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
		// The request stays null only when Spring supplies no parameter map; the paginator then
		// builds a default request.
		BpmTenantQueryRequest request = null;
		if (requestParams != null) {
			try {
				// Any failure while converting the parameters is reported as an illegal argument,
				// with the cause only logged.
				JSONObject json = (JSONObject) toJSON(requestParams);
				request = toJavaObject(json, BpmTenantQueryRequest.class);
			} catch (Exception e) {
				logger.error("Request params is error!", e);
				throw new ActivitiIllegalArgumentException("Request params is error!");
			}
		}
		return getTenantsFromQueryRequest(request,
				httpRequest.getRequestURL().toString().replace("/identity/ext/tenants", ""));
	}
	
	/**
	 * Blank code or name is rejected first. Then any existing tenant with the same code, as
	 * counted by the tenant service, blocks creation.
	 */
	protected void checkTenant(Tenant tenant) {
		
		if (StringUtils.isBlank(tenant.getCode())) {
			throw new ActivitiException("租户CODE不能为空！");
		}
		if (StringUtils.isBlank(tenant.getName())) {
			throw new ActivitiException("租户名称不能为空！");
		}
		TenantService tenantService = BpmServiceUtils.getBpmEngineConfiguration().getTenantService();
		TenantQueryParam tenantQueryParam=new TenantQueryParam();
		tenantQueryParam.setCode(tenant.getCode());
		long count=tenantService.count(tenantQueryParam);
		if(count!=0){
			throw new ActivitiException("租户CODE已存在！");
		}
	}
	
	@RequestMapping(value = "/identity/ext/tenants", method = RequestMethod.POST, produces = "application/json")
	public BpmTenantResponse createTenant(@RequestBody JSONObject bpmRestRequest, HttpServletRequest request, HttpServletResponse response) {
		Tenant tenant = null;
		int saveTenant = 0;
		try {
			// The body is mapped onto a plain entity, so `parentCode` and `createOther` are read
			// separately from the raw JSON.
			tenant = (Tenant) toJavaObject(bpmRestRequest, TenantEntity.class);
			this.checkTenant(tenant);
			TenantService tenantService = BpmServiceUtils.getBpmEngineConfiguration().getTenantService();
			if(StringUtils.isBlank(tenant.getParent())){//如果没有设置父对象id，那么这个租户就会在当前租户下。否则就在对应的父租户下。
				String parentCode=this.getStringValue(bpmRestRequest, "parentCode");
				if(parentCode!=null){
					//从当前租户查询父租户code
					TenantQueryParam parentTenantQueryParam=new TenantQueryParam();
					parentTenantQueryParam.setCode(parentCode);
					// When several tenants share the parent code, the first returned one becomes
					// the parent.
					List<? extends Tenant> parent = tenantService.query(parentTenantQueryParam);
					int size = parent != null ? parent.size() : 0;
					if (size == 0) {
						throw new ActivitiException("ParentCode("+parentCode+")在当前租户下不存在,请设置正确的parentCode.");
					}
					tenant.setParent(parent.get(0).getId());
				}else{
					// With neither parent nor parentCode, the caller's authenticated tenant
					// becomes the parent.
					tenant.setParent(BpmAuthentication.getAuthenticatedTenantId());
				}
			}
			// A non-zero result from save is treated as success and gates the seeding step below.
			saveTenant = tenantService.save(tenant);
		}  catch (Exception e) {
			logger.error("保存租户时出错了", e);
			throw new ActivitiException("保存租户时出错了", e);
		}

		Boolean createUserGroup = this.getBooleanValue(bpmRestRequest, "createOther");
		// An absent `createOther` means true; only an explicit false skips seeding.
		createUserGroup = (createUserGroup == null ? true : createUserGroup.booleanValue());

		if (saveTenant != 0 && createUserGroup) {
			try {
				// A seeding error is logged only. The tenant stays saved even if just part of the
				// default data was created.
				this.createDefaultProcess(tenant);
			} catch (Exception e) {
				logger.error("When create tenant, createDefautltProcess error", e);
			}
		}

		// 201 is set only when the tenant was saved, whatever the outcome of seeding.
		response.setStatus(HttpStatus.CREATED.value());
		return ((BpmRestResponseFactory)restResponseFactory).createTenantResponse(tenant,request.getRequestURL().toString().replace("/identity/ext/tenants", ""));
	}

	/**
	 * 创建租户时，自动创建默认用户组、默认分类和默认流程
	 * @param tenant 租户
	 */
	protected void createDefaultProcess(Tenant tenant){
//		手动将上下文的租户id设置成空
		BpmAuthentication.setAuthenticatedTenantId(null);
		UserGroupEntity userGroup = new UserGroupEntity();
		userGroup.setEnable(true);
		// The group code is the tenant name plus "_DUG", e.g. tenant "Acme" gives "Acme_DUG".
		// `checkTenant` has already made sure the name is not blank.
		userGroup.setCode(tenant.getName()+"_DUG");
		userGroup.setName(tenant.getName());
		userGroup.setTenantId(tenant.getId());
		BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().save(userGroup);//创建默认用户组

		//创建默认模板时，默认分类
		CategoryEntity category = new CategoryEntity();
		category.setCode("defaultCategory");
		category.setName("演示与示例");
		category.setTenantId(tenant.getId());
		category.setEnable(true);
		BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().save(category);
		// The category id is read after saving, so it holds whatever id the category service
		// assigned during save.
		String categoryId = category.getId();

		//1. 创建模板时，部署流程到activiti的数据库
		DeploymentBuilder deploymentBuilder = BpmServiceUtils.getBpmEngineConfiguration().getRepositoryService().createDeployment().name("请假流程（演示与示例）").category(categoryId).tenantId(tenant.getId());
		// -- 2. 增加流程图的资源
		deploymentBuilder= deploymentBuilder.addClasspathResource(DEFAULT_RESOURCE);
		//--3. 发布流程
		Deployment deployment=deploymentBuilder.deploy();

		//2. 创建流程模型
		RepositoryService repositoryService = BpmServiceUtils.getBpmEngineConfiguration().getRepositoryService();
		String originalTenantId = BpmAuthentication.getAuthenticatedTenantId();
		// The query is limited to the new deployment and tenant. Activiti's singleResult returns
		// null when nothing matches, which skips all model and form creation below.
		ProcessDefinition processDef = repositoryService.createProcessDefinitionQuery()
				.deploymentId(deployment.getId()).processDefinitionTenantId(tenant.getId()).singleResult();
		// Restores the authenticated tenant id that was captured just before the query.
		BpmAuthentication.setAuthenticatedTenantId(originalTenantId);
		if(processDef != null){
			BpmnModel bpmnModel = repositoryService.getBpmnModel(processDef.getId());
			ModelEntity entity = (ModelEntity) repositoryService.newModel();
			entity.setCategory(categoryId);
			entity.setTenantId(tenant.getId());
			entity.setCreateTime(new Date());
			entity.setName(processDef.getName());
			ObjectMapper objectMapper = new ObjectMapper();
			ObjectNode modelObjectNode = objectMapper.createObjectNode();
			// The model's meta info becomes {"revision":1}.
			modelObjectNode.put("revision", 1);
			entity.setMetaInfo(modelObjectNode.toString());
			entity.setDeploymentId(deployment.getId());
			repositoryService.saveModel(entity);

			//3. 添加model源文件
			BpmnJsonConverter bpmnJsonConverter = new BpmnJsonConverter();
			// The editor source is the BPMN model converted to JSON, stored as UTF-8 bytes under
			// the saved model's id.
			ObjectNode modeljson = bpmnJsonConverter.convertToJson(bpmnModel);
			try {
				BpmServiceUtils.getRepositoryService().addModelEditorSource(entity.getId(), modeljson.toString().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				new ActivitiException(e.getMessage());
			}
			//2.2 创建模板记录
			try {
				// Errors from creating template data are logged and do not stop table creation.
				createFormTemplateData(tenant.getId(), entity.getId(), processDef.getId(), processDef.getKey());
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error(e);
			}
			//2.3 创建模板对应的表
			IBpmFormService service = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService();
			BpmFormQueryParam param = new BpmFormQueryParam();
			// Forms are looked up for the new tenant and model, including fields, sub-forms and
			// data flagged as deleted.
			param.organizationKey(tenant.getId()).modelId(entity.getId());
			param.includeFields(true);
			param.includeSubForms(true);
			param.includeFalseDeletedData(true);
			BpmForm[] forms = service.queryFormsByParam(param);
			int len = forms != null ? forms.length : 0;
			if(len > 0){
				BpmForm form = forms[0];
				// Only the first form is used. `createFormTable` returns null when that form has
				// no fields.
				BpmFormTable mainTable = createFormTable(form, processDef, entity.getId());
				try {
                    // A failure to create the table is logged and the method still completes
                    // normally.
                    service.createFormTable(mainTable);
                } catch (Exception e){
                    logger.error(e);
                }
			}
		}

	}

	/*
	 * 创建模板时，默认请假流程的模板
	 */
	protected void createFormTemplateData(String tenantId, String modelId, String processId, String processKey){
		Map<String, Object> map = new HashMap<>(16, 1.0f);
		map.put("id", getUUID());
		map.put("organizationKey", tenantId);
		map.put("modelId", modelId);
		map.put("processId", processId);
		map.put("processKey", processKey);
		map.put("tableName", "BPM_" + modelId);
		map.put("createTime", Calendar.getInstance().getTime());
		map.put("description", "请假单");
		map.put("ff1", getUUID());
		map.put("ff2", getUUID());
		map.put("ff3", getUUID());
		map.put("ff4", getUUID());
		map.put("ff5", getUUID());
		map.put("ff6", getUUID());
		map.put("ffv1", getUUID());
		map.put("ffv2", getUUID());
		map.put("ffv3", getUUID());
		map.put("ffv4", getUUID());
		map.put("ffv5", getUUID());
		map.put("ffv6", getUUID());
		// Only the ids are passed: the default tenant and model constants, plus the new tenant,
		// model, process id and process key.
		BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().createFormTemplateData(BPMConstants.DEFAULTTENANT, BPMConstants.DEFAULTMODELID, tenantId, modelId, processId, processKey);
	}

	/**
	 * Returns a random UUID without dashes, i.e. 32 hex characters.
	 */
	protected String getUUID(){
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Returns null when the form has no fields. Otherwise the table is named "BPM_" followed by
	 * the current epoch milliseconds.
	 */
	protected BpmFormTable createFormTable(BpmForm form, ProcessDefinition pd, String modelId){
		BpmFormTable table = null;
		List<BpmFormField> fields = form.getFields();
		int size = fields != null ? fields.size() : 0;
		if(size > 0){
			table = new BpmFormTable();
			table.setTableName("BPM_" + Calendar.getInstance().getTimeInMillis());
			JSONObject f_json = null;
			JSONObject v_json = null;
            List<BpmFormTableField> tfs = new ArrayList<>(size + 2);
			for(int i=0; i<size; i++){
				BpmFormField field = fields.get(i);
				// Null fields and fields whose status equals the ordinal of Delete are skipped.
				if((field != null) && (field.getStatus() != BpmFormField.Status.Delete.ordinal())){
					f_json = JSONObject.parseObject(field.getFieldContent());
					v_json = JSONObject.parseObject(field.getVariableContent());
					BpmFormTableField tf = new BpmFormTableField();
                    //获取、设置字段名称
                    if(f_json.containsKey(CODE)){
                        tf.setFieldName(f_json.getString(CODE));
                    }
					//获取、设置字段类型
                    if(v_json.containsKey(TYPE)){
                        if(v_json.get(TYPE) instanceof JSONObject) {
                            if (v_json.getJSONObject(TYPE).containsKey(NAME)) {
                                tf.setFieldType(v_json.getJSONObject(TYPE).getString(NAME));
                            }
                        }
                    }
                    //非空
                    if(f_json.containsKey(REQUIRED)){
                        tf.setNotNull(f_json.getBoolean(REQUIRED));
                    }

					// A field without both a name and a type is dropped. Each kept field is
					// stamped with the table's name.
					if(!StringUtils.isBlank(tf.getFieldName()) && !StringUtils.isBlank(tf.getFieldType())){
						tf.setTableName(table.getTableName());
						tfs.add(tf);
					}
				}
			}
			// The field list can be empty when every field was filtered out; the table is still
			// returned.
			table.setFields(tfs);
		}
		return table;
	}
}
