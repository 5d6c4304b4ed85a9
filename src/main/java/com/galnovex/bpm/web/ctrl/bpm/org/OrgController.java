/*
 * A Spring MVC controller under /orgmanage/org that lists users and organization units, and
 * creates, edits and deletes units, answering each request with a JSON string. Handlers get the
 * caller's name and tenant from the inherited login helpers, then call the org or user service
 * taken from the BPM engine configuration. Tree responses describe a unit as id, pid (its parent)
 * and title, so categorys, create and update all feed the same client shape. Writes compare the
 * caller's tenant with the stored unit's tenant before saving or deleting. Failures go into an
 * "error" field rather than an HTTP error status.
 */
package com.galnovex.bpm.web.ctrl.bpm.org;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.org.OrgService;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.repository.ModelQuery;
import org.apache.commons.lang3.StringUtils;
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

import uap.web.ecmgr.service.account.ShiroDbRealm;

@Controller
@RequestMapping("/orgmanage/org")
public class OrgController extends UBPMBaseCtrl {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Both services are fetched once, when the controller is built, so the engine configuration
	 * must already be available at that point.
	 */
	private OrgService orgService = BpmServiceUtils.getBpmEngineConfiguration().getOrgService();

	private IUserService userService =BpmServiceUtils.getBpmEngineConfiguration().getUserService();

	public static final String BASE_DIR = "c:\\";   
	public static final String UPLOAD = "upload";   
	public static final String DOWNLOAD = "download";   
	
	final String MODEL_NAME="name"; 
	final String MODEL_REVISION="revision";
	
