/*
 * Serves tenant-scoped user management as JSON: paging, creating, code-duplicate checks, loading,
 * updating, deleting, and bulk import from CSV or Excel uploads. Most handlers take the login
 * user's name or tenant from the request through base-class helpers, call the shared user service,
 * and return a JSON string, with write failures caught and reported in an "error" field. Passwords
 * are stored as a hex SHA-1 hash with a fresh random hex salt, made by entryptPassword or
 * generateSaltAndPsw. Import runs fileupload, which parses each file into headers and rows and
 * describes every column, then addUsers, which maps columns, rejects duplicate or existing codes,
 * inserts the users and links them to orgs.
 */
package com.galnovex.bpm.web.ctrl.bpm.user;

import com.csvreader.CsvReader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.UserLinkTypeEnum;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;
import com.galnovex.bpm.web.ctrl.bpm.processdefination.BreakOutException;
import com.galnovex.web.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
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
import org.springside.modules.security.utils.Digests;
import org.springside.modules.utils.Encodes;

import uap.web.ecmgr.service.account.ShiroDbRealm;

@Controller
@RequestMapping(value = "/orgmanage/user")
public class BpmUserController extends UBPMBaseCtrl {
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Fetched once when the controller is built; addUsers instead reaches the user service through
	 * the engine configuration on each call.
	 */
	private IUserService userService = BpmServiceUtils.getUserService();

	/**
	 * Both hashing helpers use these values, so users created by hand and by import hash the same
	 * way: 8 salt bytes, 1024 SHA-1 iterations.
	 */
	public static final String HASH_ALGORITHM = "SHA-1";
	public static final int HASH_INTERATIONS = 1024;
	private static final int SALT_SIZE = 8;

