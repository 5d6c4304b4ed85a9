/*
 * Spring MVC endpoints that manage process deployments in the Activiti repository. They list
 * deployments page by page, filtered by the categories a user may see, and deploy uploaded BPMN,
 * BAR or ZIP files. They also list and show a deployment's resources, delete deployments, and
 * rebuild editable models from a deployment's BPMN files. Every endpoint returns a JSON string
 * whose "content" key holds either data or a message text. All requests share the
 * repositoryService and cateService fields. Conversion to a model runs from tomodel through
 * createModelByBpmnXmlFile, which calls getBpmnModel, then checkModel, then createModel.
 */
package com.galnovex.bpm.web.ctrl.bpm.processdeployment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.category.Category;
import com.galnovex.bpm.core.category.CategoryService;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.impl.CategoryQueryParam;
import com.galnovex.bpm.editor.language.json.converter.BpmnJsonConverter;
import com.galnovex.bpm.engine.impl.BpmDeploymentQueryImpl;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;
import com.galnovex.bpm.web.ctrl.bpm.processdefination.BreakOutException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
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
import org.activiti.engine.ActivitiException;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.persistence.entity.DeploymentEntity;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentBuilder;
import org.activiti.engine.repository.ModelQuery;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.helpers.IOUtils;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

import uap.web.ecmgr.service.account.ShiroDbRealm;

