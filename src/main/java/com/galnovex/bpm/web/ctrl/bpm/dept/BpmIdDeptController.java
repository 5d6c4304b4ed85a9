/*
 * Serves the department records of the caller's tenant under /orgmanage/dept: leaf listing, paged
 * name search, duplicate name and code checks, and create, read, update and delete. Handlers take
 * the tenant from getLoginUserTenant and pass it to BpmIdDeptService, and the read, update and
 * delete paths refuse a record whose tenant differs. List content and the entity in create and
 * update answers are embedded as JSON text inside the outer object, so a client parses them twice.
 * Handled failures are reported in an error field of the JSON answer.
 */
package com.galnovex.bpm.web.ctrl.bpm.dept;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import uap.web.bpm.entity.BpmIdDept;
import uap.web.bpm.service.BpmIdDeptService;

@Controller
@RequestMapping(value = "/orgmanage/dept")
public class BpmIdDeptController extends UBPMBaseCtrl {
	
	@Autowired
	private BpmIdDeptService bpmIdDeptService;
	
	/**
     * 返回当前租户下的叶子部门列表
     * @return
     */
    @RequestMapping(value = "leafdept", method = RequestMethod.GET)
    @ResponseBody
    public String selectLeafDeptList (HttpServletRequest request,HttpServletResponse response) {
        String tenantId = this.getLoginUserTenant(request);
        
        // Only leaf departments of the caller's tenant are listed, which is default_tenant for a
        // caller with no login.
        List<BpmIdDept> list = bpmIdDeptService.selectLeafDeptList(tenantId);
        JSONArray array = new JSONArray();
        for(int i=0;i<list.size();i++){
        	JSONObject obj = new JSONObject();
        	BpmIdDept entity = list.get(i);
        	obj.put("id",entity.getId());
        	obj.put("tenantId",entity.getTenantId());
        	obj.put("parentId",entity.getParentId());
        	obj.put("code",entity.getCode());
        	obj.put("name",entity.getName());
        	obj.put("memo",entity.getMemo());
        	// A null creator, modifier or time becomes an empty string, so these four keys always
        	// carry a string.
        	String empty = "";
        	obj.put("creator",entity.getCreator()==null?empty:entity.getCreator());
        	obj.put("modifier",entity.getModifier()==null?empty:entity.getModifier());
        	obj.put("createTime",entity.getCreateTime()==null?empty:entity.getCreateTime());
        	obj.put("modifyTime",entity.getModifyTime()==null?empty:entity.getModifyTime());
        	array.add(obj);
        }
        
        JSONObject obj = new JSONObject();
    	// The array is stored as its JSON text, and no paging fields are added, unlike the page
    	// answer.
    	obj.put("content",array.toString());

		return obj.toString();
    }
    