	/**
	 * 获取用户信息
	 * @param pageNumber
	 * @param pageSize
	 * @param sortType
	 * @param model
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value = { "page" }, method = RequestMethod.GET)
	@ResponseBody
	public String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model, ServletRequest request) throws UnsupportedEncodingException {
		// The tenant limits both the count and the page query, so one tenant never pages through
		// another's users.
		String tenantId = getLoginUserTenant(request);
		
		String userName = request.getParameter("searchusername");
		String deptId = request.getParameter("deptId");
		// A blank deptId is sent to the query as an empty string rather than null.
		if( StringUtils.isBlank(deptId) ){
			deptId = "";
		}
		UserQueryParam userQueryParam= new UserQueryParam();
		userQueryParam.setTenantId(tenantId);
		userQueryParam.setOrg(deptId);
		if( StringUtils.isNotBlank(userName)) {
			// The search term arrives URL-encoded and is decoded as UTF-8, then wrapped for a
			// contains match: "ab" becomes "%ab%".
			userName = java.net.URLDecoder.decode(userName, "UTF-8");
			userQueryParam.setNameLike("%"+userName+"%");
		}
		// Pages are 1-based: page=3 with page.size=10 starts at row 20 and reads up to 10 rows.
		userQueryParam.setFirstResult((pageNumber - 1) * pageSize);
		userQueryParam.setMaxResults(pageSize);
		JSONObject json = new JSONObject();

		long totalPages = 0;
		
		// The count runs first and the page query only when it is positive, so an empty result
		// costs a single query.
		long totalCount = userService.getUserCount(userQueryParam);
		if (totalCount > 0L) {
			List<UserEntity> userList = userService.getUsers(userQueryParam);
			JSONArray array = new JSONArray();
			java.text.SimpleDateFormat sdformat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < userList.size(); i++) {
				UserEntity entity = userList.get(i);
				// Null entries are skipped, so content can hold fewer items than size.
				if( entity == null ){
					continue;
				}
				JSONObject obj = new JSONObject();
				obj.put("id", entity.getId());
				obj.put("version", entity.getRevision());
				obj.put("code", entity.getCode());
				obj.put("name", entity.getName());
				obj.put("mail", entity.getMail());
				obj.put("phone", entity.getPhone());
				obj.put("createTime", entity.getCreateTime() == null ? "" : sdformat.format(entity.getCreateTime()));
				obj.put("modifyTime", entity.getModifyTime() == null ? "" : sdformat.format(entity.getModifyTime()));
				obj.put("org", entity.getOrg());
				obj.put("tenantId", entity.getTenantId());
				array.add(obj);
			}
			json.put("content", array);
			// Ceiling division: 25 users at size 10 gives 2 with remainder 5, so totalPages
			// becomes 3.
			totalPages = totalCount / pageSize;
			if (totalCount % pageSize != 0L){
				totalPages += 1L;
			}
		}
		// These defaults make every response carry content, size, totalCount, first and
		// totalPages; with no users content is an empty array and totalPages stays 0.
		if (!json.containsKey("content")){
			json.put("content", new JSONArray());
		}
		if (!json.containsKey("size")){
			json.put("size", Integer.valueOf(pageSize));
		}
		if (!json.containsKey("totalCount")){
			json.put("totalCount", Long.valueOf(totalCount));
		}
		if (!json.containsKey("first")){
			json.put("first", Boolean.valueOf(false));
		}
		if (!json.containsKey("totalPages"))
			json.put("totalPages", Long.valueOf(totalPages));
		return json.toString();
	}
	
	/**
	 * 创建用户
	 * @param request
	 * @return
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	@RequestMapping(value = { "create" }, method = RequestMethod.GET)
	@ResponseBody
	public String add(HttpServletRequest request) throws JsonGenerationException, JsonMappingException, IOException {
		
		// Returns a blank user that only carries the login user's tenant, for the client to fill
		// in.
		ObjectNode result = getMapper().createObjectNode();
		
		UserEntity entity = new UserEntity();	
		ShiroDbRealm.ShiroUser cuser = getLoginUser(request);
		
		entity.setTenantId(cuser.getTenantId());
		ObjectMapper mapper = new ObjectMapper();
		String entityStr = "";
		// 实体对象转成json
		entityStr = mapper.writeValueAsString(entity);
		// The entity is stored as a JSON string inside the result, not as a nested object, so the
		// client must parse it a second time.
		result.put("entity", entityStr);
		return result.toString();
	}

	/**
	 * 保存用户
	 * @param data
	 * @return
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	@RequestMapping(value = { "create" }, method = RequestMethod.POST)
	@ResponseBody
	public String create(@RequestBody Map<String, Object> data, HttpServletRequest resq)
			throws JsonGenerationException, JsonMappingException, IOException {
		
		String loginUser =getLoginUsername(resq);
		
		UserEntity entity = new UserEntity();
		// Each value is cast to String, so a non-string value in the body throws
		// ClassCastException before the try block and is not reported in "error".
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setMail((String) data.get("mail"));
		entity.setPhone((String) data.get("phone"));
		String psw = (String) data.get("password");
		// A blank password falls back to the user's code.
		if( org.apache.commons.lang3.StringUtils.isBlank(psw) ){
			psw = (String) data.get("code");
		}
		entity.setPassword(psw);
		entity.setOrg((String) data.get("orgId"));
		entity.setEnable(true);

		ShiroDbRealm.ShiroUser cuser = getLoginUser(resq);
		String tenantId = cuser.getTenantId();
		entity.setTenantId(tenantId);

		ObjectNode result = getMapper().createObjectNode();

		// Hashing must run before saveUser, since it replaces the plain password with its hash and
		// sets the salt that is stored with it.
		entryptPassword(entity);
		try{
			userService.saveUser(entity);
			// The link ties the new user to the chosen org; entity.getId() is read after saveUser
			// because this method never sets the id itself.
			UserLinkEntity userLink = new UserLinkEntity();
			userLink.setTenantId(tenantId);
			userLink.setUserId(entity.getId());
			userLink.setTargetId(entity.getOrg());
			userLink.setType(UserLinkTypeEnum.org.name());
			this.userService.save(userLink);	
			
			ObjectMapper mapper = new ObjectMapper();
			String entityStr = "";
			
			// The user is reloaded after saving so the returned entity shows what the service
			// stored.
			UserEntity entity_return = userService.getUserById(entity.getId());
			// 实体对象转成json
			entityStr = mapper.writeValueAsString(entity_return);
			result.put("entity", entityStr);
			result.put("type", "add");
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：保存成功，保存数据的id为:" + entity.getId());
		}catch(Exception e){
			String error_Msg ="保存失败！报错：" + e.getMessage();
			result.put("error", error_Msg);
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：保存失败，数据的id为:" + entity.getId()
					+ ";报错为:" + e.getMessage(), e);
		}

		String id = entity.getId();
		data.put("id", id);
		data.put("result", result);
		
		return result.toString();
	}
	
	/**
	 * Hashes the password in place: a new 8-byte salt (16 hex chars) is stored on the user, and
	 * the password becomes the 40-hex-char SHA-1 digest of its bytes with that salt over 1024
	 * rounds. A fresh salt is drawn on each call, so the same password hashes differently every
	 * time; getBytes() uses the platform default charset.
	 */
	private void entryptPassword(UserEntity user) {
		if (user.getPassword() == null || "".equals(user.getPassword())){
			user.setPassword("admin");//设置默认密码为admin。
		}
		byte[] salt = Digests.generateSalt(SALT_SIZE);
		user.setSalt(Encodes.encodeHex(salt));

		byte[] hashPassword = Digests.sha1(user.getPassword().getBytes(), salt, HASH_INTERATIONS);
		user.setPassword(Encodes.encodeHex(hashPassword));
	}