@Controller
@RequestMapping("/bpmmanage/processdeployment")
public class DeploymentController extends UBPMBaseCtrl{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Key for the revision number inside the JSON meta info that createModel stores on each new
	 * model.
	 */
	final String MODEL_REVISION = "revision";
	public static String basePath = "D:\\ecfile\\";
	/**
	 * Both services are looked up once, when the controller instance is created, and every request
	 * then reuses them.
	 */
	private RepositoryService repositoryService = BpmServiceUtils.getRepositoryService();
	private CategoryService cateService = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
	   // 部署信息列表
		@RequestMapping(value = "page", method = RequestMethod.GET)
		public @ResponseBody String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
				@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
				@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,ServletRequest request) throws UnsupportedEncodingException {
			// A request with no logged-in user gets a null body. A user who is not a super admin
			// gets their authorized categories loaded, and the no_super flag then turns on the
			// category filtering below.
			String loginUser=getLoginUsername(request);
			ShiroDbRealm.ShiroUser cuser = getLoginUser(request);
			if(null==cuser){return null;}
			String no_super="";
			List<CategoryEntity> list=null;
			if(!cuser.isSuperAdmin()){// 非管理员才查有权限的目录
				CategoryLinkQueryParam cateLinkQueryParam= new CategoryLinkQueryParam();
				cateLinkQueryParam.setUserId(cuser.userValue);
				cateLinkQueryParam.setRoleIds(cuser.rolePks);
				list= cateService.findAuthorizedCategoriesByUserId(cateLinkQueryParam);//获取当前登录用户所拥有的权限
				no_super="no_super";
			}
			
			BpmDeploymentQueryImpl query =(BpmDeploymentQueryImpl) repositoryService.createDeploymentQuery();
			String deploymentname = request.getParameter("deploymentname");
			// The name filter is URL-decoded as UTF-8 and wrapped in % on both sides, so "leave"
			// also matches "annual leave form".
			deploymentname=URLDecoder.decode(deploymentname,"UTF-8");
			if (!StringUtils.isEmpty(deploymentname)) {
				query.deploymentNameLike("%" + deploymentname + "%");
			}
			// authorizedIds and categoryIds name the same set. The ids added in the loop therefore
			// stay available for the permission check on the categoryid parameter.
			Set<String> authorizedIds=new HashSet<String>();
			if(no_super.equals("no_super")){
				Set<String> categoryIds=authorizedIds;
				// A restricted user with no authorized category gets an empty page at once,
				// without any deployment query.
				if(list.size()>0){
					for(int i=0;i<list.size();i++){
						categoryIds.add(list.get(i).getId().toString());
					}	
					  query.categoryIds(categoryIds);
				}else{
					return emptyPage(pageSize);
				}
				 
			}
			String categoryid = request.getParameter("categoryid");
			// An explicit categoryid adds a filter on just that id. For a restricted user this
			// happens only when the id is among their authorized ones; otherwise only the
			// authorized-set filter set above applies.
			if (!StringUtils.isEmpty(categoryid) && (!no_super.equals("no_super") || authorizedIds.contains(categoryid))) {
				Set<String> categoryIds=new HashSet<String>();
				categoryIds.add(categoryid);
				query.categoryIds(categoryIds);
			}
			query.orderByDeploymenTime().desc();
			// pageSize is fixed at 10 at this point, so the page.size request parameter affects
			// neither the slice nor the page totals.
			pageSize=10;
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查询部署信息！");
			// listPage takes an offset and a count: page 3 gives offset (3-1)*10 = 20 and count
			// 10, newest deployments first.
			List<Deployment> deploymentList = query.listPage((pageNumber - 1) * pageSize,
					pageSize);
			int size=deploymentList==null?0:deploymentList.size();
			JSONArray array = new JSONArray();
			try{
				for(int i = 0; i < size; i++){
					JSONObject obj = new JSONObject();
					DeploymentEntity deploymentEntity=((DeploymentEntity)deploymentList.get(i));
					try{
						// A deployment's process definitions are joined into one
						// semicolon-separated id string, such as "a:1:5;b:1:6", and the version
						// comes from the first definition only. If this lookup fails, the error is
						// logged and the row is still added, just without these two keys.
						List<ProcessDefinition> processList = repositoryService.createProcessDefinitionQuery().deploymentId(deploymentEntity.getId()).list();
						if(processList!=null && processList.size()>0){
							String processdefid ="";
							int processdefVersion = processList.get(0).getVersion();
							for(int j = 0; j < processList.size(); j++){
								ProcessDefinition prodef=processList.get(j);
								if(j != processList.size() - 1){
									processdefid = processdefid+prodef.getId()+";";
								}else{
									processdefid = processdefid+prodef.getId();
								}
							}
							if(processdefid != ""){
								obj.put("processdefid", processdefid);
								obj.put("version", processdefVersion);
							}
						}else{
							// A deployment with no definitions still gets both keys, as empty
							// strings.
							obj.put("processdefid", "");
							obj.put("version", "");
						}
					}
					catch(Exception e){
						logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查询流程定义报错:"+e.getMessage(),e);
					}
					// The category name is looked up only when the deployment has a category id.
					// An id with no matching category shows as "无", and a deployment without an id
					// gets no "category" key.
					String categoryId = deploymentEntity.getCategory();
					CategoryEntity category=new CategoryEntity();
					if(categoryId!= null && categoryId!= ""){							
						 category= (CategoryEntity) cateService.getCategoryById(categoryId);
						obj.put("category",category == null ? "无" : category.getName());
					}
					obj.put("categoryId", categoryId);
					obj.put("id", deploymentEntity.getId());
					obj.put("name", deploymentEntity.getName());
					obj.put("deploymenttime", deploymentEntity.getDeploymentTime().toLocaleString());
					array.add(obj);
				}	
			}
			catch(Exception e){
				logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查询部署资源报错:"+e.getMessage(),e);
			}
			long totalSize=query.count();
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查询出部署信息条数："+totalSize);
			int totalPages = 0;
			if((int)totalSize > 0)
			{
				// totalPages is the ceiling of totalSize / pageSize: 23 deployments give 2 full
				// pages plus 1, so 3, and zero deployments give 0.
				totalPages = (int)(totalSize / pageSize);
				if(totalSize % pageSize != 0){
					totalPages += 1;
				}
			}
			JSONObject obj = new JSONObject();
			// content holds the serialized array as a string, not as a nested array.
			// numberOfElements reports pageSize, not the number of rows actually returned.
			obj.put("content", array.toString());
			obj.put("totalPages", totalPages);
			obj.put("size", pageSize);
			obj.put("numberOfElements", pageSize);
			obj.put("totalCount", totalSize);
			obj.put("first", false);
			return obj.toString();
		}

		@RequestMapping(value = "imports", method = RequestMethod.POST)
		public @ResponseBody
		String deploymentBarFile(HttpServletRequest request) {
			// Uploads deploy into the category named by the categoryId parameter, under the
			// logged-in user's tenant; a request with no logged-in user gets a null body.
			String loginUser=getLoginUsername(request);
			ShiroDbRealm.ShiroUser cuser = getLoginUser(request);
			if(null==cuser){return null;}
			String fileName = null;
			String categoryId = request.getParameter("categoryId");
			 logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"导入！导入目录id为："+categoryId);
			JSONObject obj = new JSONObject();
			String errorMessage = null;
			boolean isDealed =false;
			// When Shiro wraps the request, the underlying servlet request is unwrapped before
			// parsing. A request that is already multipart is used as is, and any other request is
			// parsed directly.
			CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
			MultipartFile file = null;
			StringBuffer fileError = new StringBuffer();
			if (multipartResolver.isMultipart(request)) {
				MultipartHttpServletRequest multiRequest = null;
				if (request instanceof ShiroHttpServletRequest) {
					multiRequest = multipartResolver.resolveMultipart((HttpServletRequest) ((ShiroHttpServletRequest) request).getRequest());
				} else if (request instanceof MultipartHttpServletRequest) {
					multiRequest = (MultipartHttpServletRequest) request;
				} else {
					multiRequest = multipartResolver.resolveMultipart(request);
				}
				CategoryService categoryService = BpmServiceUtils
						.getBpmEngineConfiguration().getCategoryService();
				// File parts are handled one at a time by extension: .bpmn20.xml and .bpmn become
				// single-resource deployments, and .bar and .zip become archive deployments. Any
				// other extension records a type error and processing moves on to the next part.
				Iterator<String> iter = multiRequest.getFileNames();
				String curFileError = null;
				while (iter.hasNext()) {
					file = multiRequest.getFile(iter.next());
					fileName = file.getOriginalFilename();
					 logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"导入文件文件名为："+fileName);
					if (isBpmnXMLFile(fileName)) {
						InputStream inputStream = null;
						try {
							inputStream = file.getInputStream();
							// 校验目录
							try {
								Category categoryObj = categoryService
										.getCategoryById(categoryId);
								// A missing category ends the whole request at once with an
								// "error" key, so later files are not processed and no summary is
								// built.
								if (categoryObj == null) {
									logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"部署流程失败！部署id为："+categoryId+"!报错："+"所属目录不存在！");
									obj.put("error", "所属目录不存在！");
									return obj.toString();
								}
								String deployMentName=null;
								// The deployment name is the file name cut before its extension,
								// so "leave.bpmn20.xml" gives "leave" and "order.bpmn" gives
								// "order".
								if(fileName.endsWith(".bpmn20.xml")){
									deployMentName=fileName.substring(0, fileName.indexOf(".bpmn20.xml"));	
								}else if(fileName.endsWith(".bpmn")){
									deployMentName=fileName.substring(0, fileName.indexOf(".bpmn"));	
								}
								String bpmnText = null;
								// The upload bytes are decoded as UTF-8 and added as a string
								// resource under the original file name. That suffix is how the
								// engine recognizes the resource as BPMN.
								byte[] bpmnBytes = file.getBytes();
								try {
									bpmnText = new String(bpmnBytes, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"部署流程失败！部署id为："+deployMentName+"!报错："+e.getMessage(),e);
								}										
								repositoryService
								.createDeployment()
								.name(deployMentName).category(categoryId)
								.tenantId(cuser.getTenantId())
								.addString(fileName, bpmnText)
								.deploy(); 								
							} catch (Exception e) {
								errorMessage = e.getMessage();
								obj.put("error", errorMessage);
								return obj.toString();								
							}
						} catch (BreakOutException e) {
							errorMessage = e.getMessage();
							break;
						} catch (Exception e) {
							curFileError = "保存文件[" + fileName + "]时出错了";
						} finally {
							// The stream opened from the upload is closed on every path; a failure
							// to close it is only logged.
							try {
								if (inputStream != null) {
									inputStream.close();
								}
							} catch (IOException e) {
								logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"导入文件时报错："+e.getMessage(),e);
							}
						}
					}else if (isBarFile(fileName)) {
						
                        try {
                        	 // The reader is closed in the finally block. The archive itself is
                        	 // read through a second getInputStream call wrapped in a
                        	 // ZipInputStream, and every entry goes into one deployment.
                        	 InputStreamReader reader = new InputStreamReader(file.getInputStream(), "UTF-8");  
                             try {
								ZipInputStream zipIn =new ZipInputStream(file.getInputStream());
								 DeploymentBuilder deployBuilder= repositoryService.createDeployment();  
								 String deployMentName=null;
								 // Same naming rule as for XML files: "orders.zip" gives "orders"
								 // and "flows.bar" gives "flows".
								 if(fileName.endsWith(".bar")){
										deployMentName=fileName.substring(0, fileName.indexOf(".bar"));	
									}else if(fileName.endsWith(".zip")){
										deployMentName=fileName.substring(0, fileName.indexOf(".zip"));	
									}
								   //设置流程模型文件信息
							   deployBuilder.name(deployMentName)
							   //设置目录
							   .category(categoryId)
							   //设置租户id
							   .tenantId(cuser.getTenantId())
							   //通过压缩包文件输入流添加流程模型文件
							   .addZipInputStream(zipIn)
							   //完成部署
							   .deploy();
                             }  finally {  
                                  reader.close();   
                             }  
                        } catch (BreakOutException e) {
                            // Archive failures overwrite errorMessage, so when several archives
                            // fail only the last message is reported. An ActivitiException adds
                            // the engine's message after a <br>.
                            errorMessage = e.getMessage();
                            break;
						} catch (ActivitiException e) {
							errorMessage = "[" + fileName + "]部署时出错了！<br>" + e.getLocalizedMessage();
						} catch (Exception e) {
							errorMessage = "[" + fileName + "]部署时出错了！";
						}
					} else {
						curFileError = "[" + fileName + "]文件类型不正确！（*.bpmn20.xml、*.bpmn、*.bar、*.zip）";
					}
					
					// Type errors and stream errors pile up in fileError one after another, with
					// no separator between them.
					if (curFileError != null) {
						fileError.append(curFileError);
					}
					// isDealed records that at least one file part was seen, whatever its outcome.
					isDealed=true;
				}
			}

			// A request that is not multipart, or that has no file parts, reports "找不到文件！".
			if (!isDealed) {
				errorMessage = "找不到文件！";
				obj.put("content", errorMessage);
				return obj.toString();
			}
			// A message from an archive failure or a BreakOutException takes precedence over the
			// accumulated per-file errors. When neither exists, the success text is returned.
			if (errorMessage == null) {
				errorMessage = fileError.toString();
			}
			if(errorMessage == null || "".equals(errorMessage)){
				errorMessage = "部署成功!";
			}
			obj.put("content", errorMessage);
			return obj.toString();
		}

		private boolean isBpmnXMLFile(String fileName) {
			// True for names ending in .bpmn20.xml or .bpmn; a null name gives false.
			if (fileName == null) {
				return false;
			}
			return fileName.endsWith(".bpmn20.xml") || fileName.endsWith(".bpmn");
		}
		
		private boolean isBarFile(String fileName) {
			// True for names ending in .bar or .zip; a null name gives false.
			if (fileName == null) {
				return false;
			}
			return fileName.endsWith(".bar") || fileName.endsWith(".zip");
		}

		@RequestMapping(value = "categorys", method = RequestMethod.GET)
		public @ResponseBody String categorys(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
				@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
				@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,ServletRequest request) {
			String loginUser=getLoginUsername(request);
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查询流程分类目录!");
			// A request with no logged-in user gets a null body. The paging and sort parameters
			// are accepted but not applied to either query.
			ShiroDbRealm.ShiroUser cuser = getLoginUser(request);
			if(null==cuser){return null;}
			List<CategoryEntity> categoryList=null; 
			// Restricted users see only their authorized categories. Super admins see every
			// category of their tenant, oldest first.
			if(!cuser.isSuperAdmin()){// 非管理员才查有权限的目录
				CategoryLinkQueryParam cateLinkQueryParam= new CategoryLinkQueryParam();
				cateLinkQueryParam.setUserId(cuser.userValue);
				cateLinkQueryParam.setRoleIds(cuser.rolePks);
				categoryList= cateService.findAuthorizedCategoriesByUserId(cateLinkQueryParam);//获取当前登录用户所拥有的权限
			}else{
				CategoryQueryParam categoryQueryParam=new CategoryQueryParam();
				categoryQueryParam.setTenantId(cuser.getTenantId());
				categoryQueryParam.orderByCreateTimeAsc();
				categoryList = cateService.getList(categoryQueryParam);
			}
			int size=categoryList == null ? 0 : categoryList.size();
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查询流程分类目录条数为："+size);
			JSONArray array = new JSONArray();
			// Each entry has id, pid with the parent id, title, org and application.
			for (int i = 0; i < size; i++) {
				CategoryEntity category=categoryList.get(i);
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

		@RequestMapping(value = "resources", method = RequestMethod.GET)
		public @ResponseBody String resources(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
				@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
				@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,ServletRequest request) {
			String loginUser=getLoginUsername(request);
			String deploymentID = request.getParameter("deploymentId");
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查询流程资源名，部署id为："+deploymentID);
			// Each row repeats the deployment id next to the resource name, which is the pair
			// list_resource expects as its parameters.
			List<String> resourceNames = repositoryService.getDeploymentResourceNames(deploymentID);
			int size=resourceNames==null ? 0 : resourceNames.size();
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查询流程资源名，数目为："+size);
			JSONArray array = new JSONArray();
			try{
				for (int i = 0; i < size; i++) {
					JSONObject obj = new JSONObject();
					obj.put("resourcename", resourceNames.get(i));
					obj.put("deploymentID", deploymentID);
					array.add(obj);
				}	
			}
			catch(Exception e){
				logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查询流程资源失败！部署id为："+deploymentID+"!报错:"+e.getMessage(),e);
			}
			JSONObject obj = new JSONObject();
			obj.put("content", array.toString());
			// totalPages reports the number of resource names, not a page count.
			obj.put("totalPages", resourceNames.size());
			obj.put("first", false);
			return obj.toString();
		}

		@RequestMapping(value = "confirmdel/{id}", method = RequestMethod.DELETE)
		public @ResponseBody String confirmdel(@PathVariable("id") String id) {
			JSONObject obj = new JSONObject();
			// Only counts the running instances of the deployment so the confirmation text can
			// warn about them. Nothing is deleted here.
			List<ProcessInstance> processInstanceList =BpmServiceUtils.getRuntimeService().createProcessInstanceQuery().deploymentId(id).list();
			if(processInstanceList.size() >0){
				obj.put("content", "正在运行的实例数有"+processInstanceList.size()+"<br>确认删除部署及相关流程实例吗?");
			}else{
				obj.put("content", "确认删除部署吗?");
			}
			return obj.toString();
		}
		
		// 将部署记录中的流程文件转换为流程定义模型
		@RequestMapping(value = "tomodel/{id}", method = RequestMethod.POST)
		public @ResponseBody String tomodel(@PathVariable("id") String id,HttpServletRequest request) {
			String loginUser=getLoginUsername(request);
			JSONObject obj = new JSONObject();
			String returnMessage = null;
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"转换为模型，部署id为："+id);
			try {
				// A deployment that no longer exists gets a message instead of an error.
				Deployment deployment = repositoryService.createDeploymentQuery().deploymentId(id).singleResult();
				if (deployment == null) {
					returnMessage = "该部署记录已经被删除！";
					obj.put("content", returnMessage);
					return obj.toString();
				}
				 // The categoryId parameter becomes the category of every model created from this
				 // deployment.
				 String categoryId = request.getParameter("categoryId");
				List<String> deploymentResourceNames = repositoryService.getDeploymentResourceNames(id);		
				if(null != deploymentResourceNames && deploymentResourceNames.size() > 0){
					// Only BPMN resources are converted, each into its own model. Any path prefix
					// is stripped first, so "diagrams/leave.bpmn" becomes "leave.bpmn".
					for (String fileName : deploymentResourceNames) {
						if (isBpmnXMLFile(fileName)) {
							InputStream inputStream = null;
							try {
								inputStream=repositoryService.getResourceAsStream(id, fileName);		
								if(fileName.indexOf("/")!=-1){
									fileName=fileName.substring(fileName.lastIndexOf("/")+1,fileName.length());
								}
								String modelError = createModelByBpmnXmlFile(categoryId,fileName, inputStream);
								// An error from one resource replaces returnMessage while later
								// resources are still converted, so only the last failing
								// resource's message is shown.
								if (modelError != null && !"".equals(modelError.trim())) {
									returnMessage = modelError;
								}
							} finally {		
								inputStream.close();
							}
						}
					}
				}	
					
				logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"部署记录转换为流程定义模型，部署id为："+id);
			} catch (Exception e) {
				logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"部署记录转换为流程定义模型，部署id为："+id+"!报错："+e.getMessage(),e);
				returnMessage = "转换为流程定义模型出错了！<br>" + e.getMessage();
			}
			if (returnMessage == null) {
				logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"部署记录转换为流程定义模型，部署id为："+id);
				returnMessage = "转换成功!";
			}
			obj.put("content", returnMessage);
			return obj.toString();
		}
		
		private String createModelByBpmnXmlFile(String categoryId,String fileName,InputStream inputStream) throws UnsupportedEncodingException, XMLStreamException, IOException {
			String errorMessage = null;
			// Returns null on success, or an error text. The model is created only when parsing
			// and checkModel both succeed.
			String name = getBpmnFileName(fileName);
			BpmnModel bpmnModel = getBpmnModel(inputStream);
			errorMessage = checkModel(bpmnModel);
			if (errorMessage == null || "".equals(errorMessage.trim())) {
				errorMessage = createModel(categoryId, name, bpmnModel);
			}
			return errorMessage;
		}

		private String getBpmnFileName(String fileName) {
			if ( fileName == null) {
				return null;
			}
			String name = null;
			// Strips one extension, or two for .bpmn20.xml: "leave.bpmn20.xml" becomes
			// "leave.bpmn20" and then "leave", while "leave.bpmn" becomes "leave".
			if (fileName.endsWith(".bpmn20.xml")) {
				name = fileName.substring(0, fileName.lastIndexOf("."));	
				name = name.substring(0, name.lastIndexOf("."));
			} else {
				name = fileName.substring(0, fileName.lastIndexOf("."));
			}
			return name;
		}

		private String checkModel(BpmnModel bpmnModel) {
			String errorMessage = null;
			// A null model, meaning no main process or no process id, fails. So does a model whose
			// location map is empty, meaning the XML carried no diagram shape positions.
			if (bpmnModel == null) {
				errorMessage = "导入了无效的模型!";
			}
			else if (bpmnModel.getLocationMap().isEmpty()) {
				errorMessage = "模型位置信息不正确!";
			}
			return errorMessage;
		}
		
		private String createModel(String categoryId, String name, BpmnModel bpmnModel)
				throws UnsupportedEncodingException {
			String errorMessage = null;
			// Two counts within the target category: models whose name matches name exactly (the
			// pattern has no wildcard) and models whose name starts with name followed by "(".
			// They decide the number used for a duplicate name.
			ModelQuery modelListByName = BpmServiceUtils.getRepositoryService().createModelQuery()
					.modelNameLike(name).modelCategory(categoryId);
			ModelQuery modelListLikeByName = BpmServiceUtils.getRepositoryService().createModelQuery()
					.modelNameLike(name + "(%").modelCategory(categoryId);
			Category category = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService()
					.getCategoryById(categoryId);
			// A missing category aborts by throwing, which tomodel catches and reports.
			if (category == null) {
				throw new BreakOutException("流程定义所属目录不存在");
			}

			BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
			// The BPMN model is converted to editor JSON, whose UTF-8 bytes become the model's
			// editor source.
			ObjectNode editorNode = jsonConverter.convertToJson(bpmnModel);
			byte[] bytes = editorNode.toString().getBytes("utf-8");

			// errorMessage is still null at this point, so this branch always runs.
			if (errorMessage == null || "".equals(errorMessage)) {
				ModelEntity modelData = (ModelEntity) BpmServiceUtils.getRepositoryService().newModel();
				ObjectMapper objectMapper = new ObjectMapper();
				ObjectNode modelObjectNode = objectMapper.createObjectNode();

				// If "leave" exists and two "leave(...)" models already exist, the new model
				// becomes "leave(4)". If only "leave" exists, it becomes "leave(2)".
				if (modelListByName.count() != 0) {
					name = name + "(" + (modelListLikeByName.count() + 2) + ")";
				}
				
				modelObjectNode.put("name", name);
				modelObjectNode.put("category", categoryId);
				modelObjectNode.put(MODEL_REVISION, 1);
				modelData.setMetaInfo(modelObjectNode.toString());
				modelData.setName(name);
				modelData.setCategory(categoryId);
				// The tenant id comes from the category, not from the current user.
				modelData.setTenantId(category.getTenantId());

				// The model must be saved first: saving gives it the id that addModelEditorSource
				// needs.
				BpmServiceUtils.getRepositoryService().saveModel(modelData);
				BpmServiceUtils.getRepositoryService().addModelEditorSource(modelData.getId(), bytes);
			}
			return errorMessage;
		}
		
		private BpmnModel getBpmnModel(InputStream inputStream)
				throws UnsupportedEncodingException, XMLStreamException {
			
			// The stream is read as UTF-8 through a StAX reader from createSafeXmlInputFactory. A
			// result with no main process, or a main process without an id, comes back as null for
			// checkModel to reject.
			XMLInputFactory xif = createSafeXmlInputFactory();
			InputStreamReader in = new InputStreamReader(inputStream,"UTF-8");
			XMLStreamReader xtr = xif.createXMLStreamReader(in);
			BpmnModel bpmnModel = new BpmnXMLConverter().convertToBpmnModel(xtr);
			if (bpmnModel.getMainProcess() == null || bpmnModel.getMainProcess().getId() == null) {
				bpmnModel =null;
			}
			return bpmnModel;
		}

		public static XMLInputFactory createSafeXmlInputFactory() {
			XMLInputFactory xif = XMLInputFactory.newInstance();

			// Entity-reference replacement, external entities and DTD support are each switched
			// off only when this StAX implementation reports support for that property.
			// Unsupported properties are left alone rather than set.
			if (xif.isPropertySupported(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES)) {
				xif.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, false);
			}

			if (xif.isPropertySupported(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES)) {
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			}

			if (xif.isPropertySupported(XMLInputFactory.SUPPORT_DTD)) {
				xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			}
			return xif;
		}

		private String checkCategory(String categoryId) {
			String errorMessage = null;
			CategoryService categoryService = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
			// A null, blank or literal "undefined" id asks the user to pick a category. A category
			// that no longer exists asks for a refresh, and a category without an application asks
			// for one with an application. The method returns null when every check passes.
			if (categoryId == null || "".equals(categoryId.trim()) || "undefined".equals(categoryId)) {
				errorMessage = "请选中应用进行导入！";
			} else {
				Category category = categoryService.getCategoryById(categoryId);
				if (category == null) {
					errorMessage = "目录已经被删除，请刷新！";
				} else if (category.getApplication() == null || "".equals(category.getApplication())) {
					errorMessage = "请选择带有应用的目录进行导入！";
				}
			}
			return errorMessage;
		}


		@RequestMapping(value = "delete/{id}", method = RequestMethod.DELETE)
		public @ResponseBody String delete(@PathVariable("id") String id,HttpServletRequest request, HttpServletResponse response) {
			String loginUser=getLoginUsername(request);
			JSONObject obj = new JSONObject();
			String returnMessage = null;
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"删除部署，部署id为："+id);
			try {
				// The true flag cascades the delete, so running process instances and history for
				// this deployment are removed along with it.
				repositoryService.deleteDeployment(id, true);
				logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"删除部署成功，部署id为："+id);
			} catch (Exception e) {
				logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"删除部署失败，部署id为："+id+"!报错："+e.getMessage(),e);
				// The exception message becomes the response content, in place of the success
				// text.
				returnMessage = e.getMessage();
			}
			if (returnMessage == null) {
				logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"删除部署成功，部署id为："+id);
				returnMessage = "删除成功!";
			}
			obj.put("content", returnMessage);
			return obj.toString();

		}	
		
		// 查看部署资源：图片写入静态目录后返回图片名，XML返回文件内容
		@RequestMapping(value = "list_resource", method = RequestMethod.POST)
		public @ResponseBody String list_resource(HttpServletRequest request,HttpServletResponse response) throws IOException{
			String loginUser=getLoginUsername(request);
			String resourceName = request.getParameter("name");
			String deploymentId = request.getParameter("deploymentId");
			// Opens the named resource of the given deployment. The resource name decides below
			// how it is returned.
			InputStream inputStream=repositoryService.getResourceAsStream(deploymentId, resourceName);
			String resultStr = "";
			JSONObject obj = new JSONObject();
			// A name ending in "png" is copied into /static/images/deploy under the web
			// application's real path, overwriting any file with the same name. The response gives
			// the name without its last four characters, so "diagrams/leave.png" yields "leave".
			if(resourceName.endsWith("png")){
				logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查看流程图，流程图名为："+resourceName);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while((len=inputStream.read(buffer)) != -1){
					outStream.write(buffer, 0, len);
				}
				inputStream.close();
				byte[] data = outStream.toByteArray();
				
				final String path = request.getSession().getServletContext().getRealPath("/static/images/deploy");
				final String imageName = new File(resourceName).getName();
				final String filename = imageName.substring(0, imageName.length()-4);
				File filepath = new File(path);
				 // mkdir creates only the last directory level, so the parent path must already
				 // exist.
				 if (!filepath.exists() && !filepath.isDirectory()) {//判断文件目录是否存在
				        filepath.mkdir();
				 }
				File imageFile = new File(path+"/"+imageName);
				FileOutputStream fileOutStream = new FileOutputStream(imageFile);
				fileOutStream.write(data);
				fileOutStream.close();
				obj.put("types", "image");
				obj.put("content", filename);
			}else{
				// Other resources are returned only when the name ends in "xml" or "bpmn"; any
				// other name gives an empty JSON object. The bytes pass through a temporary file
				// so they can be read back as a UTF-8 string, and the file is deleted afterwards.
				if(resourceName.subSequence(resourceName.length() - 3, resourceName.length()).equals("xml") ||
						   resourceName.subSequence(resourceName.length() - 4, resourceName.length()).equals("bpmn")){
					logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】："+"查看流程信息XML，名为："+resourceName);
					byte[] content;
					try {
						content = IOUtils.readBytesFromStream(inputStream);
						File tempFile = File.createTempFile("prodefine", ".xml");
						try {
							FileUtils.writeByteArrayToFile(tempFile, content);
							resultStr = FileUtils.readFileToString(tempFile, "UTF-8");
						} finally {
							tempFile.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}finally {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}				
					obj.put("types", "file");
					// The XML text is wrapped in literal double quotes before it goes into
					// content.
					obj.put("content", "\""+resultStr+"\"");	
				}
			}
			return obj.toString();
		}
		/**
		 * Gives the current local time as year-month-day hour:minute:second for the log lines. A
		 * new SimpleDateFormat is built on each call, so request threads share no formatter
		 * instance.
		 */
		public String currentTime()
		{
			//获取Date对象   
			java.util.Date date=new java.util.Date();  
			//格式化   
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			return format.format(date);
		}
}