	/**
	 * 分页查询当前租户下的用户，可按部门过滤
	 */
	@RequestMapping(value = "searchProcess", method = RequestMethod.GET)
	@ResponseBody
	public String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
					ServletRequest request) throws UnsupportedEncodingException {
		// When no user is logged in, the handler returns null before any query runs.
		String loginUser = getLoginUsername(request);
		String errorMsg="";
		ShiroDbRealm.ShiroUser cuser =getLoginUser(request);
		if (cuser == null) return null;
		UserQueryParam userQueryParam=new UserQueryParam();
		String no_super = "";
		// Users are limited to the caller's tenant; a non-empty categoryid further limits them to
		// that one org.
		userQueryParam.tenantId(cuser.getTenantId());
			String categoryid = request.getParameter("categoryid");
			if (!StringUtils.isEmpty(categoryid)) {
				List<String> orgIds =  new ArrayList<String>(2);
				orgIds.add( categoryid);
				userQueryParam.setOrgIds(orgIds);
			}
			userQueryParam.orderByCreateTimeDesc();
			// This first query runs without paging only to count all matching users; the same
			// parameter object then gets an offset and a limit for the page itself.
			int totalSize = BpmServiceUtils.getUserService().query(userQueryParam).size();
			// The requested page.size is overwritten here, so each page holds at most 10 users;
			// for example, page 3 starts at offset (3-1)*10 = 20.
			pageSize=10;
			userQueryParam.firstResult((pageNumber-1)*pageSize);
			userQueryParam.setMaxResults(pageSize);
		logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：查询模型！");
		List<? extends User> userList = BpmServiceUtils.getUserService().query(userQueryParam);
		// This rounds up: 23 users give 23/10 = 2 with remainder 3, so 3 pages.
		int totalPages =    totalSize / pageSize;
		if (totalSize % pageSize != 0)
			totalPages++;
		int size = userList == null ? 0 : userList.size();
		JSONArray array = new JSONArray();
		// If converting any user throws, the loop stops; users already added stay in the array and
		// the message goes into the error field.
		try {
			for (int i = 0; i < size; i++) {
				JSONObject obj = new JSONObject();
				User de = userList.get(i);
				obj.put("id", de.getId());
				obj.put("code", de.getCode());
				obj.put("name", de.getName());
				obj.put("phone", de.getPhone());
				obj.put("mail", de.getMail());
				obj.put("revision", de.getRevision());
				// createTime is formatted in the server's locale, while modifyTime is put in as
				// the Date value itself.
				obj.put("createTime", de.getCreateTime().toLocaleString());
				obj.put("modifyTime", de.getModifyTime());
				array.add(obj);
			}
		} catch (Exception e) {
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：查询模型报错："+e.getMessage(),e);
			errorMsg="查询部署资源报错:"+e.getMessage();
		}
		JSONObject obj = new JSONObject();
		// content holds the array as a JSON string rather than a nested array, so the client must
		// parse it again; numberOfElements repeats the page size and first is always false.
		obj.put("content", array.toString());
		obj.put("totalPages", Integer.valueOf(totalPages));
		obj.put("size", Integer.valueOf(pageSize));
		obj.put("numberOfElements", Integer.valueOf(pageSize));
		obj.put("totalCount", Integer.valueOf(totalSize));
		obj.put("first", Boolean.valueOf(false));  //非第一页
		obj.put("error", errorMsg);  
		return obj.toString();
	}

	@RequestMapping(value = "categorys", method = RequestMethod.GET)
	@ResponseBody
	public String categorys(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
			ServletRequest request) {
		String loginUser = getLoginUsername(request);
		logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：查询流程分类目录!");
		ShiroDbRealm.ShiroUser cuser =getLoginUser(request);
		if (cuser == null) return null;
		OrgQueryParam orgQueryParam = new OrgQueryParam();
		orgQueryParam.setTenantId(cuser.getTenantId());
		// When deptName is present, it is URL-decoded with the platform default charset and
		// wrapped in % for a contains-style name match; without it, every org of the tenant is
		// returned.
		String deptName=request.getParameter("deptName");
		if(deptName!=null){
			deptName=URLDecoder.decode(request.getParameter("deptName"));
			orgQueryParam.setNameLike("%"+deptName+"%");
		}
		List<? extends Org> orgList = orgService.query(orgQueryParam);

		int size = orgList == null ? 0 : orgList.size();
		logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：查询流程分类目录条数为："+size);
		JSONArray array = new JSONArray();
		// Each org becomes a tree node whose pid is its parent id and whose title is its name.
		for (int i = 0; i < size; i++) {
			Org org = orgList.get(i);

			JSONObject obj = new JSONObject();
			obj.put("id", org.getId());
			obj.put("pid", org.getParent());
			obj.put("title", org.getName());
			array.add(obj);
		}

		JSONObject obj = new JSONObject();
		obj.put("content", array.toString());

		return obj.toString();
	}

	@RequestMapping(value = "findOrg/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String findOrg(@PathVariable("id") String id, HttpServletRequest request)
			throws UnsupportedEncodingException {
		JSONObject obj = new JSONObject();

		// A repository model is looked up only when modelId is sent; a missing model returns the
		// error message, and otherwise the response is an empty JSON object.
		if (request.getParameter("modelId") != null) {
			String modelId = URLDecoder.decode(request.getParameter("modelId"), "UTF-8");
			ModelEntity entity_model = (ModelEntity) BpmServiceUtils.getRepositoryService().getModel(modelId);
			orgService.getOrgById(modelId);

			if (entity_model == null) {
				obj.put("error", "模型不存在，请刷新界面重试！");
				return obj.toString();
			}
		}

		id = URLDecoder.decode(id, "UTF-8");

		return obj.toString();
	}
	//根据父结点id新建org
	@RequestMapping(value = "create", method = RequestMethod.GET)
	@ResponseBody
	public String create(HttpServletRequest request) throws JsonProcessingException {
		// Builds an unsaved template entity that carries only the caller's tenant and the
		// requested parent id; Jackson turns it into a string stored under "entity".
		ObjectNode result = getMapper().createObjectNode();
		OrgEntity entity = new OrgEntity();
		entity.setTenantId(getLoginUserTenant(request));
		ObjectMapper mapper = new ObjectMapper();
		String entityStr = "";
		String parentId=request.getParameter("parentId");
		entity.setParent(parentId);
		entityStr = mapper.writeValueAsString(entity);
		result.put("entity", entityStr);		
		return result.toString();
	}

	@RequestMapping(value = "create", method = RequestMethod.POST)
	@ResponseBody
	public String create(@RequestBody Map<String, Object> data, HttpServletRequest request,
			HttpServletResponse response, Model model) {
		// The client's "category" field becomes the parent, and the id is taken from the body as
		// sent.
		String loginUser = getLoginUsername(request);
		OrgEntity entity = new OrgEntity();
		entity.setId((String) data.get("id"));

		entity.setParent((String) data.get("category"));
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		// Creation time and creator are stamped on the server, so body values cannot set them.
		entity.setCreateTime(new Date());
		entity.setCreator(loginUser);
		entity.setTenantId(getLoginUserTenant(request));
		ObjectNode result = getMapper().createObjectNode();
		// If the save throws, result holds only an error text; on success the new node is returned
		// as id/pid/title with type "add", so the client can insert it into its tree.
		try {
			orgService.save(entity);
			ObjectMapper mapper = new ObjectMapper();
			String entityStr = "";

			entityStr = mapper.writeValueAsString(entity);

			JSONObject obj = new JSONObject();
			obj.put("id", entity.getId());
	
			obj.put("pid", entity.getParent());
			obj.put("title", entity.getName());

			result.put("entity", obj.toString());
			result.put("type", "add");
			logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存成功，保存数据的id为:"+entity.getId());
		} catch (Exception e) {
			String error_Msg = "保存失败！报错：" + e.getMessage();
			result.put("error", error_Msg);
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存失败，数据的id为:"+entity.getId()+";报错为:"+e.getMessage(),e);
		}

		// The entity id and the result node are written back into the request body map; the
		// response itself is only result.
		String id = entity.getId();

		data.put("id", id);

		data.put("result", result);
		return result.toString();
	}
	/**
	 * 检查流程名称是否重复
	 */
	@RequestMapping(value = "checkre/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String checkRepeat(@PathVariable("id") String name, HttpServletRequest request) {
		// Answers "repeat" when several models share the name, or when one does and it is not the
		// model given by the id parameter. With flg "copy", any model with that name counts as a
		// repeat.
		String errorMsg = "";
		try {
			String flg=request.getParameter("flg");
			name= URLDecoder.decode(name, "UTF-8");
			ModelQuery modelListByName=BpmServiceUtils.getRepositoryService().createModelQuery().modelName(name);
			// Each list() call runs the model query again.
			if(modelListByName.list().size()!=0 ){
				//只查到一个同名模型且就是当前模型（非复制）时不算重复
				if(!(modelListByName.list().size() == 1 && modelListByName.list().get(0).getId().equals(request.getParameter("id")))||flg.equals("copy")){
					errorMsg="repeat";
				}
			}
		}catch (Exception e) {
			errorMsg="error";
		}
		JSONObject obj = new JSONObject();
		obj.put("error", errorMsg);
		return obj.toString();
	}

	@RequestMapping(value = "update/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Object update(@PathVariable("id") String id, HttpServletRequest request) {
		// On success the stored entity object itself is returned and Spring serializes it; a
		// missing unit or another tenant's unit gets a plain JSON string with an error instead.
		String loginUser = getLoginUsername(request);
		OrgQueryParam orgParam =new OrgQueryParam();
		orgParam.setOrgId(id);
		OrgEntity entity =(OrgEntity) orgService.getOrgById(id);
		logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：编辑的id为："+id);

		JSONObject obj = new JSONObject();

		if (entity == null) {
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：编辑的id为："+id+"!报错："+"该数据已经被删除！");
			obj.put("error" , "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}

		if(!getLoginUserTenant(request).equals(entity.getTenantId())){
			obj.put("error", "没有权限");
			return obj.toString();
		}

		return entity;
	}

	@RequestMapping(value = "update", method = RequestMethod.POST)
	@ResponseBody
	public String update(@RequestBody Map<String, Object> data, HttpServletRequest request,
			HttpServletResponse response) {
		String loginUser = getLoginUsername(request);
		String tenantId=getLoginUserTenant(request);
		ObjectNode obj = getMapper().createObjectNode();

		// The id must come in the body; fields are overwritten below, but nothing is saved unless
		// the caller's tenant matches the stored one.
		OrgEntity entity = (OrgEntity) orgService.getOrgById((String) data.get("id"));

		if (entity == null) {
			logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存时该数据已经被删除，id为："+(String) data.get("id"));
			obj.put("error","该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}

		// parentId, name and code are copied even when absent, so a missing key sets that field to
		// null.
		entity.setParent((String) data.get("parentId"));
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));

		// The modify time and modifier are set on the server before the tenant check.
		entity.setModifyTime(new Date());
		entity.setModifier(loginUser);		

		if(tenantId.equals(entity.getTenantId())){
			try {
				int result = orgService.save(entity);
				// A save count of 0 is taken to mean the unit was removed in the meantime.
				if(result==0){
					logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存时该数据已经被删除，id为："+entity.getId());
					obj.put("error","该数据已经被删除，请刷新界面重试！");
					return obj.toString();
				}
				JSONObject entityObj = new JSONObject();
				entityObj.put("id", entity.getId());
				entityObj.put("pid", entity.getParent());
				entityObj.put("title", entity.getName());
				// type "edit" together with an id/pid/title node lets the client update the
				// existing tree node in place.
				obj.put("type", "edit");
				obj.put("entity", entityObj.toString());
				logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：修改保存成功！id为"+(String)data.get("id"));
			} catch (Exception e) {
				String error_Msg = "保存出错：" + e.getMessage();
				obj.put("error", error_Msg);
				logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：修改失败！id为"+(String)data.get("id")+"报错："+e.getMessage(),e);
			}
		}else{
			obj.put("error", "保存出错：没有权限");
		}
		return obj.toString();
	}

	/**
	 * 部门下存在用户时不能删除
	 */
	@RequestMapping(value = "delete/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public String delete(@PathVariable("id") String id, HttpServletRequest request,
			HttpServletResponse response) {
		String loginUser = getLoginUsername(request);
		String tenantId = getLoginUserTenant(request);

		JSONObject obj = new JSONObject();

		OrgEntity entity = (OrgEntity) orgService.getOrgById(id);

		if (entity == null) {
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除报错："+"已经被删除！id为："+id);
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		
		// Any user still assigned to the unit blocks deletion. This count runs before the tenant
		// check, so the tenant comparison is reached only for empty units.
		UserQueryParam queryParam = new UserQueryParam();
		queryParam.org(entity.getId());
		long userCounts = userService.count(queryParam);
		
		if(userCounts > 0){
			obj.put("error", "此部门下存在用户,不能删除!");
			return obj.toString();
		}
	
		// Deletion happens only for a unit of the caller's own tenant; an object with no error
		// field means success.
		if(tenantId.equals(entity.getTenantId())){
			try {
				orgService.delete(entity);
				logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除成功！id为："+id);
			} catch (Exception e) {
				obj.put("error", "删除失败!");
				logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除失败！id为："+id+"!报错："+e.getMessage(),e);
			}
		}else{
			obj.put("error", "删除失败,没有权限!");
		}

		return obj.toString();
	}
	//获得当前时间  
	public String currentTime(){
		// Gives the current server time as yyyy-MM-dd HH:mm:ss for log lines. A new formatter is
		// built on each call, so no formatter state is shared between requests.
		Date date=new Date();
		DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	
}