	/**
	 * 检查重复
	 * @param nameOrCode
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value = { "check/{nameOrCode}" }, method = RequestMethod.POST)
	@ResponseBody
	public String checkRepeat(@PathVariable("nameOrCode") String nameOrCode, HttpServletRequest request) throws UnsupportedEncodingException {
		
		String error_Msg ="";
		// The code from the path and the id parameter are both URL-decoded as UTF-8 before
		// comparison.
		nameOrCode = java.net.URLDecoder.decode(nameOrCode, "UTF-8");
		String id = java.net.URLDecoder.decode(request.getParameter("id"), "UTF-8");
		// Only cn=code runs a check; any other value returns an empty message.
		if( request.getParameter("cn").equals("code")) {
			UserEntity userEntity = userService.getUserByCode(nameOrCode);
			if( userEntity != null ) {
				// A match on the user's own id is not a duplicate, so editing a user without
				// changing its code passes; ids are trimmed before comparing.
				if( userEntity.getId().trim().equals(id.trim()) ) {
					error_Msg = "";
				}else {
					error_Msg = "repeat";
				}
			}
		}
		JSONObject obj = new JSONObject();
		obj.put("message", error_Msg);
		return obj.toString();
	}
	
	/**
	 * 获取用户信息
	 * @param id
	 * @return
	 */
	@RequestMapping(value = { "update/{id}" }, method = RequestMethod.GET)
	@ResponseBody
	public Object update(@PathVariable("id") String id, HttpServletRequest resq) {
		
		String loginUser =getLoginUsername(resq);
		
		UserEntity entity = userService.getUserById(id);
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：编辑用户！id为：" + id);
		JSONObject obj = new JSONObject();
		if( entity == null ){
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：编辑用户！id为：" + id + "!报错："
					+ "该数据已经被修改！");
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		return entity;
	}

