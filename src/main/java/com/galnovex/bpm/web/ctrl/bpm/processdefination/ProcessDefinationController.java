/*
 * Serves the HTTP endpoints of a process-model management screen, built on the Activiti repository
 * service and a category service that groups models into directories. The list and category
 * endpoints filter by the logged-in user's tenant. For users who are not super admins they also
 * filter by the categories granted to that user or to their roles. Create, update, copy and delete
 * work on ModelEntity records: name, revision and description are kept as JSON meta info, and the
 * diagram is kept as editor-source JSON. Import parses uploaded BPMN XML files, or each entry of
 * an uploaded archive, into new models. Export and deploy turn the stored editor JSON back into
 * BPMN XML; deploy also passes it through the deployment builder after checking that each process
 * key is not already deployed under another category.
 */
package com.galnovex.bpm.web.ctrl.bpm.processdefination;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.category.Category;
import com.galnovex.bpm.core.category.CategoryService;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.impl.CategoryQueryParam;
import com.galnovex.bpm.editor.language.json.converter.BpmnJsonConverter;
import com.galnovex.bpm.engine.impl.BpmModelQueryImpl;
import com.galnovex.bpm.model.ApproveUserTask;
import com.galnovex.bpm.server.BpmHomeContext;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.EndEvent;
import org.activiti.bpmn.model.GraphicInfo;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.bpmn.model.StartEvent;
import org.activiti.engine.ActivitiOptimisticLockingException;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.impl.util.IoUtil;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentQuery;
import org.activiti.engine.repository.ModelQuery;
import org.activiti.engine.repository.ProcessDefinition;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.tools.zip.ZipOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

import uap.web.ecmgr.service.account.ShiroDbRealm;

/**
 * Spring MVC controller mounted under /bpmmanage/processdefination. Most handlers return a JSON
 * string built with json-lib. Failures are reported inside that JSON under an "error" or "content"
 * key, not through HTTP status codes, so callers must inspect the body.
 */
@Controller
@RequestMapping(value="/bpmmanage/processdefination")
public class ProcessDefinationController extends UBPMBaseCtrl {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Both services are fetched once, when the controller is constructed, so the engine
	 * configuration must already be initialised by then. Several methods below look the same
	 * services up again through BpmServiceUtils instead of using these fields.
	 */
	private CategoryService cateService = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
	private RepositoryService repositoryService = BpmServiceUtils.getRepositoryService();
	/**
	 * Used only as the first prefix of the archive path in download. That path is replaced right
	 * afterwards by one under the engine home directory.
	 */
	public static final String BASE_DIR = "c:\\"; // 服务器上的文件目录
	public static final String UPLOAD = "upload"; // 文件夹名称
	/**
	 * Name of the subdirectory of BpmHomeContext's home directory where download writes its
	 * temporary archive before streaming it.
	 */
	public static final String DOWNLOAD = "download"; // 文件夹名称
	/**
	 * Keys written into each model's meta-info JSON by create, update, copy and createModel, next
	 * to a "description" or "category" key.
	 */
	final String MODEL_NAME = "name";

