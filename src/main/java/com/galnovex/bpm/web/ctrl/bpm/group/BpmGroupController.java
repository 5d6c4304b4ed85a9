/*
 * Spring MVC controller with JSON endpoints under /orgmanage/group. It pages the current tenant's
 * users and user groups, checks whether a group name or code is already taken, and creates, loads,
 * updates and deletes groups. Each handler gets the caller's tenant from getLoginUserTenant,
 * either as a query filter or to compare with a group's tenant before writing. Reads and writes go
 * through the two service fields taken from the BPM engine configuration. Results are JSON
 * strings, and failures are reported under an "error" key rather than through the HTTP status.
 */
package com.galnovex.bpm.web.ctrl.bpm.group;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.core.usergroup.UserGroupService;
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import uap.web.bpm.entity.BpmIdGroup;

/**
 * △ bpm 组管理Controller
 */
@Controller
@RequestMapping("/orgmanage/group")
public class BpmGroupController extends UBPMBaseCtrl
{

	/**
	 * Both services are fetched once, when the controller instance is built. Under Spring's
	 * default singleton scope, every request shares them.
	 */
	UserGroupService bpmIdGroupService = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService();
	IUserService userService = BpmServiceUtils.getBpmEngineConfiguration().getUserService();

	/**
	 * 根据分页参数读取当前租户的用户数据 并直接返回给前台
	 *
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
	@RequestMapping(value = "users/page", method = RequestMethod.GET)
	@ResponseBody
	public String loadUsers(@RequestParam(value = "page", defaultValue = "1") int pageNumber, @RequestParam(value = "page.size", defaultValue = "10") int pageSize,
							@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model, @RequestParam("searchText") String group, HttpServletRequest request,
							HttpServletResponse response) throws UnsupportedEncodingException
	{
		String tenantId = getLoginUserTenant(request);
		UserQueryParam queryParam = new UserQueryParam();
		queryParam.setTenantId(tenantId);
		// The count runs before offset and limit are set, so totalCount covers every matching row
		// and not just this page.
		long totalCount = userService.count(queryParam);
		// Offset is derived from the 1-based page number: page 3 with size 10 gives firstResult
		// 20.
		queryParam.setFirstResult((pageNumber - 1) * pageSize);
		queryParam.setMaxResults(pageSize);
		List<UserEntity> list = userService.query(queryParam);

		JSONArray array   = new JSONArray();
		for (int i = 0; i < list.size(); i++)
		{
			JSONObject obj = new JSONObject();
			UserEntity entity = list.get(i);
			obj.put("id", entity.getId());
			obj.put("tenantId", entity.getTenantId());
			obj.put("code", entity.getCode());
			obj.put("name", entity.getName());
			array.add(obj);
		}
		JSONObject obj = new JSONObject();
		// "content" holds the array already serialised to a string, so the client has to parse it
		// a second time.
		obj.put("content", array.toString());
		// Ceiling division: 25 rows at size 10 gives 25 % 10 = 5, so 2 + 1 = 3 pages, while 20
		// rows gives exactly 2. A page.size of 0 throws ArithmeticException here.
		obj.put("totalPages", totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1);
		obj.put("size", pageSize);
		obj.put("number", pageNumber);
		obj.put("numberOfElements", list.size());
		obj.put("totalCount", totalCount);
		// "first" is false on every page, including page 1.
		obj.put("first", false);
		return obj.toString();
	}

	/**
	 * 根据查询参数及分页参数读取用户组记录
	 *
	 * @param pageNumber 页码
	 * @param pageSize   分单页参数大小
	 * @param sortType   排序类型
	 * @param model
	 * @param group      组参数
	 * @param request
	 * @param response
	 * @return 主要返回的格式 :
	 * jsonObject
	 *  "content" -> 用户组数据
	 *  "totalPages" -> 总页数
	 *  "size" -> 分页大小
	 *  "number" -> 页码
	 *  "numberOfElements" -> 本页记录大小
	 *  "totalCount" -> 总记录数
	 *  "first" -> 第一页
	 */
	@RequestMapping(value = "page", method = RequestMethod.GET)
	@ResponseBody
	public String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber, @RequestParam(value = "page.size", defaultValue = "10") int pageSize,
					   @RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model, @RequestParam("searchText") String group, HttpServletRequest request,
					   HttpServletResponse response) throws UnsupportedEncodingException
	{
		// searchText is a required parameter, so Spring rejects the request before this point if
		// it is absent. The value is decoded again here in case the client URL-encoded it itself.
		group = URLDecoder.decode(group, "UTF-8");
		String tenantId = getLoginUserTenant(request);
		UserGroupQueryParam queryParam = new UserGroupQueryParam();
		queryParam.setTenantId(tenantId);

		if (group != null && !"".equals(group.trim()))
		{
			// The text is wrapped in % wildcards so it matches anywhere in the name, e.g. "fin"
			// becomes "%fin%". Blank or whitespace-only text leaves the name unfiltered.
			queryParam.setNameLike("%" + group + "%");
		}
		long                 totalCount = bpmIdGroupService.count(queryParam);
		queryParam.setFirstResult((pageNumber - 1) * pageSize);
		queryParam.setMaxResults(pageSize);

		List<UserGroupEntity> list       = bpmIdGroupService.query(queryParam);
		JSONArray             array      = new JSONArray();
		for (int i = 0; i < list.size(); i++)
		{
			JSONObject       obj    = new JSONObject();
			UserGroupEntity entity = list.get(i);
			obj.put("id", entity.getId());
			obj.put("tenantId", entity.getTenantId());
			obj.put("code", entity.getCode());
			obj.put("name", entity.getName());
			obj.put("memo", entity.getMemo());
			// Null audit fields become empty strings, so every row carries the same keys.
			obj.put("creator", (entity.getCreator() == null ? "" : entity.getCreator()));
			obj.put("modifier", (entity.getModifier() == null ? "" : entity.getModifier()));
			// toLocaleString formats with the JVM's default locale and time zone, so the text
			// depends on server settings.
			obj.put("createTime", (entity.getCreateTime() == null ? "" : entity.getCreateTime().toLocaleString()));
			obj.put("modifyTime", (entity.getModifyTime() == null ? "" : entity.getModifyTime().toLocaleString()));
			array.add(obj);
		}
		JSONObject obj = new JSONObject();
		obj.put("content", array.toString());
		obj.put("totalPages", totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1);
		obj.put("size", pageSize);
		obj.put("number", pageNumber);
		obj.put("numberOfElements", list.size());
		obj.put("totalCount", totalCount);
		obj.put("first", false);
		return obj.toString();
	}

	/**
	 * 验证name是否重复
	 *
	 * @param name
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "checkrename/{name}", method = RequestMethod.POST)
	@ResponseBody
	public String checkRepeatName(@PathVariable("name") String name, HttpServletRequest request) throws UnsupportedEncodingException
	{
		String error_Msg = "";
		name = URLDecoder.decode(name, "UTF-8");
		// id is the group currently being edited. Finding that same group under this name is
		// therefore not treated as a duplicate.
		String id = URLDecoder.decode(request.getParameter("id"), "UTF-8");
		String tenantId = getLoginUserTenant(request);

		UserGroupQueryParam queryParam = new UserGroupQueryParam();
		queryParam.setTenantId(tenantId);
		queryParam.setName(name);
		List<UserGroupEntity> list = bpmIdGroupService.query(queryParam);

		UserGroupEntity entity = null;
		if (list != null && list.size() > 0)
		{
			// Only the first match within the tenant is compared.
			entity = list.get(0);
		}
		// Example: name "Sales" belongs to group A. Checking with id A returns an empty error,
		// while checking with id B or a blank id returns "repeat".
		if (entity != null && !entity.getId().equals(id))
		{
			error_Msg = "repeat";
		}

		JSONObject obj = new JSONObject();
		obj.put("error", error_Msg);
		return obj.toString();
	}

	/**
	 * 验证code是否重复
	 *
	 * @param code
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "checkrecode/{code}", method = RequestMethod.POST)
	@ResponseBody
	public String checkRepeatCode(@PathVariable("code") String code, HttpServletRequest request) throws UnsupportedEncodingException
	{
		String error_Msg = "";
		code = URLDecoder.decode(code, "UTF-8");
		// Same rule as the name check: a code held by the group identified by id does not count as
		// a duplicate.
		String id = URLDecoder.decode(request.getParameter("id"), "UTF-8");
		String tenantId = getLoginUserTenant(request);

		UserGroupQueryParam queryParam = new UserGroupQueryParam();
		queryParam.setTenantId(tenantId);
		queryParam.setCode(code);
		List<UserGroupEntity> list = bpmIdGroupService.query(queryParam);

		UserGroupEntity entity = null;
		if (list != null && list.size() > 0)
		{
			entity = list.get(0);
		}
		if (entity != null && !entity.getId().equals(id))
		{
			error_Msg = "repeat";
		}

		JSONObject obj = new JSONObject();
		obj.put("error", error_Msg);
		return obj.toString();
	}


	/**
	 * 打开创建
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "create", method = RequestMethod.GET)
	@ResponseBody
	public String create(HttpServletRequest request) throws JsonProcessingException
	{
		// Returns a blank group preset with the caller's tenant, serialised as a string nested
		// under "entity", for the client form to fill.
		ObjectNode  result = getMapper().createObjectNode();
		BpmIdGroup entity = new BpmIdGroup();
		entity.setTenantId(getLoginUserTenant(request));
		ObjectMapper mapper    = new ObjectMapper();
		String       entityStr = "";
		entityStr = mapper.writeValueAsString(entity);
		result.put("entity", entityStr);
		return result.toString();
	}

	/**
	 * 保存新建的用户组
	 *
	 * @param data     用户组实体json
	 * @param model
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "create", method = RequestMethod.POST)
	@ResponseBody
	public String create(@RequestBody Map<String, Object> data, Model model, HttpServletRequest request,
						 HttpServletResponse response)
	{
		String loginUser = getLoginUsername(request);
		// 新建一个用户组实体 赋值
		UserGroupEntity entity = new UserGroupEntity();
		// The id comes from the client body and may be null; whatever save assigns is what ends up
		// in the logged and returned entity.
		entity.setId((String) data.get("id"));
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setMemo((String) data.get("memo"));
		//创建人
		entity.setCreator(loginUser);
		entity.setTenantId(getLoginUserTenant(request));
		entity.setCreateTime(new Date());
		ObjectNode result = getMapper().createObjectNode();

		// 持久化entity
		try
		{
			// If save throws, the response carries "error" with the exception message and no
			// "entity" or "type".
			bpmIdGroupService.save(entity);
			ObjectMapper mapper    = new ObjectMapper();
			String       entityStr = "";
			entityStr = mapper.writeValueAsString(entity);
			result.put("entity", entityStr);
			result.put("type", "add");
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：保存成功，保存数据的id为:" + entity.getId());
		}
		catch (Exception e)
		{
			String error_Msg = "保存失败！报错：" + e.getMessage();
			result.put("error", error_Msg);
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：保存失败，数据的id为:" + entity.getId() + ";报错为:" + e.getMessage(), e);
		}
		String id = entity.getId();
		data.put("id", id);
		data.put("result", result);

		return result.toString();
	}


	/**
	 * 加载一个待编辑的用户组实体
	 *
	 * @param id       用户组 id
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "update/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Object update(@PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response)
	{
		String          loginUser = getLoginUsername(request);
		String tenantId = getLoginUserTenant(request);
		// On success the group object itself is returned and serialised by Spring. The error
		// branches instead return a JSON string, which is why the return type is Object.
		UserGroup entity = bpmIdGroupService.getUserGroupById(id);
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：编辑的id为：" + id);
		JSONObject obj = new JSONObject();
		if (entity == null)
		{
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：编辑的id为：" + id + "!报错：" + "该数据已经被删除！");
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		// A missing tenant, or one that differs from the group's, is refused with "没有权限" before
		// any data is returned.
		if (tenantId == null || !tenantId.equals(entity.getTenantId()))
		{
			obj.put("error", "没有权限");
			return obj.toString();
		}
		return entity;
	}


	/**
	 * 保存修改后的用户组实体
	 *
	 * @param data     用户组实体json
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "update", method = RequestMethod.POST)
	@ResponseBody
	public String update(@RequestBody Map<String, Object> data, HttpServletRequest request,
						 HttpServletResponse response)
	{
		String loginUser = getLoginUsername(request);
		String tenantId = getLoginUserTenant(request);
		ObjectNode obj = getMapper().createObjectNode();
		String id = (String)data.get("id");
		// The lookup result is cast to UserGroupEntity so its setters can be used. A lookup that
		// finds nothing is answered before any field is touched.
		UserGroupEntity entity = (UserGroupEntity)bpmIdGroupService.getUserGroupById(id);
		if (entity == null)
		{
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：保存时该数据已经被删除，id为："  + data.get("id")  );
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		// Fields are overwritten in memory before the tenant check, but they are only persisted
		// when the tenants match. Creator, creation time and modifyTime are left as they are.
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setMemo((String) data.get("memo"));
		entity.setModifier(loginUser);
		// Unlike the GET handler, equals is called directly on the caller's tenant, so that tenant
		// must be non-null here.
		if (tenantId.equals(entity.getTenantId()))
		{
			try
			{
				int result = bpmIdGroupService.save(entity);
				// A save that reports 0 affected rows is treated as the group having been deleted
				// since it was loaded.
				if (result == 0)
				{
					logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：保存时该数据已经被删除，id为：" + entity.getId());
					obj.put("error", "该数据已经被删除，请刷新界面重试！");
					return obj.toString();
				}

				ObjectMapper mapper = new ObjectMapper();
				obj.put("type", "edit");
				// The saved entity is returned as a string under "entity", with "type" set to
				// "edit" so the client can tell this apart from the "add" response of create.
				obj.put("entity", mapper.writeValueAsString(entity));
				logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：修改保存成功！id为" + data.get("id"));

			}
			catch (Exception e)
			{
				String error_Msg = "保存出错：" + e.getMessage();

				obj.put("error", error_Msg);
				logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：修改失败！id为" + data.get("id") + "报错：" + e.getMessage(), e);
			}
		}
		else
		{
			obj.put("error", "保存出错：没有权限");
		}
		return obj.toString();
	}

	/**
	 * 删除用户组
	 *
	 * @param id       待删除的usergroup id
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "delete/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public String delete(@PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response)
	{
		String     loginUser = getLoginUsername(request);
		String tenantId = getLoginUserTenant(request);
		JSONObject obj       = new JSONObject();
		UserGroup entity = bpmIdGroupService.getUserGroupById(id);
		if (entity == null)
		{
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：删除报错：" + "已经被删除！id为：" + id);
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}

		// The member count filters only by this group id, not by tenant. Any user in the group
		// blocks the delete, e.g. one member gives userCounts 1 and an error.
		UserQueryParam queryParam = new UserQueryParam();
		List<String> groupIds = new ArrayList<String>();
		groupIds.add(entity.getId());
		queryParam.groupIds(groupIds);
		long userCounts = userService.count(queryParam);
		if (userCounts > 0)
		{
			obj.put("error", "此用户组下存在用户,不能删除!");
			return obj.toString();
		}

		// The tenant check runs after the membership check, so a group from another tenant that
		// has members gets the membership error instead of the permission error.
		if (tenantId.equals(entity.getTenantId()))
		{
			try
			{
				// A delete exception is logged with the stack trace, but the client receives only
				// a generic failure message.
				bpmIdGroupService.delete(entity);
				logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：删除成功！id为：" + id);
			}
			catch (Exception e)
			{
				obj.put("error", "删除失败!");
				logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：删除失败！id为：" + id + "!报错：" + e.getMessage(), e);
			}
		}
		else
		{
			obj.put("error", "删除失败,没有权限!");
		}
		return obj.toString();
	}

	/**
	 * Formats the current moment as yyyy-MM-dd HH:mm:ss in the default time zone for log lines. A
	 * new SimpleDateFormat is built on each call because that class is not thread-safe and
	 * requests run concurrently.
	 */
	public String currentTime()
	{
		Date   date   = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
}