	/**
	 * 更新用户信息
	 * @param data
	 * @return
	 */
	@RequestMapping(value = { "update" }, method = RequestMethod.POST)
	@ResponseBody
	public String update(@RequestBody Map<String, Object> data, HttpServletRequest resq) {
		
		String loginUser = getLoginUsername(resq);
		
		ObjectNode obj = getMapper().createObjectNode();

		// The stored user is reloaded so that only the fields copied below change.
		UserEntity entity = userService.getUserById((String) data.get("id"));

		if( entity == null ){
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：保存用户时该数据已经被删除，id为："
					+ (String) data.get("id"));
			obj.put("error", "该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		
		// 乐观锁
		Object revision = data.get("revision");
		if( revision != null && StringUtils.isNotEmpty(revision.toString()) ) {
			if (entity.getRevision() != Integer.parseInt(revision.toString())) {
				logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：保存用户时该数据已经被修改，id为："
						+ (String) data.get("id"));
				obj.put("error", "该数据已经被修改，请刷新界面重试！");
				return obj.toString();
			}
		}

		// 重设密码
		String code = (String) data.get("code");
		// When the code changes, the password is reset to the new code and rehashed with a new
		// salt, e.g. code "u01" changed to "u02" sets the password to the hash of "u02"; an
		// unchanged code keeps the stored hash and salt.
		if (!entity.getCode().equals(code)) {
			entity.setPassword(code);
			entryptPassword(entity);
		}
		
		// Only name, code, phone and mail are taken from the request; org, enable state and
		// password fields in the body are ignored.
		entity.setName((String) data.get("name"));
		entity.setCode((String) data.get("code"));
		entity.setPhone((String) data.get("phone"));
		entity.setMail((String) data.get("mail"));

		entity.setModifyTime(new Date());
		try {
			// A result of 0 rows updated is reported as concurrent modification, the same message
			// as the revision check.
			int result = userService.updateUser(entity);
			if( result == 0 ){
				logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：保存用户时该数据已经被修改，id为："
						+ entity.getId());
				obj.put("error", "该数据已经被修改，请刷新界面重试！");
				return obj.toString();
			}
					
			ObjectMapper mapper = new ObjectMapper();			
			obj.put("type", "edit");
			// The updated entity goes back as a JSON string inside "entity", mirroring create.
			obj.put("entity", mapper.writeValueAsString(entity));
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：修改用户保存成功！id为"
					+ (String) data.get("id"));
		} catch (Exception e) {
			String error_Msg ="保存出错：" + e.getMessage();
			obj.put("error", error_Msg);
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：修改用户失败！id为"
					+ (String) data.get("id") + "报错：" + e.getMessage(), e);
		}
		return obj.toString();
	}

	/**
	 * 删除用户
	 * @param id
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = { "delete/{id}" }, method = RequestMethod.DELETE)
	@ResponseBody
	public String delete(@PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response) {
		
		String loginUser =getLoginUsername(request);
		
		JSONObject obj = new JSONObject();
		UserEntity entity = userService.getUserById(id);
		if( entity == null ){
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：删除用户报错：" + "该用户"
					+ "已经被删除！用户id为：" + id);
			obj.put("error", "该用户已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		// 判断是否是系统管理员，系统默认管理员是不能被删除的
		if (entity.isSysadmin()) {
			obj.put("error", "不能删除管理员!");
			return obj.toString();
		}

		try {
			userService.deleteUser(entity);
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：删除用户成功！id为：" + id);
		} catch (Exception e) {
			obj.put("error", "删除失败!");
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：删除用户失败！用户id为："
					+ id + "!报错：" + e.getMessage(), e);
		}
		return obj.toString();
	}
	/**
	 * Builds a new formatter on each call; the text is only used to stamp log lines.
	 */
	public String currentTime(){
		Date date=new Date();  
		DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		return format.format(date);
	}
	
	@RequestMapping(value="imports/{orgId}", method=RequestMethod.POST)
	@ResponseBody
	public String fileupload(@PathVariable("orgId") String orgId, final HttpServletRequest request){
		
		String loginUser =getLoginUsername(request);
				
		String fileName = null;
		ShiroDbRealm.ShiroUser cuser = getLoginUser(request);
		String tenantId = cuser.getTenantId();
		JSONObject obj = new JSONObject();
		String errorMessage = "";
		int sucessConut = 0;
		// The resolver is built here with default settings and only used to detect and parse
		// multipart content.
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
		MultipartFile file = null;
		StringBuffer fileError = new StringBuffer();
		if (multipartResolver.isMultipart(request)) {
			MultipartHttpServletRequest multiRequest = null;
			// Under Shiro the wrapped request is unwrapped before parsing; a request Spring
			// already parsed is used as is, and any other is parsed here.
			if ((request instanceof ShiroHttpServletRequest)) {
				multiRequest = multipartResolver
						.resolveMultipart((HttpServletRequest) ((ShiroHttpServletRequest) request).getRequest());
			} else if ((request instanceof MultipartHttpServletRequest)) {
				multiRequest = (MultipartHttpServletRequest) request;
			} else {
				multiRequest = multipartResolver.resolveMultipart(request);
			}
			Iterator<String> iter = multiRequest.getFileNames();
			String curFileError = null;
			String[] headers = null;
			// The import description, column list and row list are reused for every uploaded file
			// and cleared at the start of each, so "entity" in the response describes the last
			// file that got that far.
			UserImport userImport = new UserImport();
			List<UserImportDedail> userImportDedails = new ArrayList<UserImportDedail>();
			List<String[]> dataList = new ArrayList<String[]>();
			while (iter.hasNext()) {
				file = multiRequest.getFile(iter.next().toString());
				headers = null;
				userImportDedails.clear();
				dataList.clear();
				fileName = file.getOriginalFilename();
				userImport.setName(fileName);
				logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：导入文件文件名为：" + fileName);
				InputStream inputStream = null;
				// A file with an unsupported extension only adds a note to fileError; the loop
				// goes on with the next file.
				if ((!isCsv(fileName)) && (!isExcelxlsx(fileName)) && (!isExcelxls(fileName))) {
					curFileError = "[" + fileName + "]文件类型不正确！（*.csv、*.xls、*.xlsx、）";
					fileError.append(curFileError);
				} else {
					try {
						if (isCsv(fileName)) {
							inputStream = file.getInputStream();
							// CSV is read as UTF-8; the first record becomes the headers and every
							// later record is kept as a raw string array.
							CsvReader csvReader = new CsvReader(inputStream, Charset.forName("utf-8"));

							if (csvReader.readHeaders()) {
								headers = csvReader.getHeaders();
							}

							while (csvReader.readRecord()) {
								dataList.add(csvReader.getValues());
							}

							csvReader.close();
						} else if ((isExcelxlsx(fileName)) || (isExcelxls(fileName))) {
							inputStream = file.getInputStream();
							org.apache.poi.ss.usermodel.Workbook wb = null;
							// The extension picks the workbook format: .xlsx opens as XSSF, .xls
							// as HSSF.
							if (isExcelxlsx(fileName)) {
								wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(inputStream);
							} else {
								wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook(inputStream);
							}
							// Only the first sheet is read. Row 0 gives the headers and later rows
							// give data; null rows are skipped, so an empty row 0 leaves headers
							// null. Each row is sized by getLastCellNum, so rows may differ in
							// length and missing cells become null. A workbook with no sheets is
							// skipped.
							if (wb.getNumberOfSheets() != 0) {
								org.apache.poi.ss.usermodel.Sheet sheet = wb.getSheetAt(0);

								int rowCount = sheet.getLastRowNum();

								for (int rowNum = 0; rowNum <= rowCount; rowNum++) {
									boolean isHeadRow = rowNum == 0;

									org.apache.poi.ss.usermodel.Row row = sheet.getRow(rowNum);
									if (row == null) {
										continue;
									}
									int cellCount = row.getLastCellNum();

									if (isHeadRow) {
										headers = new String[cellCount];
										for (int cellIndexTemp = 0; cellIndexTemp < cellCount; cellIndexTemp++) {
											org.apache.poi.ss.usermodel.Cell cell = row.getCell(cellIndexTemp);

											String cellText = getCellText(cell);

											headers[cellIndexTemp] = cellText;
										}
									} else {
										String[] dataTem = new String[cellCount];
										for (int cellIndexTemp = 0; cellIndexTemp < cellCount; cellIndexTemp++) {
											org.apache.poi.ss.usermodel.Cell cell = row.getCell(cellIndexTemp);

											String cellText = getCellText(cell);

											dataTem[cellIndexTemp] = cellText;
										}
										dataList.add(dataTem);
									}
								}
								wb.close();
							} else {
								// 没有工作表的文件直接跳过
								continue;
							}
						}

						// With no headers, 15 unnamed columns are assumed; below they are named
						// "[0]" to "[14]".
						if ((headers == null) || (headers.length == 0)) {
							headers = new String[15];
						}

						// Each column is described by name, index and up to three sample values;
						// addUsers uses this list to map columns to user fields.
						for (int i = 0; i < headers.length; i++) {
							UserImportDedail userImportDedail = new UserImportDedail();

							String columnName = headers[i];
							if ((columnName == null) || ("".equals(columnName.trim()))) {
								columnName = "[" + i + "]";
							}
							userImportDedail.setFiledName(columnName);
							userImportDedail.setFiledIndex(i);

							userImportDedail.setExamples(getExamples(dataList, i));

							userImportDedails.add(userImportDedail);
						}

						userImport.setUserImportDedails(userImportDedails);

						obj.put("entity", JSONObject.fromObject(userImport).toString());

						sucessConut = addUsers(userImportDedails, dataList, tenantId, orgId);
					} catch (BreakOutException e) {
						errorMessage = e.getMessage();
						break;
					} catch (Exception e) {
						curFileError = "[" + fileName + "]生成用户时出错了";
						fileError.append(curFileError);
					} finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
						} catch (IOException e) {
							logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：导入文件时报错："
									+ e.getMessage(), e);
						}
					}
				}
			}
		}

		// A BreakOutException message wins; otherwise the per-file notes are used, and only when
		// both are empty is a success message added. "error" is always present, holding an empty
		// string on success.
		if (errorMessage == null || "".equals(errorMessage)) {
			errorMessage = fileError.toString();
		}

		String success = null;
		if (errorMessage == null || "".equals(errorMessage)) {
			success = "成功导入" + sucessConut + "条记录!";
		}

		obj.put("error", errorMessage);
		if (success != null) {
			obj.put("success", success);
		}

		return obj.toString();
	}
	/**
	 * Validates the whole file before inserting anything: a missing code column, repeated codes in
	 * the file, or codes already in the tenant each abort with BreakOutException, so no rows are
	 * saved in those cases.
	 */
	private int addUsers(List<UserImportDedail> userImportDedails, List<String[]> dataList, String tenantId,
			String orgId) {
		int sucessConut = 0;
		// The returned list, with each column bound to its target field, replaces the argument for
		// all later lookups.
		userImportDedails = UserImportMappingUtils.bandUserImportDedailsTarget(userImportDedails);
		UserImportDedail codeUserImportDedail = UserImportMappingUtils.getUserImportDedailByTargetName(
				userImportDedails, "CODE_");
		if (codeUserImportDedail == null) {
			throw new BreakOutException("编码字段无法匹配映射");
		}

		List<String> codeValues = new ArrayList<String>();
		Set<String> sameCodes = new java.util.HashSet<String>();
		// Codes are cut at the first "@" before the duplicate check: "li@corp" and "li" count as
		// the same code "li". All repeats are gathered and reported together.
		for (String[] valueArray : dataList) {
			String tempCode = valueArray[codeUserImportDedail.getFiledIndex()];
			if (tempCode.indexOf("@") != -1) {
				tempCode = tempCode.substring(0, tempCode.indexOf("@"));
			}
			if (codeValues.contains(tempCode)) {
				sameCodes.add(tempCode);
			} else {
				codeValues.add(tempCode);
			}
		}
		if (sameCodes.size() > 0) {
			throw new BreakOutException("导入文件中存在多个相同编码:" + StringUtils.join(sameCodes.toArray(new String[0]), ","));
		}

		// A single query checks every code of the file within the tenant; any hit aborts with the
		// found codes joined by commas, the trailing comma removed by the delete call.
		UserQueryParam userQueryParam = new UserQueryParam();
		userQueryParam.setCodes(codeValues);
		userQueryParam.setTenantId(tenantId);
		List<UserEntity> userCodesRes = BpmServiceUtils.getBpmEngineConfiguration().getUserService()
				.query(userQueryParam);
		if ((userCodesRes != null) && (userCodesRes.size() > 0)) {
			StringBuffer sb = new StringBuffer();
			for (UserEntity userEntity : userCodesRes) {
				sb.append(userEntity.getCode()).append(",");
			}
			sb.delete(sb.length() - 1, sb.length());
			throw new BreakOutException("系统中已经存在编码:[" + sb.toString() + "]");
		}

		List<UserEntity> list = new ArrayList<UserEntity>();
		// One user is built per row in order, so list and dataList share indexes; the org link
		// step below relies on that.
		for (String[] valueArray : dataList) {
			UserEntity userEntity = UserImportMappingUtils.genUser(valueArray, userImportDedails);
			userEntity.setTenantId(tenantId);
			// The org from the URL path and the login tenant override anything genUser read from
			// the row.
			userEntity.setOrg(orgId);

			// Each imported user's password is their own code, hashed with a fresh salt.
			String[] pswAndSalt = generateSaltAndPsw(userEntity.getCode());

			userEntity.setSalt(pswAndSalt[0]);
			userEntity.setPassword(pswAndSalt[1]);

			userEntity.setEnable(true);
			list.add(userEntity);
		}

		// The count returned by the insert is what the upload reports as imported records.
		sucessConut = BpmServiceUtils.getBpmEngineConfiguration().getUserService().insertUsers(list);

		UserImportDedail orgcodeUserImportDedail = UserImportMappingUtils.getUserImportDedailByTargetName(
				userImportDedails, "ORGCODE_");
		// Org links are made only when some column maps to ORGCODE_; without it users keep just
		// the path org.
		if (orgcodeUserImportDedail != null) {
			List<String> orgCodes = new ArrayList<String>();
			int orgIndex = orgcodeUserImportDedail.getFiledIndex();
			for (String[] valueArray : dataList) {
				String tempCode = orgIndex < valueArray.length ? valueArray[orgIndex] : null;
				// Org codes that also appear among the file's user codes are left out of the org
				// query.
				if (tempCode != null && !codeValues.contains(tempCode)) {
					orgCodes.add(tempCode);
				}
			}
			List<UserLinkEntity> userLinks = new ArrayList<UserLinkEntity>();

			OrgQueryParam orgQueryParam = new OrgQueryParam();
			orgQueryParam.setCodes(orgCodes);
			List<OrgEntity> orgs = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(orgQueryParam);
			for (int jj = 0; jj < list.size(); jj++) {
				UserEntity userEntity = list.get(jj);
				String[] row = dataList.get(jj);
				String orgCode = orgIndex < row.length ? row[orgIndex] : null;

				UserLinkEntity userLinkEntity = UserImportMappingUtils.genUserLink(userEntity);
				userLinkEntity.setTenantId(tenantId);

				OrgEntity target = getOrg(orgs, orgCode);
				// A row whose org code is blank or matches no queried org gets no link.
				if (target != null) {
					String targetId = target.getId();
					userLinkEntity.setTargetId(targetId);
					userLinks.add(userLinkEntity);
				}
			}
			BpmServiceUtils.getBpmEngineConfiguration().getUserService().insertUserLinks(userLinks);
		}

		return sucessConut;
	}

	/**
	 * Linear scan returning the first org whose code equals orgCode ignoring case; null for no
	 * orgs, a blank code or no match.
	 */
	private OrgEntity getOrg(List<OrgEntity> orgs, String orgCode) {
		if ((orgs == null) || (orgs.size() == 0)) {
			return null;
		}
		if (StringUtils.isBlank(orgCode)) {
			return null;
		}

		for (OrgEntity orgEntity : orgs) {
			if (orgCode.equalsIgnoreCase(orgEntity.getCode())) {
				return orgEntity;
			}
		}
		return null;
	}

	/**
	 * Turns a cell into text by its type code, reading each with its own accessor: strings as is,
	 * booleans as "1" or "0", date-formatted numbers as yyyy-MM-dd, formulas as their formula text
	 * (not the computed value); any other code, or a null cell, gives null.
	 */
	private String getCellText(org.apache.poi.ss.usermodel.Cell cell) {
		if (cell == null) {
			return null;
		}
		String textValue = null;

		switch (cell.getCellType()) {
		case 1:

			textValue = cell.getStringCellValue();
			break;

		case 4:

			boolean bValue = cell.getBooleanCellValue();
			if (bValue) {
				textValue = "1";
			} else {
				textValue = "0";
			}
			break;

		case 0:

			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
				textValue = TIME_FORMATTER.format(cell.getDateCellValue());
			} else {
				double doubleValue = cell.getNumericCellValue();

				// A whole number loses its fraction, so 3.0 becomes "3"; otherwise DecimalFormat
				// "#" rounds half-even to an integer, so 3.7 becomes "4" and 2.5 becomes "2".
				if (doubleValue - (int) doubleValue < Double.MIN_VALUE) {
					textValue = Integer.toString((int) doubleValue);
				} else {
					textValue = Double.toString(cell.getNumericCellValue());
					java.text.DecimalFormat df = new java.text.DecimalFormat("#");

					textValue = df.format(cell.getNumericCellValue());
				}
			}
			break;

		case 2:

			textValue = cell.getCellFormula();
			break;
		case 3:
		}

		return textValue;
	}

	/**
	 * Takes the value at index from the first three rows at most, giving null for a row too short
	 * to reach it; with no rows it returns null instead of an empty array.
	 */
	private String[] getExamples(List<String[]> list, int index) {
		if ((list == null) || (list.size() == 0)) {
			return null;
		}
		List<String> resultList = new ArrayList<String>();
		for (int i = 0; (i < 3) && (i < list.size()); i++) {
			String[] tempString = list.get(i);
			resultList.add(index < tempString.length ? tempString[index] : null);
		}
		return resultList.toArray(new String[0]);
	}

	private boolean isExcelxls(String fileName) {
		return (fileName != null) && (fileName.toLowerCase().endsWith(".xls"));
	}

	/**
	 * Extensions are compared in lower case; ".xlsx" does not end with ".xls", so the two Excel
	 * checks never both match.
	 */
	private boolean isExcelxlsx(String fileName) {
		return (fileName != null) && (fileName.toLowerCase().endsWith(".xlsx"));
	}

	private boolean isCsv(String fileName) {
		return (fileName != null) && (fileName.toLowerCase().endsWith(".csv"));
	}
	/**
	 * Returns {hex salt, hex hash} in that order, which addUsers reads by position. An empty or
	 * null value throws IllegalArgumentException, which happens before any insert in addUsers.
	 */
	private static String[] generateSaltAndPsw(String pwd) {
		if ((pwd == null) || (pwd.length() == 0)) {
			throw new IllegalArgumentException("密码不能为空！");
		}
		byte[] saltBytes = Digests.generateSalt(SALT_SIZE);

		String encryptPwd = Encodes.encodeHex(Digests.sha1(pwd.getBytes(), saltBytes, HASH_INTERATIONS));

		String dbSalt = Encodes.encodeHex(saltBytes);
		return new String[] { dbSalt, encryptPwd };
	}
}