	final String MODEL_REVISION = "revision"; // 版本

	
	   
	       
    /**
	 * 流程部署资源的list页
	 * @return
	 */
    @RequestMapping(value = "searchProcess", method = RequestMethod.GET)
	@ResponseBody
	public String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
			ServletRequest request) throws UnsupportedEncodingException {
	
	    // Builds one page of models for the list view. content carries the rows as a JSON-array
	    // string, beside the paging totals and an error text that stays empty unless building a
	    // row throws.
	    String loginUser=getLoginUsername(request);
		String errorMsg = "";
		// Cast to the engine's own query class so that the categoryIds and tenantId filters used
		// further down can be called on it.
		BpmModelQueryImpl query = (BpmModelQueryImpl) repositoryService.createModelQuery();
		ShiroDbRealm.ShiroUser cuser =getLoginUser(request);
		// With no logged-in user the handler returns null instead of an error object.
		if(cuser==null){
			return null;
		}
		String no_super = "";
		List<CategoryEntity> list = null;
		// Super admins leave list null and get no category restriction. Other users get the
		// categories authorised for their user id and role ids, and no_super marks this branch for
		// the filter applied below.
		if(cuser.isSuperAdmin()){
		}else{
			CategoryLinkQueryParam cateLinkQueryParam = new CategoryLinkQueryParam();
			cateLinkQueryParam.setUserId(cuser.userValue);
			cateLinkQueryParam.setRoleIds(cuser.rolePks);
			list = this.cateService.findAuthorizedCategoriesByUserId(cateLinkQueryParam);
            no_super = "no_super";
		}
		//firts judge if category is null or default_category or other
		String categoryid = request.getParameter("categoryid");
		// The id default_category is mapped to the literal category "~". Any other non-empty id
		// filters by exact category, and a missing or empty id leaves the category unfiltered.
		if (!StringUtils.isEmpty(categoryid)) {
			if ("default_category".equals(categoryid)) {
				query.modelCategory("~");
			} else {
				query.modelCategory(categoryid);
			}
		}
		//next judge processname
		String processname = java.net.URLDecoder.decode(request.getParameter("processname"), "UTF-8");
		if (!StringUtils.isEmpty(processname)) {
			// Wraps the decoded name in % wildcards for a contains match: "leave" becomes
			// "%leave%". An empty processname adds no name filter, but the parameter itself must
			// be present, since decoding a null value throws NullPointerException.
			query.modelNameLike(new StringBuilder("%").append(processname).append("%").toString());
		}
		//超管无需权限限制（上面list的条件），只需租户隔离
		if (no_super.equals("no_super")) {
			// Collects the authorised category ids as strings into a set; a duplicate id is stored
			// once.
			Set<String> categoryIds = new HashSet<String>();
			if(list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					categoryIds.add(list.get(i).getId().toString());
				}
				query.categoryIds(categoryIds);
			}else{
				// A non-admin with no authorised category gets emptyPage(10) at once, and the
				// model query is never run.
				return emptyPage(10);
			}
		}
		// set tenantId关键字段
		query.tenantId(cuser.getTenantId());
		query.orderByCreateTime().desc();
		
		// The page.size request parameter is overwritten here, so every page holds at most ten
		// rows whatever the client asked for.
		pageSize = 10;
		// Each log line is assembled the same way in every handler: a fixed escaped label, the
		// time from currentTime, the login user, then a message for the action.
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u67e5\u8be2\u6a21\u578b\uff01")
				.toString());
		// The offset is (pageNumber - 1) * pageSize, so page 3 starts at row 20 and returns rows
		// 20 to 29.
		List<org.activiti.engine.repository.Model> processList = query.listPage(
				(pageNumber - 1) * pageSize,
				pageSize);
		// count() runs with the same filters as the page query, so totalSize covers every page,
		// not only this one.
		long totalSize = query.count();
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u67e5\u8be2\u6a21\u578b\uff01\u67e5\u8be2\u51fa\u7684\u6a21\u578b\u603b\u6570\u76ee\u4e3a\uff1a")
				.append(totalSize)
				.toString());
		
		// Ceiling division. With 23 models and pageSize 10, integer division gives 2, and the
		// remainder of 3 adds one more page, so totalPages is 3. With 20 models there is no
		// remainder and totalPages stays 2.
		int totalPages = (int) (totalSize / pageSize);
		if (totalSize % pageSize != 0)	totalPages +=1;
		
		int size = processList==null ? 0 : processList.size();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < size; i++) {
				JSONObject obj = new JSONObject();
				// Each row is cast to ModelEntity to reach getRevision, which the JSON sends back
				// so that update can compare it later.
				ModelEntity de = (ModelEntity) processList.get(i);
				
                //查询出目录，随后用目录的名称填入列表相应单元格
				CategoryService cateService =  BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
				// The category is looked up once per row. A model whose category id has no entry,
				// such as one filed under "~", gets an empty categoryName instead of failing.
				CategoryEntity category = (CategoryEntity)cateService.getCategoryById(de.getCategory());
				if (category==null) {
					obj.put("categoryName", "");
				}else {
					 obj.put("categoryName", category.getName());
				}
	
				obj.put("id", de.getId());
				obj.put("name", de.getName());
				obj.put("category", de.getCategory());
				obj.put("version", de.getVersion());
				obj.put("revision", de.getRevision());
				obj.put( "deploymentId",de.getDeploymentId());
				// toLocaleString formats the dates with the server's default locale and time zone,
				// not the client's.
				obj.put("createTime", de.getCreateTime().toLocaleString());
				obj.put("lastUpdateTime", de.getLastUpdateTime().toLocaleString());
	
				array.add(obj);
			}
		} catch (Exception  e) {
			// An exception while building rows ends the loop. The rows built so far are still
			// returned, with the message placed under error.
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u67e5\u8be2\u6a21\u578b\u62a5\u9519\uff1a")
					.append(e.getMessage())
					.toString(),e);
			errorMsg = new StringBuilder("\u67e5\u8be2\u90e8\u7f72\u8d44\u6e90\u62a5\u9519:")
					   .append(e.getMessage())
					   .toString();
		}
		// numberOfElements reports pageSize, not the number of rows on this page, and first is
		// always false.
		JSONObject obj = new JSONObject();
		obj.put("content", array.toString());
		obj.put("totalPages", totalPages);
		obj.put("size", pageSize);
		obj.put("numberOfElements", pageSize);
		obj.put("totalCount",totalSize);
		obj.put("first", false);
		obj.put("error", errorMsg);
		return obj.toString();
	}
    
    	/**
	 * 流程分类的list页
	 * @return
	 */
	@RequestMapping(value="categorys",method = RequestMethod.GET)
	@ResponseBody
	public String categorys(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
			ServletRequest request){

		// Returns the categories the caller can see as tree nodes: id, pid holding the parent id,
		// and title. They are sent under content as a JSON-array string.
		String loginUser=getLoginUsername(request);
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u67e5\u8be2\u6d41\u7a0b\u5206\u7c7b\u76ee\u5f55!")
				.toString());
		 ShiroDbRealm.ShiroUser cuser =getLoginUser(request);
		if(cuser==null){
			return null;
		}
		List<CategoryEntity> categoryList =null;
		// Super admins see every category of their tenant, oldest first. Other users see only the
		// categories linked to their user id or role ids, with no separate tenant filter in this
		// branch.
		if(cuser.isSuperAdmin()){
			CategoryQueryParam categoryQueryParam =new CategoryQueryParam();
			categoryQueryParam.setTenantId(cuser.getTenantId());
			categoryQueryParam.orderByCreateTimeAsc();
			categoryList = this.cateService.getList(categoryQueryParam);
		}else{
			CategoryLinkQueryParam  cateLinkQueryParam = new CategoryLinkQueryParam();
			cateLinkQueryParam.setUserId(cuser.userValue);
			cateLinkQueryParam.setRoleIds(cuser.rolePks);
	        categoryList = this.cateService.findAuthorizedCategoriesByUserId(cateLinkQueryParam);
		}
		
		// A null list from either service call is treated as empty, so the reply then holds an
		// empty array.
		int size = categoryList==null ? 0 : categoryList.size();
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u67e5\u8be2\u6d41\u7a0b\u5206\u7c7b\u76ee\u5f55\u6761\u6570\u4e3a\uff1a")
				.append(size)
				.toString());
		JSONArray array = new JSONArray();
		for (int i = 0; i < size; i++) {
			CategoryEntity category = categoryList.get(i);
			JSONObject obj = new JSONObject();
			obj.put("id", category.getId());
			obj.put("pid", category.getParent());
			obj.put("title", category.getName());
			obj.put("org", category.getOrg());
			obj.put("application", category.getApplication());
			array.add(obj);
		}
		JSONObject obj = new JSONObject();
		obj.put("content", array.toString());
		return obj.toString();
	}
	
	/**
	 * 添加模型弹框弹出时查询归属目录id对应的组织code和业务组件code
	 * 
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value="findOrg/{id}",method = RequestMethod.POST)
	@ResponseBody
	public String findOrg(@PathVariable("id") String id,HttpServletRequest request) throws UnsupportedEncodingException{
		// Answers with the org code and application code of the category id, used to fill in the
		// add-model dialog. tenantId is added on every path except the early return for a missing
		// model.
		JSONObject obj = new JSONObject();
		
		//firts judge if modelId is existed
		if (request.getParameter("modelId")!=null) {
			// When a modelId parameter is sent, that model must still exist. Otherwise the reply
			// carries only an error key, and the category is never looked up.
			String modelId = java.net.URLDecoder.decode(request.getParameter("modelId"), "UTF-8");
			ModelEntity entity_model = (ModelEntity) BpmServiceUtils.getRepositoryService().getModel(modelId);
			if (entity_model==null) {
				obj.put("error", "\u6a21\u578b\u4e0d\u5b58\u5728\uff0c\u8bf7\u5237\u65b0\u754c\u9762\u91cd\u8bd5\uff01");
				return obj.toString();
			}
		}
	
		// query the category by id
		// fail when it is not in db
		// success when it is in db
		id = java.net.URLDecoder.decode(id, "UTF-8");
		// The id path segment is URL-decoded just before this lookup.
		CategoryEntity entity = (CategoryEntity)cateService.getCategoryById(id);
		// A missing category puts an error message in place of viewValue and appValue, but
		// tenantId is still returned.
		if(entity != null){
			obj.put("viewValue",entity.getOrg_code());
			obj.put("appValue",entity.getApplication_code());
		}else{
			obj.put("error", "\u76ee\u5f55\u4e0d\u5b58\u5728\uff0c\u8bf7\u5237\u65b0\u754c\u9762\u91cd\u8bd5\uff01");
		}
		obj.put("tenantId", getLoginUserTenant(request));
		return obj.toString();
	}
	
	/**
	 * 新增添加弹框list页
	 * 
	 * @param resq
	 * @return
	 */
	@RequestMapping(value="create",method = RequestMethod.GET)
	@ResponseBody
	public ModelEntity add(HttpServletRequest resq){

		// Returns an unsaved model preset with the requested category for the add dialog. Nothing
		// is stored until create is called.
		String loginUser=getLoginUsername(resq);
		String categoryId = resq.getParameter("categoryId");
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u65b0\u589e\u6a21\u578b\uff01\u6a21\u578b\u76ee\u5f55categoryId\u4e3a\uff1a")
				.append(categoryId)
				.toString());
		// newModel only builds the entity; it has no id until saveModel runs.
		ModelEntity entity = (ModelEntity) repositoryService.newModel();
		entity.setCategory(categoryId);
		return entity;
	}
	
	/**
	 * 新增添加弹框保存页
	 * 
	 * @param entity
	 * @param resq
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value="create",method = RequestMethod.POST)
	@ResponseBody
	public ModelEntity create(@RequestBody ModelEntity entity,HttpServletRequest resq) throws UnsupportedEncodingException{
	
		// Stores a new model and gives it a first editor diagram: a generated process holding a
		// start event, an approval task and an end event.
		String loginUser=getLoginUsername(resq);
		ShiroDbRealm.ShiroUser cuser =getLoginUser(resq);
		if(cuser==null){
			return null;
		}

		String tenantId = cuser.getTenantId();
		// description comes from the query string, not from the JSON body, and it must be present,
		// because decoding a null value throws.
		String description = java.net.URLDecoder.decode(resq.getParameter("description"), "UTF-8");
		entity.setCreateTime(new java.util.Date());
		ObjectMapper objectMapper = new ObjectMapper();
		ObjectNode modelObjectNode = objectMapper.createObjectNode();
		
		modelObjectNode.put(MODEL_NAME, entity.getName());
		// The revision in the meta info starts at 1 for a new model.
		modelObjectNode.put(MODEL_REVISION, 1);
		modelObjectNode.put("description", description);
		
		entity.setMetaInfo(modelObjectNode.toString());
		entity.setTenantId(tenantId);
		
		
		// Saving first assigns the model id, which addModelEditorSource needs below.
		repositoryService.saveModel(entity);
		
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u65b0\u589e\u6a21\u578b\u6210\u529f\uff01id\u4e3a\uff1a")
				.append(entity.getId())
				.toString());
		
		// Minimal editor JSON: a canvas with the BPMN 2.0 stencil-set namespace and nothing else,
		// so converting it yields a model with no process.
		ObjectNode editorNode = objectMapper.createObjectNode();
		editorNode.put("id", "canvas");
		editorNode.put("resourceId", "canvas");
		ObjectNode stencilSetNode = objectMapper.createObjectNode();
		stencilSetNode.put("namespace","http://b3mn.org/stencilset/bpmn2.0#");
		editorNode.put("stencilset", stencilSetNode);
		// convert
		BpmnModel bpmnModel = new BpmnJsonConverter().convertToBpmnModel(editorNode);
		// Because the empty canvas gives no process, one is added here with a random id and the
		// model's name, and createNewProcess then fills it.
		if (bpmnModel.getProcesses().size() == 0) {
			org.activiti.bpmn.model.Process process = new org.activiti.bpmn.model.Process();
			// 去掉随机数（double）末尾的".0"
			String processId = new StringBuilder("process").append(Math.ceil(Math.random() * 10000)).toString();
			// The id was built as "process" followed by Math.ceil(Math.random() * 10000), a double
			// such as 4172.0. Cutting the last two characters removes ".0", giving "process4172".
			// The number ranges from 0 to 10000.
			processId = processId.substring(0, processId.length() - 2);
			process.setId(processId);
			process.setName(entity.getName());
			
			// The target namespace is set to the category id, as deploy also does with the model's
			// category.
			bpmnModel.setTargetNamespace(entity.getCategory());
			bpmnModel.getProcesses().add(process);
			this.createNewProcess(bpmnModel, entity.getName());
	
		}
		
		BpmnJsonConverter bpmnJsonConverter = new BpmnJsonConverter();
		// Converts the filled model back into editor JSON, so the designer opens with the default
		// three-node diagram already drawn.
		ObjectNode modeljson = bpmnJsonConverter.convertToJson(bpmnModel);
		
		try {
			// The JSON is stored as UTF-8 bytes. An encoding exception is ignored, which would
			// leave the saved model without editor source.
			BpmServiceUtils.getRepositoryService().addModelEditorSource(entity.getId(), modeljson.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
	
		return entity;

	}

	/**
	 * Adds a straight flow, start event to approval task to end event, with diagram positions, to
	 * the first process of bpmnModel, and returns the same model. The caller must already have put
	 * a process in the model, since get(0) is read below.
	 */
	private BpmnModel createNewProcess(BpmnModel bpmnModel,String name){
        //init startEvent and add
		String startId = new StringBuilder("startEvent").append(Math.ceil(Math.random() * 10000)).toString();
		// Every element id is a prefix plus Math.ceil(random * 10000), with the trailing ".0" cut
		// off as in create; for example "startEvent" plus 57.0 becomes "startEvent57".
		startId = startId.substring(0, startId.length() - 2);
		StartEvent startEvent = new StartEvent();
		startEvent.setId(startId);
		// The events are 24x24 at y 164 and the task is 90x60 at y 146, so their vertical centres
		// meet: 164 + 12 = 176 = 146 + 30. The x values 210, 284 and 424 place the task between
		// the two events.
		GraphicInfo g1 = new GraphicInfo();
		g1.setX(210);
		g1.setY(164);
		g1.setWidth(24);
		g1.setHeight(24);
		bpmnModel.addGraphicInfo(startId, g1);
		
		//init approveUserTask and add in bpmnmodel
		ApproveUserTask userTask = new ApproveUserTask();
		String newApproveUserId = new StringBuilder("approveUserTask").append(Math.ceil(Math.random() * 10000)).toString();
		newApproveUserId = newApproveUserId.substring(0,newApproveUserId.length() - 2);
		userTask.setId(newApproveUserId);
		userTask.setName("\u5ba1\u6279\u4efb\u52a1");
		// The generated task is named with a fixed label and marked as rejectable.
		userTask.setRejectAble(true);
		
		GraphicInfo g3  = new GraphicInfo();
		g3.setX(284);
		g3.setY(146);
		g3.setWidth(90);
		g3.setHeight(60);
		bpmnModel.addGraphicInfo(newApproveUserId, g3);
		
		//init endevent and add
		String endId = new StringBuilder("endEvent").append(Math.ceil(Math.random() * 10000)).toString();
		endId = endId.substring(0, endId.length() - 2);
		EndEvent endEvent = new EndEvent();
		endEvent.setId(endId);
		GraphicInfo g2 = new GraphicInfo();
		g2.setX(424);
		g2.setY(164);
		g2.setWidth(24);
		g2.setHeight(24);
		bpmnModel.addGraphicInfo(endId, g2);
		
		
		//init SequenceFlow
		SequenceFlow sequenceFlow = new SequenceFlow();
		JSONObject  json = new JSONObject();
		json.put("type", "sequenceFlow");
		
		String sequenceFlowId = new StringBuilder("SequenceFlow").append(Math.ceil(Math.random() * 10000)).toString();
		sequenceFlowId = sequenceFlowId.substring(0, sequenceFlowId.length() - 2);
		sequenceFlow.setId(sequenceFlowId);
		// First flow: from the start event to the approval task.
		sequenceFlow.setSourceRef(startId);
		sequenceFlow.setTargetRef(newApproveUserId);	
		// Flows go into the first process, the one create has just added.
		org.activiti.bpmn.model.Process process = bpmnModel.getProcesses().get(0);
		process.addFlowElement(sequenceFlow);
		
		// Two waypoints for the edge. They are fixed values and are not derived from the element
		// positions set above.
		List<GraphicInfo> graphicInfoList = new ArrayList<GraphicInfo>();
		graphicInfoList.add(createGraphicInfo(12, 12));
		graphicInfoList.add(createGraphicInfo(45, 30));
		bpmnModel.addFlowGraphicInfoList(sequenceFlowId, graphicInfoList);
		

		//init SequenceFlow2
		json = new JSONObject();
		json.put("type", "sequenceFlow");
		
		sequenceFlowId = new StringBuilder("SequenceFlow").append(Math.ceil(Math.random() * 10000)).toString();
		sequenceFlowId = sequenceFlowId.substring(0, sequenceFlowId.length() - 2);
		SequenceFlow sequenceFlow2 = new SequenceFlow();
		sequenceFlow2.setId(sequenceFlowId);
		// Second flow: from the approval task to the end event, with its two waypoints in the
		// reverse order of the first flow.
		sequenceFlow2.setSourceRef(newApproveUserId);
		sequenceFlow2.setTargetRef(endId);
		process.addFlowElement(sequenceFlow2);
		
		graphicInfoList = new ArrayList<GraphicInfo>();
		graphicInfoList.add(createGraphicInfo(45, 30));
		graphicInfoList.add(createGraphicInfo(12, 12));
		bpmnModel.addFlowGraphicInfoList(sequenceFlowId, graphicInfoList);
		
		//设置出流和入流
		List<SequenceFlow> outgoingFlows = new ArrayList<SequenceFlow>();
		// The incoming and outgoing lists are set on every node, so each flow is linked from both
		// of its ends in the in-memory model as well as through its source and target refs.
		outgoingFlows.add(sequenceFlow);
		startEvent.setOutgoingFlows(outgoingFlows);
		
		List<SequenceFlow> incomingFlows = new ArrayList<SequenceFlow>();
		incomingFlows.add(sequenceFlow);
		userTask.setIncomingFlows(incomingFlows);
		
		outgoingFlows = new ArrayList<SequenceFlow>();
		outgoingFlows.add(sequenceFlow2);
		userTask.setOutgoingFlows(outgoingFlows);
		
		incomingFlows = new ArrayList<SequenceFlow>();
		incomingFlows.add(sequenceFlow2);
		endEvent.setIncomingFlows(incomingFlows);
        
        //加入到bpmnModel
		bpmnModel.getProcesses().get(0).addFlowElement(startEvent);
	    // All three nodes go into the same first process, after both flows were added.
	    bpmnModel.getProcesses().get(0).addFlowElement(userTask);
		bpmnModel.getProcesses().get(0).addFlowElement(endEvent);
		return bpmnModel;
	}
	/**
	 * Builds a waypoint holding only x and y; width and height keep the GraphicInfo defaults.
	 */
	private GraphicInfo createGraphicInfo(double x , double y){
		GraphicInfo g1 = new GraphicInfo();
		g1.setX(x);
		g1.setY(y);
		return g1;
	}
	
	/**
	 * 检查模型是否存在 check model if repeate when edit or save as
	 * 
	 * @param name
	 * @param request
	 * @return
	 */
	@RequestMapping(value="checkre/{id}",method = RequestMethod.POST)
	@ResponseBody
	public String checkRepeat(@PathVariable("id") String name,HttpServletRequest request) {
		
        // Reports whether a model name is already used in the caller's tenant: error is "" when
        // the name is free, "repeat" when it is taken, and "error" when anything throws.
        getLoginUsername(request);
        ShiroDbRealm.ShiroUser cuser =getLoginUser(request);
		if(cuser==null){
			return null;
		}
		String tenantId = cuser.getTenantId();
		String errorMsg = "";
		try {
			// flg is "copy" when the name is meant for a copy. A copy conflicts with any exact
			// match, even the model it is copied from.
			String flg = request.getParameter("flg");
			name = java.net.URLDecoder.decode(name, "UTF-8");
			ModelQuery modelListByName = BpmServiceUtils.getRepositoryService().createModelQuery().modelTenantId(tenantId).modelName(name);
			// An exact-name match is allowed only when it is the single result, it is the model
			// being edited (the id parameter), and flg is not copy. Renaming model A to its own
			// name passes; copying A under A's name gets "repeat". Each list() call runs the query
			// again.
			if (modelListByName.list().size() != 0) {
				if ((modelListByName.list().size() == 1)
						&& (modelListByName.list().get(0).getId()).equals(request.getParameter("id"))
						&& !(flg.equals("copy"))) {
					errorMsg = "";
				} else {
					errorMsg = "repeat";
				}
			}
		} catch (Exception e) {
			// A missing flg on the self-match path throws NullPointerException, which lands here
			// and is reported as "error".
			errorMsg = "error";
			
		}
		JSONObject obj = new JSONObject();
		obj.put("error", errorMsg);
		return obj.toString();
	}
	
	/**
	 * 去编辑页面
	 * 
	 * @param id
	 * @param resq
	 * @return
	 */
	@RequestMapping(value="update/{id}",method = RequestMethod.GET)
	@ResponseBody
	public Object update(@PathVariable("id") String id,HttpServletRequest resq){
		
		// Returns the model entity itself for the edit dialog, or a JSON error string when the id
		// no longer exists, so the response type depends on the case.
		String loginUser=getLoginUsername(resq);
		ModelEntity entity = (ModelEntity) BpmServiceUtils.getRepositoryService().createModelQuery().modelId(id).singleResult();

		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u7f16\u8f91\u6a21\u578b\uff01id\u4e3a\uff1a")
				.append(id)
				.toString());
		JSONObject obj = new JSONObject();
		if (entity == null) {	
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u7f16\u8f91\u6a21\u578b\uff01id\u4e3a\uff1a")
					.append(id)
					.append("!\u62a5\u9519\uff1a")
					.append("\u8be5\u6570\u636e\u5df2\u7ecf\u88ab\u4fee\u6539\uff01")
					.toString());
			obj.put("error", "\u8be5\u6570\u636e\u5df2\u7ecf\u88ab\u5220\u9664\uff0c\u8bf7\u5237\u65b0\u754c\u9762\u91cd\u8bd5\uff01");
			return obj.toString();
		}
		return entity;
	}
	/**
	 * 编辑页面面板数据保存
	 * 
	 * @param entity
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value="update",method = RequestMethod.POST)
	@ResponseBody
	public String update(@RequestBody ModelEntity entity,HttpServletRequest request) throws UnsupportedEncodingException{

		// Saves name and description edits behind an optimistic check. The stored model must match
		// both the id and the version the client sent, and its revision must equal the client's.
		String loginUser=getLoginUsername(request);
		String error_Msg = "";	
		JSONObject obj = new JSONObject();
	
		// Because version is part of the match, a model redeployed since the client loaded it,
		// whose version deploy has since changed, takes the not-found branch below.
		ModelEntity new_entity = (ModelEntity) BpmServiceUtils.getRepositoryService().createModelQuery().modelId(entity.getId()).modelVersion(entity.getVersion()).singleResult();
		
		if (new_entity == null) {
			obj.put("error", "\u8be5\u6570\u636e\u5df2\u7ecf\u88ab\u5220\u9664\uff0c\u8bf7\u5237\u65b0\u754c\u9762\u91cd\u8bd5\uff01");
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u7f16\u8f91\u6a21\u578b\u4fdd\u5b58\u62a5\u9519\uff1a")
					.append("\u8be5\u6570\u636e\u5df2\u7ecf\u88ab\u5220\u9664\uff01\u6a21\u578bid\u4e3a\uff1a")
					.append(entity.getId())
					.toString());
			return obj.toString();
		}
		// A revision that differs from the client's, for example 3 stored against 2 sent, means
		// another save happened in between, so the edit is refused.
		if (entity.getRevision() != new_entity.getRevision()) {
			// judge optimistic lock ;if has be updated,revision will changed
			// (+1)
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u7f16\u8f91\u6a21\u578b\u4fdd\u5b58\u62a5\u9519\uff1a")
					.append("\u8be5\u6570\u636e\u5df2\u7ecf\u88ab\u4fee\u6539\uff01\u6a21\u578bid\u4e3a\uff1a")
					.append(entity.getId())
					.toString());
			obj.put("error", "\u8be5\u6570\u636e\u5df2\u7ecf\u88ab\u4fee\u6539\uff0c\u8bf7\u5237\u65b0\u754c\u9762\u91cd\u8bd5\uff01");
			return obj.toString();
		}
	
		// Only the name and the meta info are copied onto the loaded entity; other fields in the
		// client's body are not written.
		new_entity.setName(entity.getName());
		String description = java.net.URLDecoder.decode(request.getParameter("description"), "UTF-8");
	
		ObjectMapper objectMapper = new ObjectMapper();
		ObjectNode modelObjectNode = objectMapper.createObjectNode();
		modelObjectNode.put(MODEL_NAME, entity.getName());
		// The meta-info revision is written as 1 on every save, whatever it was before.
		modelObjectNode.put(MODEL_REVISION, 1);
		modelObjectNode.put("description", description);
		
	    new_entity.setMetaInfo(modelObjectNode.toString());
	    
		try {
			BpmServiceUtils.getRepositoryService().saveModel(new_entity);		
			logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u7f16\u8f91\u6a21\u578b\u4fdd\u5b58\u6210\u529f\uff01id\u4e3a\uff1a")
					.append(new_entity.getId())
					.toString());
		} catch (ActivitiOptimisticLockingException e1) {
			// saveModel can still lose a race after the revision check above. That surfaces as
			// ActivitiOptimisticLockingException, whose message becomes the error text; other
			// exceptions propagate.
			error_Msg =  new StringBuilder("\u4fdd\u5b58\u51fa\u9519\uff1a")
					.append(e1.getMessage())
					.toString();
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u7f16\u8f91\u6a21\u578b\u4fdd\u5b58\u5931\u8d25\uff01id\u4e3a\uff1a")
					.append(new_entity.getId())
					.append("\u62a5\u9519\u4e3a\uff1a")
					.append(e1.getMessage())
					.toString(),e1);
			obj.put("error", error_Msg);
		} 
		
		return obj.toString();
	}
	
	/**
	 * 模型复制
	 * 
	 * @param id
	 * @param name
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value="copy/{id}/{name}",method = RequestMethod.POST)
	@ResponseBody
	public Object copy(@PathVariable("id") String id,@PathVariable("name") String name,HttpServletRequest request) throws UnsupportedEncodingException{
		// Creates a new model called name in the source model's category and tenant, then copies
		// both of its editor sources. The copy gets fresh meta info, not the source's.
		String loginUser=getLoginUsername(request);
		// description is a required query parameter; a missing one throws when decoded.
		String description = java.net.URLDecoder.decode(request.getParameter("description"), "UTF-8");
		name = java.net.URLDecoder.decode(name, "UTF-8");
		id = java.net.URLDecoder.decode(id, "UTF-8");
		ModelEntity entity = (ModelEntity) repositoryService.createModelQuery().modelId(id).singleResult();
		
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u590d\u5236\u6a21\u578b\uff01\u88ab\u590d\u5236id\u4e3a\uff1a")
				.append(id)
				.toString());
        
		JSONObject obj = new JSONObject();
		if (entity == null) {
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u590d\u5236\u6a21\u578b\u62a5\u9519\uff1a")
					.append("\u8be5\u6570\u636e\u5df2\u7ecf\u88ab\u4fee\u6539!id\u4e3a\uff1a")
					.append(id)
					.toString());
			obj.put("error", "\u8be5\u6570\u636e\u5df2\u7ecf\u88ab\u4fee\u6539\uff0c\u8bf7\u5237\u65b0\u754c\u9762\u91cd\u8bd5\uff01");
			return obj.toString();
		}
		

		ModelEntity newModelData = (ModelEntity) repositoryService.newModel();
		ObjectMapper objectMapper = new ObjectMapper();
		ObjectNode modelObjectNode = objectMapper.createObjectNode();
		modelObjectNode.put(MODEL_NAME, name);
		modelObjectNode.put(MODEL_REVISION, 1);
		modelObjectNode.put("description", description);
		newModelData.setMetaInfo(modelObjectNode.toString());
		newModelData.setName(name);
		newModelData.setCategory(entity.getCategory());
		newModelData.setTenantId(entity.getTenantId());
		
		// The copy is saved before the sources are added, because adding them needs the copy's
		// generated id.
		repositoryService.saveModel(newModelData);	
		
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u590d\u5236\u6a21\u578b\u6210\u529f\uff01\u65b0\u6a21\u578bid\u4e3a\uff1a")
				.append(newModelData.getId())
				.toString());
		// The diagram JSON and the extra source are both copied as raw bytes from the source
		// model.
		repositoryService.addModelEditorSource(newModelData.getId(),repositoryService.getModelEditorSource(entity.getId()));
		repositoryService.addModelEditorSourceExtra(newModelData.getId(),repositoryService.getModelEditorSourceExtra(entity.getId()));
		
		return newModelData;
	}
	
	/**
	 * 模型删除
	 * 
	 * @param id
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="delete/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public String delete(@PathVariable("id") String id, HttpServletRequest request,HttpServletResponse response) {
	
		// Deletes a model by id after checking that it exists. A missing model and a failed delete
		// each return an error key; success returns an empty JSON object.
		String loginUser=getLoginUsername(request);
		JSONObject obj = new JSONObject();
		ModelEntity entity = (ModelEntity) BpmServiceUtils.getRepositoryService().createModelQuery().modelId(id).singleResult();
		
		if (entity == null) {
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5220\u9664\u6a21\u578b\u62a5\u9519\uff1a")
					.append("\u8be5\u6a21\u578b\u5df2\u7ecf\u88ab\u5220\u9664\uff01\u6a21\u578bid\u4e3a\uff1a")
					.append(id)
					.toString());
			obj.put("error", "\u8be5\u6a21\u578b\u5df2\u7ecf\u88ab\u5220\u9664\uff0c\u8bf7\u5237\u65b0\u754c\u9762\u91cd\u8bd5\uff01");
			return obj.toString();
		}
		try {
			BpmServiceUtils.getRepositoryService().deleteModel(id);
			logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5220\u9664\u6a21\u578b\u6210\u529f\uff01id\u4e3a\uff1a")
					.append(id)
					.toString());
		} catch (Exception e) {
			obj.put("error", "\u5220\u9664\u5931\u8d25!");
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5220\u9664\u6a21\u578b\u5931\u8d25\uff01\u6a21\u578bid\u4e3a\uff1a")
					.append(id)
					.append("!\u62a5\u9519\uff1a")
					.append(e.getMessage())
					.toString(),e);
		}
		return obj.toString();
	}
	
	/**
	 * 导入方法
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping(value="imports",method = RequestMethod.POST)
	@ResponseBody
	public String fileupload(HttpServletRequest request) {
		// Imports uploaded files into categoryId: each .bpmn20.xml or .bpmn file becomes one
		// model, and each entry of a .bar archive becomes one model. The login user's id is used
		// in the log lines here.
		ShiroDbRealm.ShiroUser cuser =getLoginUser(request);
		String tenantId = cuser.getTenantId();
		String loginUser=cuser.getId();
		InputStream inputStream = null;
		MultipartFile file = null;
		String fileName = null;
		String categoryId = request.getParameter("categoryId");
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u5165\uff01\u5bfc\u5165\u76ee\u5f55id\u4e3a\uff1a")
				.append(categoryId)
				.toString());
		JSONObject obj = new JSONObject();
		String errorMessage = "";
		if(errorMessage!=null && !"".equals(errorMessage)){
			logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u5165\u6587\u4ef6\u65f6\u62a5\u9519\uff1a")
					.append("\u8bf7\u9009\u4e2d\u76ee\u5f55\u8fdb\u884c\u5bfc\u5165\uff01")
					.toString());
			obj.put("content", errorMessage);
			return obj.toString();
		}
		
		boolean isDealed = false;
		// A new resolver is built for each request to detect and parse the multipart body here.
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
		StringBuffer fileError = new StringBuffer();

		if (multipartResolver.isMultipart(request)) {
			// 转换成多部分request
			MultipartHttpServletRequest multiRequest = null;
			// The Shiro wrapper is unwrapped before resolving; a request that is already a
			// multipart request is used as it is.
			if (request instanceof ShiroHttpServletRequest) {
				multiRequest = multipartResolver
						.resolveMultipart((HttpServletRequest) ((ShiroHttpServletRequest) request).getRequest());
			} else if (request instanceof MultipartHttpServletRequest) {
				multiRequest = (MultipartHttpServletRequest) request;
			} else {
				multiRequest = multipartResolver.resolveMultipart(request);
			}
			// 取得request中的所有文件名
			Iterator<String> iter = multiRequest.getFileNames();
			String curFileError = null;
			while (iter.hasNext()) {
				file = multiRequest.getFile(iter.next().toString());
				// isDealed records that at least one file part was seen; if none was, the reply
				// carries a not-found message.
				isDealed = true;
				// The first file with any other extension ends the whole import at once. So a .zip
				// never reaches the archive branch, even though isBarFile accepts it.
				fileName = file.getOriginalFilename();
                //做导入格式的限制
				if(fileName!=null && !fileName.endsWith(".bpmn20.xml") && !fileName.endsWith(".bpmn") && !fileName.endsWith(".bar")){
					obj.put("content", "\u53ea\u80fd\u5bfc\u5165*.bpmn20.xml,*.bpmn,*.bar\u7c7b\u578b\u7684\u6587\u4ef6!");
					return obj.toString();
				}
				logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u5165\u6587\u4ef6\u6587\u4ef6\u540d\u4e3a\uff1a")
						.append(fileName)
						.toString());
				
				// BPMN XML branch: an error for one file is collected and the following files are
				// still processed.
				if (this.isBpmnXMLFile(fileName)) {
					// bpmnXml
					try {
						// inputStream is shared across loop iterations, so it is closed in finally
						// after each file.
						inputStream = file.getInputStream();
						curFileError = createModelByBpmnXmlFile(categoryId, fileName, inputStream, tenantId);
					} catch (BreakOutException e) {
						// A BreakOutException, such as the one createModel throws for a missing
						// category, stops the loop, and its message becomes the reply.
						errorMessage = e.getMessage();
						break;
					} catch (Exception e) {
						curFileError = new StringBuilder("\u4fdd\u5b58\u6587\u4ef6[")
								.append(fileName)			
								.append("]\u65f6\u51fa\u9519\u4e86")
								.toString();
					}finally {
						try {
							if (inputStream!=null) {
								inputStream.close();
							}
						} catch (IOException e) {
							logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
									.append(currentTime())
									.append(";\u3010\u7528\u6237\u3011\uff1a")
									.append(loginUser)
									.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u5165\u6587\u4ef6\u65f6\u62a5\u9519\uff1a")
									.append(e.getMessage())
									.toString(), e);
						}
					}
					
				}else if (this.isBarFile(fileName)) {
					//bar
					try {
						// Archive branch: a BreakOutException stops the loop as above, and any
						// other failure is written straight into errorMessage instead of the
						// per-file list.
						createModelByBarFile(categoryId, fileName, file.getInputStream(), tenantId);
					} catch (BreakOutException e) {
						errorMessage = e.getMessage();
						break;
					}catch (Exception e) {
						errorMessage = new StringBuilder("[")
								.append(fileName)
								.append("]\u521b\u5efa\u5bf9\u5e94\u6a21\u578b\u65f6\u51fa\u9519\u4e86")
								.toString();
					}
				} else{
					curFileError = new StringBuilder("[")
							.append(fileName)
							.append("]\u6587\u4ef6\u7c7b\u578b\u4e0d\u6b63\u786e\uff01\uff08*.bpmn20.xml\u3001*.bpmn\u3001*.bar\u3001*.zip\uff09")
							.toString();
				}				
				// Per-file errors are appended one after another with no separator.
				if (curFileError!=null) {
					fileError.append(curFileError);
				}
				
			}
		}
		if (!isDealed) {
			errorMessage = "\u627e\u4e0d\u5230\u6587\u4ef6\uff01";
			obj.put("content", errorMessage);
			return obj.toString();
		}
		// Reply priority: a fatal errorMessage first, otherwise the joined per-file errors,
		// otherwise a success message.
		if (errorMessage==null || "".equals(errorMessage)) {
			errorMessage = fileError.toString();
		}
		if (errorMessage==null || "".equals(errorMessage)) {
			errorMessage = "\u4e0a\u4f20\u6210\u529f!";
		}
		obj.put("content", errorMessage);
		return obj.toString();
	}
	/**bpmnxml导入生成model*/
	private String createModel(String categoryId, String name, BpmnModel bpmnModel,String tenantId) throws UnsupportedEncodingException {
		// Saves one imported model in categoryId, with editor JSON converted from bpmnModel. A
		// missing category throws BreakOutException so that the caller stops the whole import.
		String errorMessage = null;
		// With no % wildcard this LIKE finds models named exactly name in the category. The second
		// query counts numbered copies, names starting with name followed by "(", such as
		// "order(2)".
		ModelQuery modelListByName = BpmServiceUtils.getRepositoryService().createModelQuery().modelNameLike(name).modelCategory(categoryId);
        //通过modelList来解决同一目录下模型名称为xx、xx(!)...的重复
		ModelQuery modelListLikeByName = BpmServiceUtils.getRepositoryService().createModelQuery().modelNameLike(new StringBuilder(String.valueOf(name)).append("(%").toString()).modelCategory(categoryId);
		Category category = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().getCategoryById(categoryId);
		if(category==null){
			throw new BreakOutException("\u6d41\u7a0b\u5b9a\u4e49\u6240\u5c5e\u76ee\u5f55\u4e0d\u5b58\u5728");
			
		}
	
		BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
		
		ObjectNode editorNode = jsonConverter.convertToJson(bpmnModel);
		byte[] bytes = editorNode.toString().getBytes("utf-8");
		
		// errorMessage is still null at this point, so once the category check passes a model is
		// always saved.
		if(errorMessage==null || "".equals(errorMessage)){
			ModelEntity modelData = (ModelEntity) BpmServiceUtils.getRepositoryService().newModel();
			ObjectMapper objectMapper = new ObjectMapper();
			ObjectNode modelObjectNode = objectMapper.createObjectNode();
			//如果有重名自动+1
			if(modelListByName.count()!=0){
				// On a name clash the suffix is the number of numbered copies plus 2. With "order"
				// and "order(2)" already there, the count is 1 and the new import becomes
				// "order(3)".
				name = new StringBuilder(String.valueOf(name)).append("(").append(modelListLikeByName.count()+2).append(")").toString();
			}
			modelObjectNode.put(MODEL_NAME, name);
			modelObjectNode.put("category",categoryId);
			modelObjectNode.put(MODEL_REVISION,1);
			modelData.setMetaInfo(modelObjectNode.toString());
			modelData.setName(name);
			modelData.setCategory(categoryId);
			modelData.setTenantId(tenantId);
			
			// Saved first to get its id, then the converted JSON is attached as its editor source.
			BpmServiceUtils.getRepositoryService().saveModel(modelData);
			BpmServiceUtils.getRepositoryService().addModelEditorSource(modelData.getId(),bytes);
		}
		return errorMessage;
	}
	/**bpmnXml导入校验*/
	private String checkCategory(String categoryId) {
		// Validates a category id for import. A null, blank or "undefined" id, a missing category,
		// or a category without an application each give a message; null means the id is valid.
		String errorMessage = null;
		CategoryService categoryService = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
		if(categoryId==null || "".equals(categoryId.trim()) || "undefined".equals(categoryId)){
			errorMessage = "\u8bf7\u9009\u4e2d\u76ee\u5f55\u8fdb\u884c\u5bfc\u5165\uff01";
		}else{
			Category category = categoryService.getCategoryById(categoryId);
			if(category==null){
				errorMessage = "\u76ee\u5f55\u5df2\u7ecf\u88ab\u5220\u9664\uff0c\u8bf7\u5237\u65b0\uff01";
			}else if(category.getApplication()==null || "".equals(category.getApplication())){
				errorMessage = "\u8bf7\u9009\u62e9\u76ee\u5f55\u8fdb\u884c\u5bfc\u5165\uff01";
			}
		}
		return errorMessage;
	}
	/**bpmnXml导入生成模型名称去除后缀*/
	private String getBpmnFileName(String fileName) {
		// A null name yields null.
		if(fileName==null){
			return null;
		}
		String name = null;
		// "leave.bpmn20.xml" loses two suffixes and becomes "leave"; "leave.bpmn" loses one. A
		// name with no dot makes substring throw StringIndexOutOfBoundsException.
		if (fileName.endsWith(".bpmn20.xml")){
			//去除两个后缀
			name = fileName.substring(0, fileName.lastIndexOf("."));
			name = name.substring(0, name.lastIndexOf("."));
		}else{
			//去除一个后缀
			name = fileName.substring(0, fileName.lastIndexOf("."));
		}
		return name;
	}

	/**bpmnXml检验model*/
	private String checkModel(BpmnModel bpmnModel) {
		// Rejects a null model, meaning no usable main process, and a model with no diagram
		// location info, returning a message; null means the model is acceptable.
		String errorMessage = null;
		if(bpmnModel==null){
			errorMessage = "\u5bfc\u5165\u4e86\u65e0\u6548\u7684\u6a21\u578b!";
		}else if(bpmnModel.getLocationMap().isEmpty()){
			errorMessage = "\u6a21\u578b\u4f4d\u7f6e\u4fe1\u606f\u4e0d\u6b63\u786e!";
		}
		return errorMessage;
	}
	/**bpmnXml根据导入的信息生成bpmnModel*/
	@SuppressWarnings("resource")
	private BpmnModel getBpmnModel(InputStream inputStream) throws UnsupportedEncodingException,XMLStreamException {
		
		// Parses the stream as UTF-8 BPMN XML with the factory below. A result with no main
		// process, or a main process with no id, becomes null, which checkModel then reports.
		XMLInputFactory xif = createSafeXmlInputFactory();
		
		// Since we know the encoding of the original file,
		// we can fix it in case it's not well defined in the XML header
		InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
		XMLStreamReader xtr = xif.createXMLStreamReader(in);
		BpmnModel bpmnModel = new BpmnXMLConverter().convertToBpmnModel(xtr);
		// The main process is read twice here; either missing part makes the whole model null.
		if (bpmnModel.getMainProcess() == null || bpmnModel.getMainProcess().getId() == null) {
			bpmnModel = null;
		}
		return bpmnModel;
	}
	
	
	/**
	 * 安全的xml导入方法
	 * @return XMLInputFactory 
	 */
	public static XMLInputFactory createSafeXmlInputFactory() {
		// Turns off entity replacement, external entities and DTD support, each only where the
		// StAX implementation reports that it supports the property; any unsupported one keeps the
		// factory default.
		XMLInputFactory xif = XMLInputFactory.newInstance();
		// isPropertySupported guards every setProperty call, because StAX throws
		// IllegalArgumentException when an unsupported property is set.
		if (xif.isPropertySupported("javax.xml.stream.isReplacingEntityReferences")) {
			xif.setProperty("javax.xml.stream.isReplacingEntityReferences", false);
		}
		if (xif.isPropertySupported("javax.xml.stream.isSupportingExternalEntities")) {
			xif.setProperty("javax.xml.stream.isSupportingExternalEntities", false);
		}
		if (xif.isPropertySupported("javax.xml.stream.supportDTD")) {
			xif.setProperty("javax.xml.stream.supportDTD", false);
		}
		
		return xif;
	}
	
	private boolean isBpmnXMLFile(String fileName) {
		// true only for names ending in .bpmn20.xml or .bpmn; a null name gives false.
		if(fileName==null){
			return false;
		}
		if (!fileName.endsWith(".bpmn20.xml") && !fileName.endsWith(".bpmn")) {
			return false;
		}
		return true;
	}
			
	private boolean isBarFile(String fileName) {
		// true for names ending in .bar or .zip; a null name gives false.
		if(fileName==null){
			return false;
		}
		if (!fileName.endsWith(".bar") && !fileName.endsWith(".zip")) {
			return false;
		}
		return true;
	}
	
	private String createModelByBpmnXmlFile(String categoryId, String fileName, InputStream inputStream,String tenantId) throws UnsupportedEncodingException, XMLStreamException, IOException {
		// Pipeline for one XML file: take the name from the file name, parse, check, then save. It
		// returns null or a message, while parse failures escape as exceptions.
		String errorMessage = null;
		String name = getBpmnFileName(fileName);
		BpmnModel bpmnModel = getBpmnModel(inputStream);
        errorMessage = checkModel(bpmnModel);
		if(errorMessage==null || "".equals(errorMessage.trim())){
			errorMessage = createModel(categoryId,name, bpmnModel,tenantId);
		}
		return errorMessage;
	}
	private String createModelByBarFile(String categoryId, String fileName, InputStream inputStream,String tenantId)	throws ZipException, IOException {
		String errorMessage = null;
		// Walks every entry of the archive and imports each entry that is not a directory as BPMN
		// XML, whatever its file name.
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		ZipEntry entry = zipInputStream.getNextEntry();
		// Read all entries
		while (entry != null) {
			if (!entry.isDirectory()) {
				String entryName = entry.getName();
				// ZipInputStream stops reading at the end of the current entry, so this reads
				// exactly one entry fully into memory, and the next getNextEntry call moves on to
				// the following entry.
				byte[] bytes = IoUtil.readInputStream(zipInputStream,entryName);
				try {
					createModelByBpmnXmlFile(categoryId,entryName, new ByteArrayInputStream(bytes),tenantId);
				}catch (BreakOutException e) {
					// The BreakOutException is wrapped again, so the upload handler still stops
					// the whole import.
					throw new BreakOutException(e);
				} catch (Exception e) {
					// Each failing entry overwrites errorMessage, so only the message for the last
					// failing entry is kept.
					errorMessage = new StringBuilder("[")
						.append(fileName)
						.append("]\u4e2d[")
						.append(entryName)
						.append("]\u521b\u5efa\u5bf9\u5e94\u6a21\u578b\u65f6\u51fa\u9519\u4e86")
						.toString();
				}
			}
			entry = zipInputStream.getNextEntry();
		}
		 return errorMessage;
	 }
	 
	
	/**
	 * 导出前的检查 参数：id是模型id（批量导出时为目录id） name是文件名称
	 * 
	 * @param id
	 * @param filename
	 * @param response
	 * @param request
	 */
	@RequestMapping(value="checkdownload/{id}/{name}",method = RequestMethod.POST)
	@ResponseBody
	public String checkdownload(@PathVariable("id") String id, @PathVariable("name") String filename,
			HttpServletResponse response, HttpServletRequest request) throws UnsupportedEncodingException {
		// Checks an export before it starts. The reply has error "" when the export would have
		// content, or an error message otherwise. When flag is "true", id is a category id and all
		// models in that category are exported.
		String flag = request.getParameter("flag");
		if (flag != null) {
			flag = URLDecoder.decode(flag, "UTF-8");
		}
		String loginUser=getLoginUsername(request);
		String errorMsg = "";
		JSONObject obj = new JSONObject();
		// 因为文件名采用的是国际化，因此在后台对他进行解码
		filename = URLDecoder.decode(filename, "UTF-8");
		filename = filename + ".bpmn20.xml";
		ObjectMapper objectMapper = new ObjectMapper();
		BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
		boolean isThereProcessInCategory = false;
		boolean isThereProcessInModel = false;
		// The comparison ignores case here, while download compares flag with plain equals.
		if ("true".equalsIgnoreCase(flag)) {// 批量导出
			Set<String> categoryIds = new HashSet<String>();
			categoryIds.add(id);
			BpmModelQueryImpl modelQuery = (BpmModelQueryImpl) BpmServiceUtils.getRepositoryService()
					.createModelQuery();
			//最大限制个数
			int maxResults = 100;
			// A category with more than 100 models is refused; exactly 100 passes.
			long modelCount = modelQuery.categoryIds(categoryIds).count();
			if(modelCount>maxResults){
				obj.put("error", "\u8be5\u76ee\u5f55\u4e0b\u6a21\u578b\u6570\u91cf\u4e0d\u80fd\u591a\u4e8e100\uff01");
				return obj.toString();
			}
			
			// categoryIds is set again on the same query object, with the same set, before
			// listing.
			List<org.activiti.engine.repository.Model> list = modelQuery.categoryIds(categoryIds).listPage(0,maxResults);
			
			if(list==null || list.size()==0 ){
				obj.put("error", "\u8be5\u76ee\u5f55\u4e0b\u6ca1\u6709\u6a21\u578b\uff01");
				return obj.toString();
			}
			//如果目录下全部没有流程定义，则报错
			for (org.activiti.engine.repository.Model model : list) {
				// The loop stops at the first model whose editor source converts to a model with a
				// main process; one such model is enough for a batch export.
				isThereProcessInCategory = getBpmnModel(model.getId(), objectMapper, jsonConverter, loginUser)==null ? false : true;
				if(isThereProcessInCategory){
					break;
				}
			}
			if(!isThereProcessInCategory){
				logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u62a5\u9519\uff1a")
						.append("\u6a21\u578b\u4e2d\u6ca1\u6709\u6d41\u7a0b\u5b9a\u4e49\uff01")
						.toString());
				obj.put("error", "\u76ee\u5f55\u4e0b\u6ca1\u6709\u6d41\u7a0b\u5b9a\u4e49\uff01");
				return obj.toString();
			}
		} else {// 单个导出
			org.activiti.engine.repository.Model modelObj = BpmServiceUtils.getRepositoryService()
					.createModelQuery().modelId(id).singleResult();
			
			if (modelObj == null) {
				logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u62a5\u9519\uff1a")
						.append("\u6a21\u578b\u5df2\u7ecf\u88ab\u5220\u9664\uff01\u6a21\u578bid\u4e3a\uff1a")
						.append(id)
						.toString());
				obj.put("error", "\u6a21\u578b\u5df2\u7ecf\u88ab\u5220\u9664\uff0c\u8bf7\u5237\u65b0\u754c\u9762\uff01");
				return obj.toString();
			}
			// A single model passes only when its editor JSON converts to a model with a main
			// process.
			isThereProcessInModel = getBpmnModel(id,objectMapper, jsonConverter, loginUser)==null ? false : true;
			if(!isThereProcessInModel ){
				logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u62a5\u9519\uff1a")
						.append("\u6a21\u578b\u4e2d\u6ca1\u6709\u6d41\u7a0b\u5b9a\u4e49\uff01")
						.toString());
				obj.put("error", "\u6a21\u578b\u4e2d\u6ca1\u6709\u6d41\u7a0b\u5b9a\u4e49\uff01");
				return obj.toString();
			}	
		}
		obj.put("error", errorMsg);
		return obj.toString();
	}
	
	private BpmnModel getBpmnModel(String id,ObjectMapper objectMapper,BpmnJsonConverter jsonConverter,String username) {
		// Loads a model's editor JSON and converts it into a BpmnModel. It returns null when the
		// source is missing, when it cannot be parsed, or when it has no main process. A null
		// mapper or converter argument is replaced by a new instance.
		JsonNode editorNode = null;
		BpmnModel model= null;
		byte[] editorSource = BpmServiceUtils.getRepositoryService().getModelEditorSource(id);
		if(objectMapper==null){
			 objectMapper = new ObjectMapper();
		}
		try {
			editorNode = objectMapper.readTree(BpmServiceUtils.getRepositoryService().getModelEditorSource(id));
		} catch (Exception e1) {
			// A read or parse failure is logged and leaves editorNode null, so the method returns
			// null just below.
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(username)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u62a5\u9519\uff1a")
					.append(e1.getMessage())
					.toString(),e1);
		} 
		if(editorNode==null){
			return model;
		}
		if(jsonConverter==null){
			jsonConverter = new BpmnJsonConverter();
		}
		// The conversion runs before the editorSource and main-process checks, so both of those
		// are applied to the converted model.
		model = jsonConverter.convertToBpmnModel(editorNode);
		if(editorSource==null){
			return null;
		}
		if (model.getMainProcess() == null) {
			return null;
		}
		return model;
	}

	
	/**
	 * 导出方法
	 * 参数：id是模型id（批量导出时为目录id）
	 * 		name是文件名称
	 * @param id
	 * @param filename
	 * @param response
	 * @param request
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping(value="download/{id}/{name}", method = RequestMethod.GET)
	public void download(@PathVariable("id") String id, @PathVariable("name") String filename,
			HttpServletResponse response, HttpServletRequest request) throws UnsupportedEncodingException {
		// Streams either one model as a .bpmn20.xml file or, when flag is "true", a .bar zip of up
		// to 100 models of category id. Failures are only logged, so the response can end up with
		// headers and an empty body.
		response.reset();
		String loginUser=getLoginUsername(request);
		String flag = request.getParameter("flag");
		if (flag != null) {
			flag = java.net.URLDecoder.decode(flag, "UTF-8");
		}
		int BUFFER = 1024;
		byte[] buf = new byte[BUFFER];
		int readLen = 0;
		BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
		ObjectMapper objectMapper = new ObjectMapper();
		byte[] bpmnBytes = null;
		InputStream resultStream = null;
		File barFile = null;
		// Only the exact lowercase "true" selects the batch export.
		if ("true".equals(flag)) {// 批量导出
			filename = java.net.URLDecoder.decode(filename, "UTF-8");
			filename = filename + ".bar";
			// The file name is encoded as GB2312 bytes and reread as ISO-8859-1, so every byte of
			// the encoded name passes through the header unchanged.
			response.setHeader("Content-Disposition","attachment; filename=" + new String(filename.getBytes("gb2312"), "ISO8859-1"));
			response.setContentType("application/zip");
			Set<String> categoryIds = new HashSet<String>();
			categoryIds.add(id);
			BpmModelQueryImpl modelQuery = (BpmModelQueryImpl) BpmServiceUtils.getRepositoryService().createModelQuery();
			ZipOutputStream zipOutputStream = null;
			boolean isThereProcessInCategory = false;
			//最大限制个数
			int maxResults = 100;
			modelQuery.categoryIds(categoryIds).count();

			BpmnXMLConverter bpmnXMLconverter = new BpmnXMLConverter();
			List<org.activiti.engine.repository.Model> list = modelQuery.categoryIds(categoryIds).listPage(0, maxResults);
			
			if(list!=null && list.size()>0){
				BpmnModel bpmnModel;
				org.apache.tools.zip.ZipEntry ze1 = null;
				ByteArrayInputStream byteArrayInputStream = null;
				String barFileName = new StringBuilder(BASE_DIR).append(filename).toString();
				// The archive is written into the engine home's download directory, which is
				// created when missing. new File(filename).getName() drops any directory part from
				// the requested name.
				File deployDir = new File(BpmHomeContext.getHomeDir(), DOWNLOAD);
				if (!deployDir.isDirectory()) {
					deployDir.mkdir();
				}
				barFileName = new StringBuilder(deployDir.getAbsolutePath())
						.append(File.separator)
						.append(new File(filename).getName())
						.toString();
				try {
				  //输出流
					barFile = new File(barFileName);
					// A leftover archive with the same name is deleted so that the zip starts
					// empty.
					if (barFile.exists()) {
						barFile.delete();
					}
					zipOutputStream = new ZipOutputStream(new FileOutputStream(barFile));
					// UTF-8 entry names keep non-ASCII model names readable inside the archive.
					zipOutputStream.setEncoding("utf-8");
					if(zipOutputStream!= null){
						for (org.activiti.engine.repository.Model model : list) {
							//输入流
							bpmnModel = getBpmnModel(model.getId(),objectMapper, jsonConverter,loginUser);
							
							// Models without a usable process are skipped, with nothing logged.
							if(bpmnModel==null){
							
								continue;
							}
				
							bpmnBytes = bpmnXMLconverter.convertToXML(bpmnModel);
							
							if(bpmnBytes!=null && bpmnBytes.length!=0){
							   
								byteArrayInputStream = new ByteArrayInputStream(bpmnBytes);
								isThereProcessInCategory = true;
							
								// Each entry is named after its model plus .bpmn20.xml and stamped
								// with the model's last update time. Two models with the same name
								// produce two entries with the same name.
								ze1 = new org.apache.tools.zip.ZipEntry(new StringBuilder(String.valueOf(model.getName()))
										.append(".bpmn20.xml")
										.toString());
								ze1.setSize(bpmnBytes.length);
								ze1.setTime(model.getLastUpdateTime().getTime());
								zipOutputStream.putNextEntry(ze1);
                                //写入zipOutputStream
								while ((readLen = byteArrayInputStream.read(buf, 0, BUFFER)) != -1) {
									zipOutputStream.write(buf, 0, readLen);
								}
								// The read stream on the archive file is opened once, after the
								// first entry is written. It is read only after finally has closed
								// the zip stream, when the file holds the whole archive.
								if (resultStream == null) {
									resultStream = new FileInputStream(barFile);//上面写入结束后在流出
								}
								
							}	
						}
					}
	
				} catch (Exception e) {
					logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
							.append(currentTime())
							.append(";\u3010\u7528\u6237\u3011\uff1a")
							.append(loginUser)
							.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u62a5\u9519\uff1a")
							.append("\u521b\u5efabar\u6587\u4ef6\u5931\u8d25\uff01")
							.toString());
				} finally{
					try {
						if (byteArrayInputStream != null) {
							byteArrayInputStream.close();
						}
						if (zipOutputStream != null) {
							zipOutputStream.close();
						}
					} catch (IOException e) {
						logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
								.append(currentTime())
								.append(";\u3010\u7528\u6237\u3011\uff1a")
								.append(loginUser)
								.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u62a5\u9519\uff1a")
								.append("\u521b\u5efabar\u6587\u4ef6\u6d41\u5173\u95ed\u5931\u8d25\uff01")
								.toString());
					}
				}
				// An export with no usable process is only logged; the response is still sent,
				// with no body.
				if(!isThereProcessInCategory){
					logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
							.append(currentTime())
							.append(";\u3010\u7528\u6237\u3011\uff1a")
							.append(loginUser)
							.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u62a5\u9519\uff1a")
							.append("\u6a21\u578b\u4e2d\u6ca1\u6709\u6d41\u7a0b\u5b9a\u4e49\uff01")
							.toString());
				}
				
			}
		} else {// 单个导出
			filename = java.net.URLDecoder.decode(filename, "UTF-8");
			filename = filename + ".bpmn20.xml";
			response.setHeader("Content-Disposition", "attachment; filename=" + new String(filename.getBytes("gb2312"), "ISO8859-1"));
			response.setContentType("application/xml");
			org.activiti.engine.repository.Model modelObj = BpmServiceUtils
					.getRepositoryService().createModelQuery().modelId(id).singleResult();

			if (modelObj == null) {
				logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u62a5\u9519\uff1a")
						.append("\u6a21\u578b\u5df2\u7ecf\u88ab\u5220\u9664\uff01\u6a21\u578bid\u4e3a\uff1a")
						.append(id)
						.toString());
			}
			BpmnModel model = getBpmnModel(id,objectMapper,jsonConverter, loginUser);
			if(model!=null) {
				// filename is rebuilt from the model name, but the headers were already set from
				// the requested name, so this value only reaches the log line.
				filename = modelObj.getName() + ".bpmn20.xml";
				logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u540d\u79f0\u4e3a\uff1a")
						.append(filename)
						.toString());
				bpmnBytes = new BpmnXMLConverter().convertToXML(model);
				resultStream = new ByteArrayInputStream(bpmnBytes);
				
			}
			if(model==null){
				logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u62a5\u9519\uff1a")
						.append("\u6a21\u578b\u4e2d\u6ca1\u6709\u6d41\u7a0b\u5b9a\u4e49\uff01")
						.toString());
			}
		}
		try {
			// Copies resultStream to the response in 1 KB chunks; when nothing was exported the
			// body stays empty.
			OutputStream os = response.getOutputStream();
			int len = 0;
			if (resultStream != null) {
				byte[] b = new byte[1024];
				while ((len = resultStream.read(b)) != -1) {
					os.write(b, 0, len);
				}
			}
			logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u6210\u529f\uff01\u6a21\u578bid\u4e3a\uff1a")
					.append(id)
					.toString());
		} catch (IOException e) {
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u5931\u8d25\uff01id\u4e3a\uff1a")
					.append(id)
					.append("!\u62a5\u9519\uff1a")
					.append(e.getMessage())
					.toString(),e);		
		}finally {
			// The temporary archive is deleted after streaming, whether the copy succeeded or not.
			try {
				if (resultStream != null) {
					resultStream.close();
				}
				if (barFile != null && barFile.exists()) {
					barFile.delete();
				}
			} catch (IOException e) {
				logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u5bfc\u51fa\u6a21\u578b\u5931\u8d25\uff01id\u4e3a\uff1a")
						.append(id)
						.append("!\u62a5\u9519\uff1a")
						.append(e.getMessage())
						.toString(),e);
			}
		}
	
	}

	
	
	/**
	 * 部署方法
	 * 
	 * @param id
	 * @param request
	 * @return
	 */
	@RequestMapping(value="deploy/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String deploy(@PathVariable("id") String id, HttpServletRequest request){
		// Deploys a model's diagram as a new deployment in the category given by the request
		// parameter and in the caller's tenant. Keys already deployed under another existing
		// category are refused first. Afterwards the model is linked to the deployment id and to
		// the new definition's version.
		String loginUser=getLoginUsername(request);
        ShiroDbRealm.ShiroUser suser = getLoginUser(request);
		if(suser==null){
			return null;
		}
		String tenantId = suser.getTenantId();
		String category = request.getParameter("category");
		logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
				.append(currentTime())
				.append(";\u3010\u7528\u6237\u3011\uff1a")
				.append(loginUser)
				.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6d41\u7a0b\uff01\u90e8\u7f72id\u4e3a\uff1a")
				.append(id)
				.append("\u76ee\u5f55id\u4e3a\uff1a")
				.append(category)
				.toString());
		JSONObject obj = new JSONObject();
		//firts judge if model is existed in the login tenant
		ModelEntity modelData = (ModelEntity) repositoryService.createModelQuery().modelId(id).singleResult();
		// An unknown model id returns an error straight away, before any source is read.
		if (modelData==null) {
			obj.put("error", "\u6a21\u578b\u4e0d\u5b58\u5728\uff0c\u8bf7\u5237\u65b0\u754c\u9762\uff01");
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6d41\u7a0b\u5931\u8d25\uff01\u90e8\u7f72id\u4e3a\uff1a")
					.append(id)
					.append("!\u62a5\u9519\uff1a")
					.append("\u6a21\u578b\u4e0d\u5b58\u5728\uff01")
					.toString());
			return obj.toString();
		}
		ObjectNode modelNode = null;
		try {
			// The editor source is read once for the null check and read again for parsing. When
			// it is absent, modelNode stays null.
			if(repositoryService.getModelEditorSource(id) != null){
				modelNode = (ObjectNode) new ObjectMapper().readTree(repositoryService.getModelEditorSource(modelData.getId()));
			}
			
		} catch (JsonProcessingException e) {
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6d41\u7a0b\u5931\u8d25\uff01\u90e8\u7f72id\u4e3a\uff1a")
					.append(id)
					.append("!\u62a5\u9519\uff1a")
					.append(e.getMessage())
					.toString(),e);		
		} catch (IOException e) {
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6d41\u7a0b\u5931\u8d25\uff01\u90e8\u7f72id\u4e3a\uff1a")
					.append(id)
					.append("!\u62a5\u9519\uff1a")
					.append(e.getMessage())
					.toString(),e);		
		}
		// The model's category is written into the JSON before conversion, and after conversion
		// the same category is set as the target namespace.
		modelNode.put("category", modelData.getCategory());
		BpmnModel model = new BpmnJsonConverter().convertToBpmnModel(modelNode);
		model.setTargetNamespace(modelData.getCategory());
		List<org.activiti.bpmn.model.Process> processes = model.getProcesses();
		// A diagram that converts to no process is refused.
		if (processes==null || processes.size()==0) {
			obj.put("error", "\u6a21\u578b\u4e2d\u6ca1\u6709\u6d41\u7a0b\u5b9a\u4e49\uff01");
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6d41\u7a0b\u5931\u8d25\uff01\u90e8\u7f72id\u4e3a\uff1a")
					.append(id)
					.append("!\u62a5\u9519\uff1a")
					.append("\u6a21\u578b\u4e2d\u6ca1\u6709\u6d41\u7a0b\u5b9a\u4e49\uff01")
					.toString());
			return obj.toString();
		}

		CategoryService categoryService=BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
		/**
		 * 判断各个ProcessDefinition是否允许重复部署
		 * 1、当有相同的ProcessDefinitionKey，相同的租户，不同的目录，是不允许部署的。
		 * 2、默认存在default租户。当存在自定义的租户，默认的租户判断必须跳过
		 */
		for (org.activiti.bpmn.model.Process process : processes) {
			//org.activiti.bpmn.model.Process的id（流程定义id）相当于ProcessDefinition的key
			String processDefinitionKey = process.getId();
			// Finds every deployment that contains a definition with this key.
			DeploymentQuery deploymentQuery = repositoryService.createDeploymentQuery().processDefinitionKey(processDefinitionKey);
			// The tenant filter is added only for a non-blank tenant; otherwise deployments of
			// every tenant with this key are checked.
			if (tenantId != null && !"".equals(tenantId.trim())) {
				deploymentQuery.deploymentTenantId(tenantId);
			}
			List<Deployment> deployments = deploymentQuery.list();
			// Without a category parameter the duplicate-key check is skipped entirely.
			if(deployments!=null && deployments.size()>0 && category != null){
				for (Deployment deployment : deployments) {
					// A deployment of the same key in another category blocks this one only if
					// that category still exists; deployments whose category has been deleted are
					// ignored. For example, if key order is deployed under category A, deploying
					// it under category B fails with a message naming A.
					if (!category.equals(deployment.getCategory())) {
						String categoryIdTemp = deployment.getCategory();
						Category categoryObj = categoryService.getCategoryById(categoryIdTemp);
						String categoryObjName = "";
						if (categoryObj != null) {
							categoryObjName = categoryObj.getName();
							logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
									.append(currentTime())
									.append(";\u3010\u7528\u6237\u3011\uff1a")
									.append(loginUser)
									.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6d41\u7a0b\u62a5\u9519\uff1a")
									.append(categoryObjName)
									.append("\u5df2\u5b58\u5728ID\u4e3a:")
									.append(processDefinitionKey)
									.append("\u7684\u6d41\u7a0b\u5b9a\u4e49\uff01")
									.toString());
							obj.put("error", new StringBuilder("'")
									.append(categoryObjName)
									.append("'\u5df2\u5b58\u5728ID\u4e3a:'")
									.append(processDefinitionKey)
									.append("'\u7684\u6d41\u7a0b\u5b9a\u4e49")
									.toString());
							return obj.toString();
						}
					}
				}
			}
		}
	
		// The model is written as BPMN XML and handed to the deployment as a UTF-8 string resource
		// named after the model plus .bpmn20.xml.
		byte[] bpmnBytes = new BpmnXMLConverter().convertToXML(model);
		String str = null;
		try {
			str = new String(bpmnBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6d41\u7a0b\u5931\u8d25\uff01\u90e8\u7f72id\u4e3a\uff1a")
					.append(id)
					.append("!\u62a5\u9519\uff1a")
					.append(e.getMessage())
					.toString(),e);		
		}
	
		String processName = new StringBuilder(String.valueOf(modelData.getName())).append(".bpmn20.xml").toString();
		Deployment deployment = null;
		
		try{
			// The target category must exist; the raw category request parameter is used for the
			// lookup.
			Category categoryObj = categoryService.getCategoryById(category);
			if(categoryObj==null){
				logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6d41\u7a0b\u5931\u8d25\uff01\u90e8\u7f72id\u4e3a\uff1a")
						.append(id)
						.append("!\u62a5\u9519\uff1a")
						.append("\u6240\u5c5e\u76ee\u5f55\u4e0d\u5b58\u5728\uff01")
						.toString());
				obj.put("error", "\u6240\u5c5e\u76ee\u5f55\u4e0d\u5b58\u5728\uff01");
				return obj.toString();
			}
			deployment = repositoryService.createDeployment()
							.name(modelData.getName())
							.category(category)
							.addString(processName, str)
							.tenantId(tenantId)
							.deploy();
			  if (deployment!=null) {
				  // The single process definition of the new deployment supplies the version saved
				  // on the model, and update later requires that version to match.
				  ProcessDefinition pd = repositoryService.createProcessDefinitionQuery().deploymentId(deployment.getId()).processDefinitionTenantId(tenantId).singleResult();
				  modelData.setDeploymentId(deployment.getId());
				  modelData.setVersion(pd.getVersion());
				  repositoryService.saveModel(modelData);//关联绑定部署id
			  }
		}catch (Exception e) {
			String errorMessage = e.getMessage();
			// XML parse failures can wrap the real reason. Up to two levels of "Error parsing XML"
			// messages are unwrapped to reach a more specific one.
			if ("Error parsing XML".equals(errorMessage)){
				errorMessage = e.getCause().getMessage();
				if ("Error parsing XML".equals(errorMessage)){
					errorMessage = e.getCause().getCause().getMessage();
				}
			}	
			obj.put("error", errorMessage);
			logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
					.append(currentTime())
					.append(";\u3010\u7528\u6237\u3011\uff1a")
					.append(loginUser)
					.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6d41\u7a0b\u5931\u8d25\uff01\u90e8\u7f72id\u4e3a\uff1a")
					.append(id)
					.append("!\u62a5\u9519\uff1a")
					.append(errorMessage)
					.toString());
			return obj.toString();
		}
		
		  if (deployment!=null) {
			  logger.info(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u6210\u529f!\u90e8\u7f72id\u4e3a\uff1a")
						.append(id)
						.toString());
			  obj.put("content", "\u90e8\u7f72\u6210\u529f!");
		  }else {
			  logger.error(new StringBuilder("\u3010\u65f6\u95f4\u3011\uff1a")
						.append(currentTime())
						.append(";\u3010\u7528\u6237\u3011\uff1a")
						.append(loginUser)
						.append("\uff1b\u3010\u6267\u884c\u3011\uff1a\u90e8\u7f72\u51fa\u9519!\u90e8\u7f72id\u4e3a\uff1a")
						.append(id)
						.toString());
			  obj.put("error", "\u90e8\u7f72\u51fa\u9519!");
		  }
	
		return obj.toString();
	}
	
	
	/**
	 * Formats the current time as yyyy-MM-dd HH:mm:ss for log lines. A new SimpleDateFormat is
	 * made on each call, which matters because that class is not thread-safe and concurrent
	 * requests share this controller.
	 */
	public String currentTime(){
		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
}