    /**
     * 分页返回列表数据
     * @param pageNumber
     * @param pageSize
     * @param sortType
     * @param model
     * @param group
     * @param request
     * @param response
     * @return
     * @throws UnsupportedEncodingException
     */
    @RequestMapping(value = "page", method = RequestMethod.GET)
    @ResponseBody
    public String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
    		@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
    		@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
    		@RequestParam(value = "searchText") String group,HttpServletRequest request,HttpServletResponse response) throws UnsupportedEncodingException {
    	
    	// The required searchText is URL-decoded again as UTF-8, on top of any container decoding,
    	// and is then used as the name filter for both the count and the page query.
    	group = URLDecoder.decode(group, "UTF-8");
        String tenantId = this.getLoginUserTenant(request);
        
        //总数量
        int totalCount = bpmIdDeptService.countByNameLike(tenantId, group);
        // Pages are 1-based: page 3 with size 10 asks for offset 20 and at most 10 rows.
        List<BpmIdDept> list = bpmIdDeptService.selectByNameLike(tenantId, group, (pageNumber-1)*pageSize, pageSize);

        JSONArray array = new JSONArray();
        for(int i=0;i<list.size();i++){
        	JSONObject obj = new JSONObject();
        	BpmIdDept entity = list.get(i);
        	obj.put("id",entity.getId());
        	obj.put("tenantId",entity.getTenantId());
        	obj.put("parentId",entity.getParentId());
        	obj.put("code",entity.getCode());
        	obj.put("name",entity.getName());
        	obj.put("memo",entity.getMemo());
        	String empty = "";
        	obj.put("creator",entity.getCreator()==null?empty:entity.getCreator());
        	obj.put("modifier",entity.getModifier()==null?empty:entity.getModifier());
        	obj.put("createTime",entity.getCreateTime()==null?empty:entity.getCreateTime());
        	obj.put("modifyTime",entity.getModifyTime()==null?empty:entity.getModifyTime());
        	array.add(obj);
        }
        
        JSONObject obj = new JSONObject();
    	obj.put("content",array.toString());
    	// This is ceiling division: 25 rows at size 10 give 2 remainder 5, so 3 pages, while 20
    	// rows give exactly 2. pageSize must be positive, because zero makes the modulo throw
    	// ArithmeticException.
    	obj.put("totalPages", ((totalCount%pageSize)==0)?(totalCount/pageSize):totalCount/pageSize+1);
    	obj.put("size", pageSize);
    	obj.put("number", pageNumber);
    	// This is the row count on this page, which can be below size on the last page.
    	obj.put("numberOfElements", list.size());
    	obj.put("totalCount", totalCount);
    	obj.put("first", false);

		return obj.toString();
    }
    
    /**
     * 校验名称是否存在
     * @param name
     * @return
     * @throws UnsupportedEncodingException 
     */
    @RequestMapping(value = "checkrename/{name}", method = RequestMethod.POST)
    @ResponseBody
    public String checkRepeatName(@PathVariable("name") String name,HttpServletRequest request) throws UnsupportedEncodingException {
    	String error_Msg = "";
    	name = URLDecoder.decode(name, "UTF-8");
    	// The request must carry an id parameter, since URLDecoder.decode does not accept null. A
    	// name held by the record with that same id is not a repeat, so an edit can keep its own
    	// name, while an id no record has makes any match a repeat.
    	String id = URLDecoder.decode(request.getParameter("id"), "UTF-8");
        String tenantId = this.getLoginUserTenant(request);

    	BpmIdDept entity = bpmIdDeptService.selectByName(tenantId,name);
    	// For example, editing record A and sending A's name finds A itself, the ids match and the
    	// error stays empty. Sending a name held by record B yields repeat.
    	if(entity != null && !entity.getId().equals(id)){
    		// 已经存在
    		error_Msg = "repeat";
    	}
		// error is the empty string when the value is free and repeat otherwise.
		JSONObject obj = new JSONObject();
    	obj.put("error", error_Msg);
		return obj.toString();
    }
    
    /**
     * 校验编号是否存在
     * @param code
     * @return
     * @throws UnsupportedEncodingException 
     */
    @RequestMapping(value = "checkrecode/{code}", method = RequestMethod.POST)
    @ResponseBody
    public String checkRepeatCode(@PathVariable("code") String code,HttpServletRequest request) throws UnsupportedEncodingException {
    	String error_Msg = "";
    	code = URLDecoder.decode(code, "UTF-8");
    	// Same id rule as the name check, applied to the code within the tenant.
    	String id = URLDecoder.decode(request.getParameter("id"), "UTF-8");
        String tenantId = this.getLoginUserTenant(request);
        
    	BpmIdDept entity = bpmIdDeptService.selectByCode(tenantId,code);
    	if(entity != null && !entity.getId().equals(id)){
    		// 已经存在
    		error_Msg = "repeat";
    	}

		JSONObject obj = new JSONObject();
    	obj.put("error", error_Msg);
		return obj.toString();
    }
    
    /**
     * 添加部门页面
     */
    @RequestMapping(value = "create",method = RequestMethod.GET)
	public @ResponseBody String create(HttpServletRequest request) throws JsonProcessingException {
    	// Returns a form template: a fresh entity with the caller's tenant filled in, serialised
    	// as JSON text into the entity field.
    	ObjectNode result = getMapper().createObjectNode();
		BpmIdDept entity = new BpmIdDept();
        entity.setTenantId(this.getLoginUserTenant(request));

		ObjectMapper mapper = new ObjectMapper();
		String entityStr = "";
		entityStr = mapper.writeValueAsString(entity);
		result.put("entity", entityStr);
		return result.toString();
	}
	
	/**
	 * 新建保存部门
	 * @param data
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "create", method = RequestMethod.POST)
	public @ResponseBody String create(@RequestBody Map<String, Object> data,Model model, HttpServletRequest request,HttpServletResponse response) {
		String loginUser = this.getLoginUsername(request);
		BpmIdDept entity = new BpmIdDept();
		
		// Only id, parentId, name, code and memo come from the body. Creator, creation time and
		// tenant are taken from the session and the clock, overriding anything sent.
		entity.setId((String) data.get("id"));
		entity.setParentId((String) data.get("parentId"));
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setMemo((String) data.get("memo"));
		entity.setCreateTime(currentTime());
		entity.setCreator(loginUser);
		entity.setTenantId(this.getLoginUserTenant(request));
		// A supplied non-blank id is kept as is. A null, empty or whitespace-only id is replaced
		// by a random UUID string.
		if (entity.getId() == null || entity.getId().trim().length() == 0) {
			// id为空的时候重新生成id
			entity.setId(UUID.randomUUID().toString());
		}
		
		ObjectNode result = getMapper().createObjectNode();
		// If the insert or the re-read throws, the answer carries only error, with no entity or
		// type.
		try {
			bpmIdDeptService.addBpmIdDept(entity);
			ObjectMapper mapper = new ObjectMapper();
			String entityStr = "";
			// 插入成功后再重新读取数据来刷新前台
			BpmIdDept entity_return = bpmIdDeptService.selectById(entity.getId());
			entityStr = mapper.writeValueAsString(entity_return);
			result.put("entity", entityStr);
			result.put("type", "add");
			
			logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存成功，保存数据的id为:"+entity.getId());
		} catch (Exception e) {
			String error_Msg = "保存失败！报错："+e.getMessage();
			result.put("error", error_Msg);
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存失败，数据的id为:"+entity.getId()+";报错为:"+e.getMessage(),e);
		}

		// The final id and the result node are also written back into the request body map.
		String id = entity.getId();
		data.put("id", id);
		data.put("result", result);
		return result.toString();
	}
	
    /**
     * 编辑页面
     * @param id
     * @return
     */
	@RequestMapping(value = "update/{id}", method = RequestMethod.GET)
	public @ResponseBody Object update(@PathVariable("id") String id,HttpServletRequest request,HttpServletResponse response) {
		String loginUser = this.getLoginUsername(request);
		// Answers with either a JSON error string or the entity object itself for the response
		// body converter. The tenant check runs only once the record is found.
		BpmIdDept entity = bpmIdDeptService.selectById(id);
		logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：编辑的id为："+id);
		JSONObject obj = new JSONObject();
    	if(entity == null){
    		logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：编辑的id为："+id+"!报错："+"该数据已经被删除！");
    		obj.put("error", "该数据已经被删除，请刷新界面重试！");
    		return obj.toString();
    	}
    	// A record of another tenant is refused; a caller with no login compares as
    	// default_tenant.
    	if(!this.getLoginUserTenant(request).equals(entity.getTenantId())){
    		obj.put("error", "查询出错：没有权限");
    		return obj.toString();
    	}
    	return entity;
	}
	
	/**
	 * 更新页面中部门数据
	 * @param data
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "update", method = RequestMethod.POST)
	public @ResponseBody String update(@RequestBody Map<String, Object> data,HttpServletRequest request,HttpServletResponse response) {
		String loginUser = this.getLoginUsername(request);
    	String tenantId = this.getLoginUserTenant(request);
    	ObjectNode obj = getMapper().createObjectNode();
    	// The stored record is reloaded, so tenant, creator and creation time keep their values.
    	// The four body fields overwrite theirs, and an absent key sets that field to null.
    	BpmIdDept entity = bpmIdDeptService.selectById((String) data.get("id"));
    	if(entity == null){
    		logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存时该数据已经被删除，id为："+(String) data.get("id"));
    		obj.put("error", "该数据已经被删除，请刷新界面重试！");
    		return obj.toString();
    	}
    	entity.setParentId((String) data.get("parentId"));
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setMemo((String) data.get("memo"));
		entity.setModifyTime(this.currentTime());
		entity.setModifier(loginUser);

		// The tenant check comes after the in-memory changes but before the update call, so a
		// mismatch stores nothing.
		if(tenantId.equals(entity.getTenantId())){
			try{
				int result = bpmIdDeptService.updateBpmIdDeptById(entity);
				// 0表示已删除
				if(result==0){
					logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存时该数据已经被删除，id为："+entity.getId());
					obj.put("error", "该数据已经被删除，请刷新界面重试！");
					return obj.toString();
				}
				ObjectMapper mapper = new ObjectMapper();
				obj.put("type", "edit");
				// Echoes the modified in-memory entity rather than re-reading it as create does.
				obj.put("entity", mapper.writeValueAsString(entity));
				
				logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：修改保存成功！id为"+(String) data.get("id"));
			}catch (Exception e) {
				String error_Msg = "保存出错："+e.getMessage();
				obj.put("error", error_Msg);
				logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：修改失败！id为"+(String) data.get("id")+"报错："+e.getMessage(),e);
			}
		}else{
			obj.put("error", "保存出错：没有权限");
		}

		return obj.toString();
	}
    
	/**
	 * 删除部门定义
	 * @param id
	 * @return
	 */
    @RequestMapping(value = "delete/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public String delete(@PathVariable("id") String id,HttpServletRequest request,HttpServletResponse response) {
    	String loginUser = this.getLoginUsername(request);
        String tenantId = this.getLoginUserTenant(request);
    	JSONObject obj = new JSONObject();
		// A missing record and a foreign tenant both answer with error. A successful delete
		// answers with an empty object.
		BpmIdDept entity = bpmIdDeptService.selectById(id);
		if(entity==null){
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除报错："+"已经被删除！id为："+id);
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		if(tenantId.equals(entity.getTenantId())){
			try{
				bpmIdDeptService.deleteBpmIdDeptById(id);
				logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除成功！id为："+id);
			}catch(Exception e){
				obj.put("error", "删除失败!");
				logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除失败！id为："+id+"!报错："+e.getMessage(),e);
			}
		}else{
			obj.put("error", "删除失败,没有权限!");
		}
        return obj.toString();
    }
    
    /**  
		  * 得到当前时间  
		  *   
		  * @return  
		  */    
    public String currentTime() {
		// A fresh SimpleDateFormat per call keeps that non-thread-safe formatter out of shared
		// state across concurrent requests. The text uses the JVM default time zone and feeds both
		// the stored create and modify times and the log lines.
		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
    }
}
