/*
 * Serves the HTTP endpoints under /bpmmanage/processcategory. They list, create, edit and delete
 * process categories, generate and download a per-category application token, and manage which
 * roles are linked to a category. Each handler works through the one CategoryService taken from
 * the BPM engine configuration, checks that the record still exists (and, for edits, that its
 * revision matches), and returns a JSON string built with Jackson or json-lib, carrying an "error"
 * key when a check fails. Creation saves the category first and then calls saveCategoryLink with
 * the new id and the partly filled result node, so role links are replaced only after the category
 * row exists. Deletion runs in two calls: param=info only reports whether models or deployments
 * would go with the category, and param=delete removes them page by page, then the category and
 * its links.
 */
package com.galnovex.bpm.web.ctrl.bpm.category;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.category.CategoryLink;
import com.galnovex.bpm.core.category.CategoryService;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.entity.CategoryLinkEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.impl.CategoryQueryParam;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.scrt.ApplicationToken;
import com.galnovex.bpm.scrt.TokenGenerator;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.service.util.ListQueryUtil;
import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.repository.Deployment;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import uap.web.ecmgr.service.account.ShiroDbRealm;

/**
 * The handlers take the caller's identity from the inherited getLoginUser and getLoginUsername,
 * and most of them log the time, user and action through currentTime.
 */
@Controller
@RequestMapping(value = "/bpmmanage/processcategory")
public class ProcessCategoryController extends UBPMBaseCtrl{
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	/** 目录接口 */
	private CategoryService cateService = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
	/**
	 * Injected by Spring and used only by createKey, to build the client token and server
	 * credential stored on a category.
	 */
	@Autowired
	private TokenGenerator tokenGenerator;
	
