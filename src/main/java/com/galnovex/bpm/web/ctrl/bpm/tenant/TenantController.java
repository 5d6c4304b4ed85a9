/*
 * Spring MVC controller under /orgmanage/tenant that serves JSON for managing tenants, where a
 * tenant with a parent is treated as an application and one without as a directory. It lists
 * tenants scoped to the login user's tenant and supports create, edit, a name/code duplicate
 * check, and delete, each guarded by an existence check and, for edits, a revision check. Key
 * generation and key delete both use a two-step protocol: a request with param "info" returns a
 * confirmation message, and a second request performs the action. Deleting an application first
 * clears the authenticated tenant context, then removes its process models, deployments and
 * historic process instances in batches before removing the tenant row. Responses are JSON strings
 * whose keys (error, success, message, content, entity) tell the client what happened.
 */
package com.galnovex.bpm.web.ctrl.bpm.tenant;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.core.impl.TenantQueryParam;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.scrt.ApplicationToken;
import com.galnovex.bpm.scrt.TokenGenerator;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.utils.BeanUtils;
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

import org.activiti.engine.history.HistoricProcessInstance;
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

@Controller
@RequestMapping(value = "/orgmanage/tenant")
public class TenantController extends UBPMBaseCtrl {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Fetched from the BPM engine configuration in the constructor, not injected, so the engine
	 * configuration must already be available when Spring instantiates this controller.
	 */
	private TenantService service;

	public TenantController() {
		this.service = BpmServiceUtils.getBpmEngineConfiguration().getTenantService();
	}

	/**
	 * Spring-injected, used by createKey to build the client token and server credential pair.
	 */
	@Autowired
	private TokenGenerator tokenGenerator;