	/**
	 * 树的分页查询
	 * 
	 */
	@RequestMapping(value = "page", method = RequestMethod.GET)
	@ResponseBody
	public String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model, ServletRequest request)
			throws UnsupportedEncodingException {
		
		// Without a logged-in user the handler returns null instead of a JSON body, and no query
		// runs.
		ShiroDbRealm.ShiroUser cuser = this.getLoginUser(request);
		if (cuser == null){
			return null;
		}
		String loginUser = cuser.loginName;
		List<CategoryEntity> list=null;
		CategoryQueryParam categoryQueryParam=null;
		
		// Both filters are passed through URLDecoder on top of the container's own decoding. Since
		// decode throws on a null argument, a caller must send categorycode and categoryname, even
		// when they are empty.
		String categoryCode = URLDecoder.decode(request.getParameter("categorycode"), "UTF-8");
		String categoryName = URLDecoder.decode(request.getParameter("categoryname"), "UTF-8");
		
		// Ordinary users see only the categories linked to their user id or to any of their roles.
		// On this path only the name filter is applied, as an in-memory match; the code filter is
		// not used.
		if (!cuser.isSuperAdmin()){
			CategoryLinkQueryParam cateLinkQueryParam = new CategoryLinkQueryParam();
			cateLinkQueryParam.setUserId(cuser.userValue);
			cateLinkQueryParam.setRoleIds(cuser.rolePks);
			list=cateService.findAuthorizedCategoriesByUserId(cateLinkQueryParam);
			
			if (!StringUtils.isEmpty(categoryName) && list != null && list.size() > 0) {
				List<CategoryEntity> queryAuthList = new ArrayList<CategoryEntity>();
				for (int i = 0; i < list.size(); i++) {
					CategoryEntity category = list.get(i);
					// This is a plain case-sensitive substring test: categoryName "pay" keeps
					// "Payroll-pay" but drops "Payroll".
					if (category.getName().indexOf(categoryName) != -1) {
						queryAuthList.add(category); 
					}
				}
				list = queryAuthList;
			}
		}else{
			// Super admins query the whole tenant in the database. Code and name are wrapped in %
			// for a LIKE match (code "HR" becomes "%HR%"), and rows come back oldest first by
			// create time.
			categoryQueryParam=new CategoryQueryParam();
			if(!StringUtils.isEmpty(categoryCode)){
				categoryQueryParam.codeLike("%"+categoryCode+"%");
			}
			if(!StringUtils.isEmpty(categoryName)){
				categoryQueryParam.nameLike("%"+categoryName+"%");
			}
			String tenantId = cuser.getTenantId();
			categoryQueryParam.setTenantId(tenantId);
			categoryQueryParam.orderByCreateTimeAsc();
			list=cateService.getList(categoryQueryParam);
		}
		
		int size = list == null ? 0 : list.size();
		logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：查询目录成功！目录条数为："+size);
		JSONArray array = new JSONArray();
		// Times use the pattern yyyy-MM-dd HH:mm:ss. A null create or modify time is sent as an
		// empty string rather than being left out.
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < list.size(); i++) {
			JSONObject obj = new JSONObject();
			CategoryEntity entity = list.get(i);
			obj.put("id", entity.getId());
			// The entity's revision goes out under the key "version". A client must send it back
			// as "revision" when saving an edit.
			obj.put("version", entity.getRevision());
			obj.put("code", entity.getCode());
			obj.put("name", entity.getName());
			obj.put("createTime", entity.getCreateTime() == null ? "" : sdformat.format(entity.getCreateTime()));
			obj.put("modifyTime", entity.getModifyTime() == null ? "" : sdformat.format(entity.getModifyTime()));
			obj.put("parent", entity.getParent());
			array.add(obj);
		}
		JSONObject obj = new JSONObject();
		// The array is stored as a string under content, so the client receives JSON text nested
		// inside JSON and has to parse it a second time.
		obj.put("content", array.toString());
		return obj.toString();
	}
	
	/**
	 * 生成key
	 * 
	 * 
	 */
	@RequestMapping(value = "createKey/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String createKey(@PathVariable("id") String id,HttpServletRequest request) {
		String loginUser = getLoginUsername(request);
		ObjectNode obj = this.getMapper().createObjectNode();
		// A category that no longer exists produces an error JSON, and no token is generated for
		// it.
		CategoryEntity entity = (CategoryEntity) cateService.getCategoryById(id);
		if (entity == null) {
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：生成key，id为："+id+"!该目录已经被删除，请刷新界面重试！");
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		try {
			
			// The token is built from the category's code and id. Both the client token and the
			// server credential are written onto the entity before a single save.
			ApplicationToken tokenInfo = tokenGenerator.createToken(entity.getCode(), entity.getId());
			entity.setApplicationToken(tokenInfo.clientToken());
			entity.setApplicationCredential(tokenInfo.serverCredential());
			// save returns the number of rows written. A result of 0 is reported to the user as
			// the record having been modified by someone else.
			int result=cateService.save(entity);
			if(result==0){
				logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：生成key时该数据已经被修改，id为："+entity.getId());
				obj.put("error", "该数据已经被修改，请刷新界面重试！");
				return obj.toString();
			}
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：生成key成功，id为："+entity.getId()+"！");
			obj.put("success", "生成key成功！");
		} catch (Exception e) {
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：生成key出错，id为："+entity.getId());
			obj.put("error", "生成key出错，请刷新界面重试！");
		}
		return obj.toString();
	}
	
	/**
	 * 检查是否可以导出Key
	 * 
	 * 
	 */
	@RequestMapping(value = "checkExportKey/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String checkExportKey(@PathVariable("id") String id,HttpServletRequest request) throws JsonGenerationException, JsonMappingException, IOException {
		String loginUser = getLoginUsername(request);
		ObjectNode obj = this.getMapper().createObjectNode();
		CategoryEntity entity = (CategoryEntity) cateService.getCategoryById(id);
		if (entity == null) {
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：导出key，id为："+id+"!该目录已经被删除，请刷新界面重试！");
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		// Only a null token blocks export. The client calls this check before exportKey, which
		// itself writes whatever token is stored.
		if(entity.getApplicationToken()==null){
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：导出key，id为："+id+"！该目录没有key，请先生成！");
			obj.put("error", "该数据没有key，请先生成！");
			return obj.toString();
		}
		obj.put("success", "导出Key成功！");
		return obj.toString();
	}
	
	/**
	 * 导出key
	 * 
	 * 
	 */
	@RequestMapping(value = "exportKey/{id}", method = RequestMethod.POST)
	@ResponseBody
	public void exportKey(@PathVariable("id") String id,HttpServletResponse response,HttpServletRequest request) throws JsonGenerationException, JsonMappingException, IOException {
		String loginUser = getLoginUsername(request);
		logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：导出key，id为："+id);
		
		CategoryEntity entity = (CategoryEntity) cateService.getCategoryById(id);
		
		String filename = "app.token";
		// reset discards any headers or buffered output, so the response carries only the
		// attachment headers set next and the token bytes.
		response.reset();
		response.setHeader("Content-Disposition", "attachment; filename=" + filename);
		response.setContentType("text/plain");
		BufferedOutputStream buff = null;
		ServletOutputStream outSTr = null;
		try {
			
			outSTr = response.getOutputStream();
			buff = new BufferedOutputStream(outSTr);

			// A missing token produces an empty app.token file. Otherwise the body is the raw
			// client token encoded as UTF-8, with nothing appended.
			String apptoken = entity.getApplicationToken() == null ? "" : entity.getApplicationToken();
			buff.write(apptoken.getBytes("utf-8"));
			buff.flush();
			buff.close();
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：导出key成功，id为："+id+"!");
		} catch (Exception e) {
			logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：导出key失败，id为："+id+"!错误原因："+e);
			e.printStackTrace();
		} finally {// 使用finally块来关闭输出流
			// The streams are closed again here so they are released even when writing fails.
			// Exceptions thrown while closing are only printed.
			try {
				buff.close();
				outSTr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 向添加目录界面传递租户信息
	 * 
	 * 
	 */
	@RequestMapping(value = "createOrg/{id}", method = RequestMethod.GET)
	@ResponseBody
	public String addOrg(@PathVariable("id") String id,HttpServletRequest request) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectNode result = this.getMapper().createObjectNode();
		String loginUser = getLoginUsername(request);
		logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：新增目录！");
		// Ids ending in "0" skip the existence check. Any other id must still name a category, or
		// an error JSON is returned.
		if (!id.endsWith("0")) {
			CategoryEntity entity = (CategoryEntity) cateService.getCategoryById(id);
			JSONObject obj = new JSONObject();
			if (entity == null) {
				obj.put("error", "该数据已经被删除，请刷新界面重试！");
				return obj.toString();
			}
		}
		// Returns a blank entity that carries only the caller's tenant id. It is serialized by the
		// Jackson 1 ObjectMapper into a string under "entity".
		CategoryEntity entity = new CategoryEntity();
		ShiroDbRealm.ShiroUser cuser = this.getLoginUser(request);
		String tenantId = cuser.getTenantId();
		entity.setTenantId(tenantId);
		
		ObjectMapper mapper = new ObjectMapper();
		String entityStr = "";
		entityStr = mapper.writeValueAsString(entity);
		result.put("entity", entityStr);
		
		return result.toString();
	}
	
	/**
	 * 保存环节目录
	 * 
	 * @param data
	 * @return
	 */
	@RequestMapping(value = "createOrg", method = RequestMethod.POST)
	@ResponseBody
	public String saveOrg(@RequestBody Map<String, Object> data,HttpServletRequest resq) {
		String loginUser = getLoginUsername(resq);
		CategoryEntity entity = new CategoryEntity();
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setTenantId(this.getLoginUser(resq).getTenantId());
		ObjectNode result = this.getMapper().createObjectNode();
		
		// A missing or empty par makes a root category: type "0" and no parent. Any other value
		// makes a type "1" child of par, and that parent must still exist.
		String parent=(String)data.get("par");
		//父节点为根节点
		if(parent==null||parent.equals("")){
			entity.setType("0");
			entity.setParent(null);
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存新增目录！");
		}else{
			entity.setParent(parent);
			entity.setType("1");
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存新增目录！");
			CategoryEntity entity_category = (CategoryEntity) cateService.getCategoryById(parent);
			if(entity_category==null){
				result.put("error", "数据已被删除，请刷新页面后重试！");
				return result.toString();
			}
		}
		try {
			// After the save, entity.getId() is used to reload the stored row. The reloaded row is
			// returned serialized under "entity", together with type "add".
			cateService.save(entity);
			ObjectMapper mapper = new ObjectMapper();
			String entityStr = "";
			CategoryEntity entity_return = (CategoryEntity) cateService.getCategoryById(entity.getId());
			entityStr = mapper.writeValueAsString(entity_return);
			result.put("entity", entityStr);
			result.put("type", "add");
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存成功，保存数据的id为:"+entity.getId());
		} catch (Exception e) {
			// The exception message is passed to the client inside the error text and also logged
			// with the stack trace.
			String error_Msg = "保存失败！报错：" + e.getMessage();
			result.put("error", error_Msg);
			logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存失败，数据的id为:"+entity.getId()+";报错为:"+e.getMessage(),e);
		}
		return result.toString();
	}
	
	/**
	 * 向添加目录界面传递根节点和机构信息
	 * 
	 * 
	 */
	@RequestMapping(value = "create", method = RequestMethod.GET)
	@ResponseBody
	public String add(HttpServletRequest request) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectNode result = this.getMapper().createObjectNode();
		String loginUser = getLoginUsername(request);
		// org and parent are required query parameters and are URL-decoded again here.
		String org1 = URLDecoder.decode(request.getParameter("org"), "UTF-8");
		String parent = URLDecoder.decode(request.getParameter("parent"), "UTF-8");
		CategoryEntity entity = new CategoryEntity();
		if(parent.equals("")||parent==null){
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：新增目录！");
		}else{
			// A child category inherits the org code and name from its parent. When the parent is
			// gone, the error is recorded, but the blank entity is still returned next to it.
			CategoryEntity entity_org = (CategoryEntity) cateService.getCategoryById(parent);
			if (entity_org != null) {
				entity.setOrg_code(entity_org.getOrg_code());
				entity.setOrg_name(entity_org.getOrg_name());
				
			} else {
				result.put("error", "数据已被删除，请刷新页面后重试！");
			}
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：新增目录");
		}
		
		// org is set in both branches, so the form always receives the organisation passed in the
		// request.
		entity.setOrg(org1);
		ObjectMapper mapper = new ObjectMapper();
		String entityStr = "";
		entityStr = mapper.writeValueAsString(entity);
		result.put("entity", entityStr);
		
		return result.toString();
	}
	
	/**
	 * 保存环节目录
	 * 
	 * @param data
	 * @return
	 */
	@RequestMapping(value = "create", method = RequestMethod.POST)
	@ResponseBody
	public String create(@RequestBody Map<String, Object> data,HttpServletRequest resq) throws JsonGenerationException, JsonMappingException, IOException {
		String loginUser = getLoginUsername(resq);
		CategoryEntity entity = new CategoryEntity();
		// Unlike saveOrg, the id comes from the client, and the org and application fields are
		// copied from the request too.
		entity.setId((String) data.get("id"));
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setOrg((String) data.get("org"));
		entity.setOrg_code((String) data.get("org_code"));
		entity.setOrg_name((String) data.get("org_name"));
		entity.setApplication((String) data.get("application"));
		entity.setApplication_code((String) data.get("application_code"));
		entity.setApplication_name((String) data.get("application_name"));
		ObjectNode result = this.getMapper().createObjectNode();
		String par=(String)data.get("par");
		//父节点为根节点
		if(par==null||par.equals("")){
			entity.setType("0");
			entity.setParent(null);
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存新增目录！");
		}else{
			entity.setParent(par);
			entity.setType("1");
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存新增目录！");
			CategoryEntity entity_category = (CategoryEntity) cateService.getCategoryById(par);
			if(entity_category==null){
				result.put("error", "数据已被删除，请刷新页面后重试！");
				return result.toString();
			}
		}
		try {
			cateService.save(entity);
			ObjectMapper mapper = new ObjectMapper();
			String entityStr = "";
			CategoryEntity entity_return = (CategoryEntity) cateService.getCategoryById(entity.getId());
			entityStr = mapper.writeValueAsString(entity_return);
			result.put("entity", entityStr);
			result.put("type", "add");
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存成功，保存数据的id为:"+entity.getId());
		} catch (Exception e) {
			String error_Msg = "保存失败！报错：" + e.getMessage();
			result.put("error", error_Msg);
			logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存失败，数据的id为:"+entity.getId()+";报错为:"+e.getMessage(),e);
		}
		// The id and the partly built result node are put back into the request map.
		// saveCategoryLink can then replace the role links and write its result, msg and authrole
		// keys into that same node. This step runs whether or not the save above succeeded.
		String id=entity.getId();
		data.put("id", id);
		data.put("result", result);
		// The string returned by saveCategoryLink is ignored here. Its outcome shows up only in
		// result, which it changes in place.
		saveCategoryLink(data,resq);
		
		//返回保存的数据
		CategoryLinkQueryParam category_authrole=new CategoryLinkQueryParam();
		category_authrole.setCategoryId(entity.getId());
		// The links are read back from storage, so authrole reflects what was actually stored
		// rather than what the request sent.
		List<CategoryLinkEntity> listAuth = cateService.getList(category_authrole);
		if(listAuth.size()>0){
			String authRole="";
			for(int j=0;j<listAuth.size();j++){
				// Each linkName holds one JSON object. Wrapping it in brackets lets json-lib parse
				// it as an array and take "name" from element 0: {"code":"r1","name":"Clerk"}
				// yields Clerk.
				Object obj1 = JSONArray.fromObject("[" + listAuth.get(j).getLinkName() + "]").getJSONObject(0).get("name");
    			authRole=authRole+obj1.toString()+",";
			}
			// The trailing comma is cut off, so roles Clerk and Audit give "Clerk,Audit".
			result.put("authrole", authRole.substring(0, authRole.length()-1));
		}else{
			result.put("authrole", "");
		}
		return result.toString();
	}
	
	/**
	 * 检查名称和编码的重复
	 * 
	 * 
	 */
	@RequestMapping(value = "checkre/{nameOrCode}", method = RequestMethod.POST)
	@ResponseBody
	public String checkRepeat(@PathVariable("nameOrCode") String nameOrCode,HttpServletRequest request) throws UnsupportedEncodingException {
		String error_Msg = "";
		// The path value is decoded again, and id must be present as a request parameter.
		nameOrCode = URLDecoder.decode(nameOrCode, "UTF-8");
		String id = URLDecoder.decode(request.getParameter("id"), "UTF-8");
		
		List<CategoryEntity> cateListByName = null;
		ShiroDbRealm.ShiroUser cuser = this.getLoginUser(request);
		String tenantId = cuser.getTenantId();
		// cn selects an exact match on either name or code, limited to the caller's tenant.
		// Callers pass "name" or "code".
		if (request.getParameter("cn").equals("name")) {
			CategoryQueryParam query = new CategoryQueryParam();
			query.setName(nameOrCode);
			query.setTenantId(tenantId);
			cateListByName = cateService.getList(query);
		} else if (request.getParameter("cn").equals("code")) {
			CategoryQueryParam query = new CategoryQueryParam();
			query.setCode(nameOrCode);
			query.setTenantId(tenantId);
			cateListByName = cateService.getList(query);
		}
		// A hit counts as a duplicate unless it is the only hit and is the record being edited.
		// Editing A with name X when only A has X returns an empty message. Two hits, or one hit
		// with a different id, return "repeat".
		if (cateListByName.size() != 0) {
			if (cateListByName.size() == 1 && cateListByName.get(0).getId().trim().equals(id.trim()))
				error_Msg = "";
			else
				error_Msg = "repeat";
		}
		JSONObject obj = new JSONObject();
		obj.put("message", error_Msg);
		
		return obj.toString();
	}
	
	/**
	 * 编辑目录
	 * 
	 * 
	 */
	@RequestMapping(value = "update/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Object update(@PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response, Model model)
			throws UnsupportedEncodingException {
		String loginUser = getLoginUsername(request);
		// The id is URL-decoded again before the lookup.
		id = URLDecoder.decode(id, "UTF-8");
		logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：编辑目录，id为："+id);
		
		CategoryEntity entity = (CategoryEntity) cateService.getCategoryById(id);
		
		
		
		JSONObject obj = new JSONObject();
		if (entity == null) {
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：编辑目录时该数据已经被删除，id为："+id);
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		
		ObjectNode result = this.getMapper().createObjectNode();;
		try {
			// The entity is serialized and re-read as a tree so that a "links" field can be added.
			// Each link is turned into a tree the same way and appended to the array.
			String ce = this.getMapper().writeValueAsString(entity);
			result = (ObjectNode) this.getMapper().readTree(ce);
			
			CategoryLinkQueryParam categoryLinkQueryParam = new CategoryLinkQueryParam();
			categoryLinkQueryParam.setCategoryId(id);
			List<CategoryLinkEntity> links = cateService.getList(categoryLinkQueryParam);
			int size = (links != null) ? links.size() : 0;
			
			ArrayNode arrays = this.getMapper().createArrayNode();
			String link_str = null;
			JsonNode link = null;
			for (int i = 0; i < size; i++) {
				link_str = this.getMapper().writeValueAsString(links.get(i));
				link = this.getMapper().readTree(link_str);
				arrays.add(link);
			}
			result.put("links", arrays);
			
		} catch (Exception e) {
			// If any step fails, the node built so far is returned. It may be empty or lack links.
			logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：编辑目录失败，id为："+id+"报错："+e.getMessage(),e);
		}
		return result.toString();
	}
	
	/**
	 * 编辑目录保存
	 * 
	 * @param data
	 * @param resq
	 * @return
	 */
	@RequestMapping(value = "update", method = RequestMethod.POST)
	@ResponseBody
	public String update(@RequestBody Map<String, Object> data,HttpServletRequest resq) {
		String loginUser = getLoginUsername(resq);
		
		ObjectNode obj = this.getMapper().createObjectNode();
		CategoryEntity entity = (CategoryEntity) cateService.getCategoryById((String) data.get("id"));
		if (entity == null) {
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存目录时该数据已经被删除，id为："+(String) data.get("id"));
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		
		// This is the optimistic check: the client's revision string must equal the stored
		// revision, so stored 3 with "2" sent is rejected. The check sits outside the try block,
		// so a missing or non-numeric revision makes parseInt throw out of the handler.
		if (entity.getRevision() != Integer.parseInt((String) data.get("revision"))) {
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存目录时该数据已经被修改，id为："+(String) data.get("id"));
			obj.put("error", "该数据已经被修改，请刷新界面重试！");
			return obj.toString();
		}
		
		// Only name and code are taken from the request. All other fields keep their stored
		// values.
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setCreateTime(entity.getCreateTime());
		
		try {
			// As in createKey, a save that writes 0 rows is reported as a concurrent modification.
			int result=cateService.save(entity);
			if(result==0){
				logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存目录时该数据已经被修改，id为："+entity.getId());
				obj.put("error", "该数据已经被修改，请刷新界面重试！");
				return obj.toString();
			}
			ObjectMapper mapper = new ObjectMapper();
			obj.put("type", "edit");
			// The in-memory entity is returned rather than a reloaded row.
			obj.put("entity", mapper.writeValueAsString(entity));
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：修改目录保存成功！id为"+(String) data.get("id"));
		} catch (Exception e) {
			String error_Msg = "保存出错：" + e.getMessage();
			obj.put("error", error_Msg);
			logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：修改目录失败！id为"+(String) data.get("id")+"报错："+e.getMessage(),e);
		}
		return obj.toString();
	}
	
	/**
	 * 删除目录
	 */
	@RequestMapping(value = "delete/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public String delete(@PathVariable("id") String id, HttpServletRequest request) throws UnsupportedEncodingException {
		String loginUser = getLoginUsername(request);
		// param is required and selects the mode: "info" only reports what would be removed, and
		// "delete" removes it.
		String param = request.getParameter("param");
		id = URLDecoder.decode(id, "UTF-8");
		logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除目录，id为："+id);
		
		// All categories are loaded to look for a direct child. Any other category whose parent
		// equals this id blocks deletion. Deeper descendants are not inspected.
		List<CategoryEntity> categoryList = cateService.findAllCategory();
		int size = categoryList == null ? 0 : categoryList.size();
		
		CategoryEntity currentEntity = (CategoryEntity) cateService.getCategoryById(id);
		if (currentEntity == null) {
			JSONObject obj = new JSONObject();
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除时该数据已经被删除，id为："+id);
			obj.put("content", "该数据已经被删除，请刷新页面后重试！");
			return obj.toString();
		}
		String error_Msg = "";
		String confim_message = "";
		for (int i = 0; i < size; i++) {
			if (!categoryList.get(i).getId().equals(currentEntity.getId())) {
				if (currentEntity.getId().equals(categoryList.get(i).getParent())) {
					logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除目录时，提示该目录下存在子目录，请删除子目录后再进行删除!");
					error_Msg = "该目录下存在子目录，请删除子目录后再进行删除!";
					break;
				}
			}
		}
		// 检查有没有关联的数据
		if (param.equals("info") && error_Msg.equals("")) {
			// In info mode, models and deployments in this category are only counted. If either
			// count is above zero, a confirmation text is returned and nothing is deleted.
			long modelCount = BpmServiceUtils.getRepositoryService().createModelQuery().modelCategory(id).count();
			long deployCount = BpmServiceUtils.getRepositoryService().createDeploymentQuery().deploymentCategory(id).count();
			if (deployCount > 0 || modelCount > 0) {
				confim_message = "删除该目录时会将该目录下的流程定义或流程部署一起删除！";
				logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除目录时，提示确认信息：删除该目录时会将该目录下的流程定义或流程部署一起删除!");
			}
			
		} else if (param.equals("delete") && error_Msg.equals("")) {
			long modelCount = BpmServiceUtils.getRepositoryService().createModelQuery().modelCategory(id).count();
			if (modelCount > 0) {
				int maxResults = 500;
				// 分页删除
				int page = (int) (modelCount / maxResults);
				for (int firstResult = 0; firstResult <= page; firstResult++) {
					
					List<org.activiti.engine.repository.Model> list = BpmServiceUtils.getRepositoryService().createModelQuery().modelCategory(id)
							.listPage(0, maxResults);
					for (org.activiti.engine.repository.Model model : list) {
						
						BpmServiceUtils.getRepositoryService().deleteModel(model.getId());
						logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除模型表成功！用户已确认！模型表id为:"+model.getId());
					}
					
				}
				
			}
			long deployCount = BpmServiceUtils.getRepositoryService().createDeploymentQuery().deploymentCategory(id).count();
			
			if (deployCount > 0) {
				List<String> noDelete = new ArrayList<String>();
				// With cascade set to true, Activiti also removes the process instances and
				// history tied to each deployment.
				boolean cascade = true;
				
				int maxResults = 500;
				// 分页删除
				int page = (int) (deployCount / maxResults);
				for (int firstResult = 0; firstResult <= page; firstResult++) {
					
					List<Deployment> list = BpmServiceUtils.getRepositoryService().createDeploymentQuery().
						deploymentCategory(id).listPage(noDelete.size(), maxResults);
					for (Deployment deployment : list) {
						try {
							BpmServiceUtils.getRepositoryService().deleteDeployment(deployment.getId(), cascade);
							logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除部署表成功！用户已确认！部署表id为:"+deployment.getId());
						} catch (Exception e) {
							logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除部署表失败！用户已确认！部署表id为:"+deployment.getId()+"报错："+e.getMessage(),e);
							noDelete.add(deployment.getId());
						}
					}
				}
			}
		}
		// The category row is deleted only in delete mode when no child was found. Failed model or
		// deployment deletions above do not stop this step.
		if (error_Msg.equals("") && param.equals("delete")) {
			try {
				cateService.delete(currentEntity);
				logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除目录成功！删除的目录为id："+currentEntity.getId());
				
				//删除目录自动删除授权
				CategoryLinkQueryParam categoryLinkQueryParam = new CategoryLinkQueryParam();
				// The link query has no filter, so every link is loaded and then narrowed in
				// memory to this category before the batch delete.
				List<CategoryLinkEntity> listAuth = cateService.getList(categoryLinkQueryParam);
				int lenAll = (listAuth != null) ? listAuth.size() : 0;
				if (lenAll > 0) {
					List<CategoryLink> list = new ArrayList<CategoryLink>();
					for (int i = 0; i < lenAll; i++) {
						if (currentEntity.getId().equals(listAuth.get(i).getCategoryId())) {
							list.add(listAuth.get(i));
						}
					}
					cateService.delete(list);
					logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除授权成功！删除的授权目录为："+currentEntity.getId());
				}
				
			} catch (Exception e) {
				logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除目录失败！id为："+currentEntity.getId()+";报错："+e.getMessage(),e);
				error_Msg = "删除失败！报错：" + e.getMessage();
			}
			
		}
		
		JSONObject obj = new JSONObject();
		// content carries the error text, which is empty on success. message carries the
		// confirmation text from info mode.
		obj.put("content", error_Msg);
		obj.put("message", confim_message);
		return obj.toString();
	}
	
	/**
	 * 检查授权的目录是否还存在
	 * 
	 * 
	 */
	@RequestMapping(value = "authCheck/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String authCheck(@PathVariable("id") String id, HttpServletRequest request) {
		
		JSONObject obj = new JSONObject();
		// Only existence is checked. The error key is always present and is empty when the
		// category still exists.
		CategoryEntity currentEntity = (CategoryEntity) cateService.getCategoryById(id);
		if (currentEntity == null) {
			obj.put("error", "该数据已经被删除，请刷新页面后重试！");
		} else {
			obj.put("error", "");
		}
		return obj.toString();
	}
	
	/**
	 * 角色授权查询
	 * 
	 * 
	 */
	@RequestMapping(value = "authTree", method = RequestMethod.POST)
	@ResponseBody
	public String authTree(@RequestBody Map<String, Object> data, ServletRequest request) {
		// The role list query is looked up by key and run with the search text and the full
		// request map. Only its content array is used here.
		IListQuery query = ListQueryUtil.getQuery(QueryKey.roleQuery);
		String searchText = (String) data.get("searchText");
		ObjectNode result = query.loadDatas(searchText, data);
		if (result != null) {
			JsonNode jn = result.get("content");
			if (jn instanceof ArrayNode) {
				List<String> roleIds = null;
				String categoryId = (String) data.get("id");
				if (!isBlank(categoryId)) {
					CategoryLinkQueryParam categoryLinkQueryParam = new CategoryLinkQueryParam();
					categoryLinkQueryParam.setCategoryId(categoryId);
					// Linked role ids are collected in lower case, so matching them against each
					// role's pk ignores case.
					List<CategoryLink> links = cateService.getList(categoryLinkQueryParam);
					int size = (links != null) ? links.size() : 0;
					roleIds = new ArrayList<String>(size);
					for (int i = 0; i < size; i++) {
						if (links.get(i) != null && !isBlank(links.get(i).getLinkId())) {
							roleIds.add(links.get(i).getLinkId().toLowerCase());
						}
					}
				} else {
					roleIds = new ArrayList<String>(0);
				}
				
				ArrayNode arrays = (ArrayNode) jn;
				int size = arrays.size();
				for (int i = 0; i < size; i++) {
					if (arrays.get(i) != null) {
						JsonNode node = arrays.get(i);
						if (node instanceof ObjectNode) {
							ObjectNode on = (ObjectNode) node;
							// Roles already linked to the category get checked=true. For example,
							// link id ROLE1 marks the node whose pk is role1.
							if (roleIds.contains(on.get("pk").asText().toLowerCase())) {
								on.put("checked", true);
							}
						}
					}
				}
				// Only the array is returned. When the query yields nothing usable, the response
				// is an empty JSON object.
				return jn.toString();
			}
		}
		return this.getMapper().createObjectNode().toString();
	}
	
	/**
	 * 角色授权查询
	 * 
	 * 
	 */
	@RequestMapping(value = "roles", method = RequestMethod.POST)
	@ResponseBody
	public String roles(@RequestBody Map<String, Object> data, ServletRequest request) {
		List<String> roleIds = null;
		// Here the category id arrives under "pk", whereas authTree reads it from "id".
		String categoryId = (String) data.get("pk");
		if (!isBlank(categoryId)) {
			CategoryLinkQueryParam categoryLinkQueryParam = new CategoryLinkQueryParam();
			categoryLinkQueryParam.setCategoryId(categoryId);
			List<CategoryLink> links = cateService.getList(categoryLinkQueryParam);
			int size = (links != null) ? links.size() : 0;
			roleIds = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				if (links.get(i) != null && !isBlank(links.get(i).getLinkId())) {
					roleIds.add(links.get(i).getLinkId().toLowerCase());
				}
			}
		} else {
			roleIds = new ArrayList<String>(0);
		}
		
		IListQuery query = ListQueryUtil.getQuery(QueryKey.roleQuery);
		String searchText = (String) data.get("searchText");
		// currentPage and pageSize must arrive as JSON integers. The offset passed on is
		// (currentPage-1)*pageSize, so page 3 with size 10 starts at 20.
		int currentPage = ((Integer) data.get("currentPage")).intValue();
		int pageSize = ((Integer) data.get("pageSize")).intValue();
		ObjectNode result = query.loadDatas((currentPage - 1) * pageSize, pageSize, searchText, data);
		ArrayNode arrays = (ArrayNode) result.get("content");
		if (arrays != null && arrays.size() > 0) {
			int size = arrays.size();
			for (int i = 0; i < size; i++) {
				if (arrays.get(i) != null) {
					JsonNode node = arrays.get(i);
					if (node instanceof ObjectNode) {
						ObjectNode on = (ObjectNode) node;
						if (roleIds.indexOf(on.get("pk").asText().toLowerCase()) != -1) {
							on.put("checked", true);
						}
					}
				}
			}
		}
		JsonNode node = result.get("totalCount");
		int total = 0;
		if (node != null) {
			total = node.intValue();
		}
		// totalPages rounds up: a total of 25 with size 10 gives 3. A pageSize of 0 or less leaves
		// it at 0.
		int totalPages = 0;
		if (pageSize > 0) {
			totalPages = total / pageSize;
			if (total % pageSize != 0) {
				totalPages++;
			}
		}
		result.put("totalPages", totalPages);
		
		return result.toString();
	}
	
	/**
	 * 保存授权
	 * 
	 * 
	 */
	@RequestMapping(value = "saveCategoryLink", method = RequestMethod.POST)
	@ResponseBody
	public String saveCategoryLink(@RequestBody Map<String, Object> data, ServletRequest request) {
		String loginUser = getLoginUsername(request);
		// When called from create, the map carries create's result node, which is reused so both
		// sets of keys end up in one response. A direct request normally has no such node, so a
		// new one is made.
		ObjectNode result = (ObjectNode) data.get("result");
		if (result == null) {
			result = this.getMapper().createObjectNode();
		}
		String categoryId = (String) data.get("id");
		if (this.isBlank(categoryId)) {
			result.put("result", "error");
			result.put("msg", "数据已被删除，请刷新页面后重试！");
			return result.toString();
		}
		CategoryEntity entity = (CategoryEntity) cateService.getCategoryById(categoryId);
		if (entity == null) {
			result.put("result", "error");
			result.put("msg", "数据已被删除，请刷新页面后重试！");
			return result.toString();
		}
		
		// links is converted to a Jackson tree. Anything that is not an array is rejected before
		// the existing links are touched.
		JsonNode jn = this.getMapper().valueToTree(data.get("links"));
		if (!(jn instanceof ArrayNode)) {
			result.put("result", "error");
			result.put("msg", "Links is not array");
			return result.toString();
		}
		ArrayNode array = (ArrayNode) jn;
		int len = (array != null) ? array.size() : 0;
		CategoryLinkQueryParam categoryLinkQueryParam = new CategoryLinkQueryParam();
		categoryLinkQueryParam.setCategoryId(categoryId);
		List<CategoryLink> categoryLinks = cateService.getList(categoryLinkQueryParam);
		// Links are replaced by deleting first, then inserting. If the delete count differs from
		// the number of links, the request stops with nothing inserted.
		if (categoryLinks != null && categoryLinks.size() > 0) {
			// 先删除已有的配置
			int delCount = 0;
			try {
				delCount = cateService.delete(categoryLinks);
				if (delCount != categoryLinks.size()) {
					logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除目录角色关系失败！"+" categoryId是： "+categoryId);
					result.put("result", "error");
					result.put("msg", "Delete links failure, categoryId is " + categoryId);
					return result.toString();
				}
			} catch (Exception e) {
				logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：删除目录角色关系失败！"+" categoryId是： "+categoryId+"报错："+e.getMessage(),e);
				result.put("result", "error");
				result.put("msg", "Delete links error, categoryId is " + categoryId + ", error msg is " + e.getMessage());
				return result.toString();
			}
		}
		
		List<CategoryLink> list = new ArrayList<CategoryLink>(len);
		StringBuilder temp = new StringBuilder();
		String linkName = null;
		String code = null;
		String name = null;
		String type = null;
		String linkId = null;
		String log_pk="";
		Object linkName_on;
		for (int i = 0; i < len; i++) {
			// Each element of links must be a JSON object. Its pk becomes the link id.
			ObjectNode node = (ObjectNode) array.get(i);
			linkId = getJsonNodeValue(node.get("pk"), String.class);
			code = getJsonNodeValue(node.get("code"), String.class);
			name = getJsonNodeValue(node.get("name"), String.class);
			linkName = null;
			linkName_on=node.get("linkName");
			// Without a linkName, one is built from code and name, e.g.
			// {"code":"r1","name":"Clerk"}. When linkName is present, the node's JSON text is
			// stored as it is. authrole later reads "name" from this text.
			if(linkName_on==null){
				linkName="{\"code\":\""+code+"\",\"name\":\""+name+"\"}";
			}else{
				linkName=linkName_on.toString();
			}
			type = getJsonNodeValue(node.get("type"), String.class);
			CategoryLink link = new CategoryLinkEntity();
			link.setCategoryId(categoryId);
			link.setLinkId(linkId);
			link.setLinkName(linkName);
			link.setType(type);
			// log_pk gathers the linked ids, each followed by a comma, and is used only in the log
			// line below.
			log_pk=log_pk+linkId+",";
			list.add(link);
		}
		try {
			// All new links are saved in one call. Any error message is collected in temp, and
			// whether temp is empty decides success or error below.
			cateService.save(list);
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存目录角色关系，目录id为："+categoryId);
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存目录角色关系，角色pk为："+log_pk);
			logger.info("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存目录角色关系成功！");
		} catch (Exception e) {
			logger.error("【时间】："+currentTime()+";【用户】："+loginUser+"；【执行】：保存目录角色关系失败！报错："+e.getMessage(),e);
			temp.append(e.getMessage());
		}
		
		if (temp.length() == 0) {
			result.put("result", "success");
			CategoryLinkQueryParam categoryLinkQueryParam_auth = new CategoryLinkQueryParam();
			categoryLinkQueryParam_auth.setCategoryId(categoryId);
			List<CategoryLinkEntity> listAuth = cateService.getList(categoryLinkQueryParam_auth);
			// authrole is built the same way as in create: one name per stored link, joined by
			// commas with the last comma removed.
			if(listAuth.size()>0){
				String authRole="";
				for(int j=0;j<listAuth.size();j++){
					Object obj1 = JSONArray.fromObject("[" + listAuth.get(j).getLinkName() + "]").getJSONObject(0).get("name");
	    			authRole=authRole+obj1.toString()+",";
				}
				result.put("authrole", authRole.substring(0, authRole.length()-1));
			}else{
				result.put("authrole", "");
			}
		} else {
			result.put("result", "error");
			result.put("msg", temp.toString());
		}
		
		return result.toString();
	}
	
	
	//当前时间
	public String currentTime(){  
        // A new SimpleDateFormat is created on every call, because a single instance shared by
        // concurrent requests would not be thread-safe.
        Date date=new Date();  
        DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        return format.format(date);
   }
	
	
}