	/**
	 * 
	 * 生成系统列表数据 JSON数据
	 * 
	 * @param pageNumber
	 *            页号
	 * @param pageSize
	 *            每页条数
	 * @param model
	 *            MODEL
	 * @return json数据
	 * @throws UnsupportedEncodingException
	 */
	@SuppressWarnings("deprecation")
	@RequestMapping(value = "page", method = RequestMethod.GET)
	public @ResponseBody String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
			ServletRequest request) throws UnsupportedEncodingException {
		// A null user means the request is not logged in, and the handler returns a null body
		// without querying anything.
		ShiroDbRealm.ShiroUser cuser = getLoginUser(request);
		if (cuser == null) { // 未登录用户访问
			return null;
		}
		// 当前登录用户的视角：租户id
		String tenantId = cuser.getTenantId();
		String loginUser = cuser.loginName;
		List<TenantEntity> list = null;
		// 前台检索框参数
		String codeParam = request.getParameter("code") == null ? null : request.getParameter("code");
		String nameParam = request.getParameter("name") == null ? null : request.getParameter("name");
		// 中文转码
		String code = codeParam == null ? null : URLDecoder.decode(codeParam, "UTF-8");
		String name = nameParam == null ? null : URLDecoder.decode(nameParam, "UTF-8");
		// 构造查询参数
		TenantQueryParam queryParam = new TenantQueryParam();
		// 视角
		queryParam.setTenantId(tenantId);
		// Both the tenant id and the parent alternative receive the login user's tenant id, which
		// scopes the listing to that tenant's view.
		queryParam.setOrParent(tenantId);
		// 检索框参数
		if (!(StringUtils.isEmpty(code))) {
			// Wraps the term for a SQL LIKE contains match, so code "ab" becomes "%ab%"; null or
			// empty input adds no filter.
			queryParam.setCodeLike("%" + code + "%");
		}
		if (!(StringUtils.isEmpty(name))) {
			queryParam.setNameLike("%" + name + "%");
		}
		// 排序条件
		queryParam.orderByCreateTime();
		list = this.service.query(queryParam);

		// The null guard here only protects the log line's count.
		int size = list == null ? 0 : list.size();
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
				"；【执行】：查询目录成功！目录条数为：" + size);
		JSONArray array = new JSONArray();
		// A fresh SimpleDateFormat per request, since instances of that class are not thread-safe
		// and must not be shared between concurrent requests.
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		for (int i = 0; i < list.size(); i++) {
			JSONObject obj = new JSONObject();
			TenantEntity entity = list.get(i);
			obj.put("id", entity.getId());
			obj.put("revision", entity.getRevision());
			obj.put("code", entity.getCode());
			obj.put("name", entity.getName());
			// A missing date is sent as an empty string rather than JSON null.
			obj.put("createTime", entity.getCreateTime() == null ? "" : sdformat.format(entity.getCreateTime()));
			obj.put("modifyTime", entity.getModifyTime() == null ? "" : sdformat.format(entity.getModifyTime()));
			obj.put("parent", entity.getParent());
			array.add(obj);
		}
		JSONObject obj = new JSONObject();
		// The array is stored as a string value, not as a nested array, so the client must parse
		// "content" a second time.
		obj.put("content", array.toString());
		return obj.toString();
	}

	/**
	 * 
	 * 根据租户id生成KEY
	 * 
	 * @param id
	 *            ID
	 * @return 生成结果
	 */
	@SuppressWarnings("unused")
	@RequestMapping(value = "createKey/{id}", method = RequestMethod.POST)
	public @ResponseBody String createKey(@PathVariable("id") String id, HttpServletRequest request) {
		// "info" marks the confirmation step; any other value, or none, means generate now.
		String param = request.getParameter("param");
		String loginUser = this.getLoginUsername(request);
		ObjectNode obj = getMapper().createObjectNode();
		TenantEntity entity = (TenantEntity) this.service.getTenantById(id);

		if (entity == null) {
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：生成key，id为：" + id + "!该租户已经被删除，请刷新界面重试！");
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		String confim_message = null;

		// Only asks for confirmation when a token already exists. With no existing token, even an
		// "info" request generates one right away.
		if ("info".equals(param) && StringUtils.isNoneBlank(entity.getToken())) {
			confim_message = "确认重新生成KEY（已引用将失效！）?！";
			obj.put("message", confim_message);
		} else {

			try {
				// The token is derived from the tenant code and id; the client token is stored as
				// the tenant's token and the server credential as its credential.
				ApplicationToken tokenInfo = this.tokenGenerator.createToken(entity.getCode(), entity.getId());
				entity.setToken(tokenInfo.clientToken());
				entity.setCredential(tokenInfo.serverCredential());
				entity.setModifyTime(new Date());
				int result = 0;
				// A result of 0 is read as the row having changed under us, and the user is told
				// to refresh.
				result = this.service.save(entity);
				if (result == 0) {
					logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
							"；【执行】：生成key时出错了，id为：" + entity.getId());
					obj.put("error", "该数据已经被修改，请刷新界面重试！");
				} else {
					// 移除旧缓存
					sessionCacheManager.removeCache("REST_CACHE_TOKEN_" + entity.getCode());

					logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
							"；【执行】：生成key成功，id为：" + entity.getId() + "！");
					obj.put("success", "生成key成功！");

				}
			} catch (Exception e) {
				// Failures in token creation or save are reported as a generic error, and the
				// detail only goes to the log.
				logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
						"；【执行】：生成key出错" + e.getMessage() + "，id为：" + entity.getId());
				obj.put("error", "生成key出错，请刷新界面重试！");
			}
		}
		return obj.toString();
	}

	/**
	 * 
	 * 根据应用id 判断是否可以导出KEY
	 * 
	 * @param id
	 *            ID
	 * @return 导出结果
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */
	@RequestMapping(value = "checkExportKey/{id}", method = RequestMethod.POST)
	public @ResponseBody String checkExportKey(@PathVariable("id") String id, HttpServletRequest request)
			throws JsonGenerationException, JsonMappingException, IOException {
		String loginUser = this.getLoginUsername(request);
		ObjectNode obj = getMapper().createObjectNode();
		TenantEntity entity = (TenantEntity) this.service.getTenantById(id);
		if (entity == null) {
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：导出key，id为：" + id + "!该应用已经被删除，请刷新界面重试！");
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		// Only a null token counts as missing; an empty string passes this check.
		if (entity.getToken() == null) {
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：导出key，id为：" + id + "！该应用没有key，请先生成！");
			obj.put("error", "该数据没有key，请先生成！");
		} else {
			// Lets the client decide whether to call exportKey, which streams a file and has no
			// JSON error path of its own.
			obj.put("success", "导出Key成功！");
		}
		return obj.toString();
	}

	/**
	 * 
	 * 根据应用id 导出KEY
	 * 
	 * @param id
	 *            ID
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */
	@RequestMapping(value = "exportKey/{id}", method = RequestMethod.POST)
	public @ResponseBody void exportKey(@PathVariable("id") String id, HttpServletResponse response,
			HttpServletRequest request) throws JsonGenerationException, JsonMappingException, IOException {
		String loginUser = this.getLoginUsername(request);
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
				"；【执行】：导出key，id为：" + id);
		TenantEntity entity = getEntity(id);
		String filename = "app.token";
		// Clears any buffered headers or body before the download headers are set.
		response.reset();
		// The download name is always app.token, whatever the tenant.
		response.setHeader("Content-Disposition", "attachment; filename=" + filename);
		response.setContentType("text/plain");
		BufferedOutputStream buff = null;
		ServletOutputStream outSTr = null;
		try {
			outSTr = response.getOutputStream();
			buff = new BufferedOutputStream(outSTr);
			// A tenant without a token yields an empty file.
			String apptoken = entity.getToken() == null ? "" : entity.getToken();
			buff.write(apptoken.getBytes("utf-8"));
			buff.flush();
			buff.close();
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：导出key成功，id为：" + id + "!");

		} catch (Exception e) {
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：导出key失败，id为：" + id + "!错误原因：" + e);
			e.printStackTrace();
		} finally {
			// Closing is attempted again here, and any exception from closing is only printed.
			try {
				buff.close();
				outSTr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 通过id，获取实体
	 * 
	 * @param id
	 * @return
	 */
	private TenantEntity getEntity(String id) {
		// The service result is cast, so the service must return a TenantEntity for any id it
		// finds.
		return (TenantEntity) this.service.getTenantById(id);
	}

	/**
	 * 新增（添加应用）--前
	 * 
	 * @param request
	 *            （org,parent）
	 * @return
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */
	@RequestMapping(value = "create", method = RequestMethod.GET)
	public @ResponseBody String createBefore(HttpServletRequest request)
			throws JsonGenerationException, JsonMappingException, IOException {

		ObjectNode result = getMapper().createObjectNode();

		String loginUser = getLoginUsername(request);
		// Both org and parent must be sent; each is URL-decoded before use.
		String org = URLDecoder.decode(request.getParameter("org"), "UTF-8");
		String parent = URLDecoder.decode(request.getParameter("parent"), "UTF-8");
		TenantEntity entity = new TenantEntity();

		// A non-empty parent means a new application under that parent, and an empty one means a
		// new directory.
		if (!parent.equals("") && parent != null) { // 应用
			// 父级不存在
			if (getEntity(parent) == null) {
				// The error is put next to the blank entity, which is still returned below.
				result.put("error", "数据已被删除，请刷新页面后重试！");
			}
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：新增应用！视角为:" + org);

		} else { // 目录
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：新增目录！");
		}

		ObjectMapper mapper = new ObjectMapper();
		String entityStr = "";
		// Serializes the blank entity with the codehaus Jackson mapper and embeds it as a string
		// value under "entity".
		entityStr = mapper.writeValueAsString(entity);
		result.put("entity", entityStr);
		return result.toString();
	}

	/**
	 * 保存（添加应用时）
	 * 
	 * @param data:json 格式的实体
	 * @return
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */
	@RequestMapping(value = "create", method = RequestMethod.POST)
	public @ResponseBody String create(@RequestBody Map<String, Object> data, HttpServletRequest request)
			throws JsonGenerationException, JsonMappingException, IOException {

		String loginUser = getLoginUsername(request);
		// 新增租户实体
		TenantEntity entity = new TenantEntity();
		entity.setId((String) data.get("id"));
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		ObjectNode result = getMapper().createObjectNode();
		String par = (String) data.get("parent");
		// A blank parent, or the literal text "null", creates a directory; anything else is taken
		// as a parent id for a new application.
		if (!(StringUtils.isBlank(par)) && !("null".equals(par))) {// 当为添加应用时
			entity.setParent(par);
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：保存新增应用！");
			// The parent is re-checked before saving, so a parent deleted in the meantime stops
			// the save with an error.
			if (getEntity(par) == null) {
				result.put("error", "数据已被删除，请刷新页面后重试！");
				return result.toString();
			}
		} else { // 添加目录
			entity.setParent(null);
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：保存新增目录！");
		}

		// The creation time is set on the server, not taken from the request body.
		entity.setCreateTime(new Date());
		try {
			this.service.save(entity);
			ObjectMapper mapper = new ObjectMapper();
			String entityStr = "";
			// Serialized after save, so the response reflects the entity as it stands after the
			// service call.
			entityStr = mapper.writeValueAsString(entity);
			result.put("entity", entityStr);
			// "add" tells the client to insert the returned entity rather than replace one.
			result.put("type", "add");
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：保存成功，保存数据的id为:" + entity.getId());
		} catch (Exception e) {
			String error_Msg = "保存失败！报错：" + e.getMessage();
			result.put("error", error_Msg);
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：保存失败，数据的id为:" + entity.getId() + ";报错为:" + e.getMessage(), e);
		}
		String id = entity.getId();
		data.put("id", id);
		data.put("result", result);
		return result.toString();
	}

	/**
	 * 添加/修改检查名称或代码重现
	 * 
	 * @param nameOrCode
	 *            ：name/code id:当前租户ID
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping(value = "checkre/{nameOrCode}", method = RequestMethod.POST)
	public @ResponseBody String checkRepeat(@PathVariable("nameOrCode") String nameOrCode, HttpServletRequest request)
			throws UnsupportedEncodingException {
		String error_Msg = "";
		// cn must be "name" or "code" and id must be present. The path value is decoded before
		// matching.
		nameOrCode = URLDecoder.decode(nameOrCode, "UTF-8");
		String id = URLDecoder.decode(request.getParameter("id"), "UTF-8");
		List<TenantEntity> listByName = null;
		// 根据输入名称或者代码检查重复
		if (request.getParameter("cn").equals("name")) {
			TenantQueryParam tenantQueryParam = new TenantQueryParam();
			tenantQueryParam.setName(nameOrCode);
			listByName = this.service.query(tenantQueryParam);
		} else if (request.getParameter("cn").equals("code")) {
			TenantQueryParam tenantQueryParam = new TenantQueryParam();
			tenantQueryParam.setCode(nameOrCode);
			listByName = this.service.query(tenantQueryParam);
		}

		// 重复性检查
		if (listByName.size() != 0) { // 查询该名称或代码存在时，重复
			// 当查询该代码或名称只有该一条的时候，并且和当前租户相同时，则不重复
			if (listByName.size() == 1 && listByName.get(0).getId().trim().equals(id.trim())) {
				error_Msg = "";
			} else {
				error_Msg = "repeat";
			}
		}
		JSONObject obj = new JSONObject();
		// An empty message means no duplicate was found.
		obj.put("message", error_Msg);
		return obj.toString();
	}

	/**
	 * 编辑--根据id，获取实体
	 * 
	 * @param id
	 *            租户id
	 * @return 租户实体
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping(value = "update/{id}", method = RequestMethod.GET)
	public @ResponseBody Object update(@PathVariable("id") String id, HttpServletRequest request,
			HttpServletResponse response, Model model) throws UnsupportedEncodingException {
		String loginUser = this.getLoginUsername(request);
		id = URLDecoder.decode(id, "UTF-8");
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
				"；【执行】：编辑目录，id为：" + id);
		TenantEntity entity = getEntity(id);
		JSONObject obj = new JSONObject();
		TenantEntityWithParentInfo tenantEntityWithParentInfo = new TenantEntityWithParentInfo();
		BeanUtils.copyProperties(tenantEntityWithParentInfo, entity);
		// 先查询是否存在
		if (entity == null) {
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：编辑目录时该数据已经被删除，id为：" + id);
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		// Attaches the parent tenant so the edit view can show it; directories have no parent and
		// skip this.
		if (StringUtils.isNotBlank(entity.getParent())) {
			tenantEntityWithParentInfo.setParentTenant(getEntity(entity.getParent()));
		}
		// Spring's message converter serializes this object, while the error path above returns a
		// prebuilt JSON string.
		return tenantEntityWithParentInfo;
	}

	/**
	 * 保存--编辑的应用数据
	 * 
	 * @param data:json格式的entity
	 * @return 结果
	 */
	@RequestMapping(value = "save", method = RequestMethod.POST)
	public @ResponseBody String update(@RequestBody Map<String, Object> data, HttpServletRequest request) {
		String loginUser = this.getLoginUsername(request);
		ObjectNode obj = getMapper().createObjectNode();
		String id = (String) data.get("id");
		TenantEntity entity = getEntity(id);
		// 检查该数据是否已经被删除
		if (entity == null) {
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：保存目录时该数据已经被删除，id为：" + (String) data.get("id"));
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		// 检查该数据是否已经被修改
		if (entity.getRevision() != Integer.parseInt((String) data.get("revision"))) {
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：保存目录时该数据已经被修改，id为：" + (String) data.get("id"));
			obj.put("error", "该数据已经被修改，请刷新界面重试！");
			return obj.toString();
		}
		// Only name and code are taken from the body; the parent is left unchanged.
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setModifyTime(new Date());
		try {
			int result = 0;
			// A 0 result means another writer got in between the revision check and the save.
			result = this.service.save(entity);
			if (result == 0) {
				logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
						"；【执行】：保存目录时该数据已经被修改，id为：" + entity.getId());
				obj.put("error", "该数据已经被修改，请刷新界面重试！");
				return obj.toString();
			}
			// Advances the in-memory revision so the returned entity carries the value the client
			// must send on its next edit.
			entity.setRevision(entity.getRevisionNext());
			ObjectMapper mapper = new ObjectMapper();
			obj.put("type", "edit");
			obj.put("entity", mapper.writeValueAsString(entity));
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：修改租户保存成功！id为" + (String) data.get("id"));
		} catch (Exception e) {
			String error_Msg = "保存出错：" + e.getMessage();
			obj.put("error", error_Msg);
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：修改租户失败！id为" + (String) data.get("id") + "报错：" + e.getMessage(), e);
		}

		return obj.toString();
	}

	/**
	 * 根据id删除租户
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping(value = "delete/{id}", method = RequestMethod.DELETE)
	public @ResponseBody String delete(@PathVariable("id") String id, HttpServletRequest request)
			throws UnsupportedEncodingException {
		String loginUser = this.getLoginUsername(request);
		// "info" asks for a confirmation message, and "delete" performs the removal; the parameter
		// must be present.
		String param = request.getParameter("param");

		id = URLDecoder.decode(id, "UTF-8");
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
				"；【执行】：删除目录，id为：" + id);
		// 查询、删除的是该租户的数据：手动将上下文的租户id设置成空
		BpmAuthentication.setAuthenticatedTenantId(null);
		TenantEntity currentEntity = getEntity(id);

		if (currentEntity == null) {
			JSONObject obj = new JSONObject();
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：删除时该数据已经被删除，id为：" + id);
			obj.put("content", "该数据已经被删除，请刷新页面后重试！");
			return obj.toString();
		}
		String parent = currentEntity.getParent();
		// Only a tenant with a non-blank parent other than itself can be deleted; directories fall
		// to the else branch and are refused.
		if (!StringUtils.isBlank(parent) && !id.equals(parent)) { // 应用时

			String error_Msg = "";
			String confim_message = "";

			TenantQueryParam tenantQueryParam = new TenantQueryParam();
			// Any tenant naming this one as its parent blocks the deletion.
			tenantQueryParam.setParent(id);
			List<TenantEntity> queryList = this.service.query(tenantQueryParam);

			int size = queryList == null ? 0 : queryList.size();
			if (size > 0) {
				logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
						"；【执行】：删除目录时，提示该根目录下有应用,请删除后再试!");
				error_Msg = "该应用包下有应用或应用包,请删除后再试!";
			}
			// info：
			// 删除的应用下可能存在流程定义（model）、流程部署记录(工作流定义库)(deployment)、流程实例及历史流程（历史流程库）(historyProcessIns)
			// 流程发起运行（没有及时删除的在任务库、变量表、事件表、流程实例(进行时)也要删除，表中的数据跟随着历史表中而删除，无需手动调用删除表的方法）,因此提示用户，不敢保证看到删干净了
			if (param.equals("info") && error_Msg.equals("")) {
				// 查当期租户下的流程定义数量
				long modelCount = BpmServiceUtils.getRepositoryService().createModelQuery().modelTenantId(id).count();
				// 查当期租户下的流程部署数量
				long deployCount = BpmServiceUtils.getRepositoryService().createDeploymentQuery()
						.deploymentTenantId(id).count();
				// 查当期租户下的流程实例数量
				long processInsCount = BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery()
						.processInstanceTenantId(id).count();
				// The confirmation text is set only when at least one count is positive; otherwise
				// message is empty.
				if (deployCount > 0 || modelCount > 0 || processInsCount > 0) {
					confim_message = "删除该租户时会将该应用下的流程定义或流程实例一起删除！";
					logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
							"；【执行】：删除目录时，提示确认信息：删除该应用时会将该应用下的流程定义或流程部署一起删除!");
				}
			} else if (param.equals("delete") && error_Msg.equals("")) {
				// 查当期租户下的流程定义数量
				long modelCount = BpmServiceUtils.getRepositoryService().createModelQuery().modelTenantId(id).count();
				// 需要删除的模型表（所有）
				if (modelCount > 0) {
					// Works in batches of 500 and always reads the first page, because each round
					// deletes what it read. For example, 1200 models give page 2, so three rounds
					// of up to 500 each.
					int maxResults = 500;
					int page = (int) (modelCount / maxResults);
					for (int firstResult = 0; firstResult <= page; firstResult++) {
						List<org.activiti.engine.repository.Model> list = BpmServiceUtils.getRepositoryService()
								.createModelQuery().modelTenantId(id).listPage(0, maxResults);
						for (org.activiti.engine.repository.Model model : list) {
							BpmServiceUtils.getRepositoryService().deleteModel(model.getId());
							logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser
									+ "；【执行】：删除模型表成功！用户已确认！模型表id为:" + model.getId());
						}
					}

				}

				// 查当期租户下的流程部署数量
				long deployCount = BpmServiceUtils.getRepositoryService().createDeploymentQuery()
						.deploymentTenantId(id).count();
				// 需要删除的流程部署表
				if (deployCount > 0) {
					List<String> noDelete = new ArrayList<String>();
					// With cascade, the Activiti deleteDeployment call also removes process
					// instances and history belonging to that deployment.
					boolean cascade = true;
					int maxResults = 500;
					int page = (int) (deployCount / maxResults);
					for (int firstResult = 0; firstResult <= page; firstResult++) {
						List<Deployment> list = BpmServiceUtils.getRepositoryService().createDeploymentQuery()
								.deploymentTenantId(id).listPage(noDelete.size(), maxResults);
						for (Deployment deployment : list) {
							try {
								BpmServiceUtils.getRepositoryService().deleteDeployment(deployment.getId(), cascade);
								logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser
										+ "；【执行】：删除部署表成功！用户已确认！部署表id为:" + deployment.getId());
							} catch (Exception e) {
								logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser
										+ "；【执行】：删除部署表失败！用户已确认！部署表id为:" + deployment.getId() + "报错：" + e.getMessage(),
										e);
								noDelete.add(deployment.getId());
							}
						}
					}
				}
				// 查当期租户下的流程实例数量
				long proinsCount = BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery()
						.processInstanceTenantId(id).count();
				// 需要删除的流程实例表数量
				if (proinsCount > 0) {
					List<String> noDelete = new ArrayList<String>();
					int maxResults = 500;

					int page = (int) (proinsCount / maxResults);
					for (int firstResult = 0; firstResult <= page; firstResult++) {
						List<HistoricProcessInstance> list = BpmServiceUtils.getHistoryService()
								.createHistoricProcessInstanceQuery().processInstanceTenantId(id)
								.listPage(noDelete.size(), maxResults);
						for (HistoricProcessInstance obj : list) {
							try {
								BpmServiceUtils.getHistoryService().deleteHistoricProcessInstance(obj.getId());
								logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser
										+ "；【执行】：删除流程实例历史表成功！用户已确认！部署表id为:" + obj.getId());
							} catch (Exception e) {
								logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser
										+ "；【执行】：删除流程实例历史表失败！用户已确认！部署表id为:" + obj.getId() + "报错：" + e.getMessage(), e);
								noDelete.add(obj.getId());

							}
						}
					}
				}
			}
			// Runs only on the "delete" step with no child tenants; failures in the per-item
			// deletions above do not stop it.
			if (error_Msg.equals("") && param.equals("delete")) {
				try {
					this.service.delete(currentEntity);
					logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
							"；【执行】：删除目录成功！删除的目录为id：" + currentEntity.getId());
				} catch (Exception e) {
					logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser +
							"；【执行】：删除目录失败！id为：" + currentEntity.getId() + ";报错：" + e.getMessage(), e);
					error_Msg = "删除失败！报错：" + e.getMessage();
				}
			}
			JSONObject obj = new JSONObject();
			// "content" carries a blocking error or "", and "message" carries any confirmation
			// text.
			obj.put("content", error_Msg);
			obj.put("message", confim_message);
			return obj.toString();

		} else {
			JSONObject obj = new JSONObject();
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
					"；【执行】：非子租户不允许删除！，id为：" + id);
			// Directories and self-parented tenants are refused here.
			obj.put("content", "非子租户不允许删除！");
			return obj.toString();
		}
	}

	/**
	 * 获取新建应用包的相关信息
	 * 
	 * @return
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */
	@RequestMapping(value = "create/{id}", method = RequestMethod.GET)
	public @ResponseBody String create(@PathVariable("id") String id, HttpServletRequest request)
			throws JsonGenerationException, JsonMappingException, IOException {
		ObjectNode result = getMapper().createObjectNode();
		String loginUser = getLoginUsername(request);
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser +
				"；【执行】：新增应用包！");
		TenantEntity parent = null;
		// A blank id or the text "null" means a new root package with no parent.
		if (StringUtils.isNotBlank(id) && !("null".equals(id))) {
			parent = getEntity(id);
			// 父级不存在
			JSONObject obj = new JSONObject();
			// An id naming a tenant that no longer exists returns an error instead of a blank
			// entity.
			if (parent == null) {
				obj.put("error", "该数据已经被删除，请刷新界面重试！");
				return obj.toString();
			}
		}
		TenantEntityWithParentInfo entity = new TenantEntityWithParentInfo();
		// The parent is null for a root package, and the blank entity is serialized with that.
		entity.setParentTenant(parent);

		ObjectMapper mapper = new ObjectMapper();
		String entityStr = "";
		entityStr = mapper.writeValueAsString(entity);
		result.put("entity", entityStr);
		return result.toString();

	}

	/**
	 * 获取当前时间
	 * 
	 * @return 格式为 yyyy-MM-dd HH:mm:ss 的当前时间
	 */
	public String currentTime() {
		Date date = new Date();
		// Builds a new formatter on each call; the result is only used to stamp the log messages
		// in this controller.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

}
