/*
 * Serves the user collection over REST, for listing and creating users. The GET handler turns URL
 * parameters into a BpmUserQueryRequest through JSON and passes it, with the server root URL, to
 * the inherited getUsersFromQueryRequest. The POST handler first resolves the organisation, then
 * validates, sets a default password, rejects duplicate codes and saves. It then links the user to
 * its organisation. If the save returned 1 and a tenant is set, it also links the user to the
 * tenant's first user group and first enabled category. Both handlers derive the root URL by
 * stripping the resource path from the request URL.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.category.Category;
import com.galnovex.bpm.core.category.CategoryLink;
import com.galnovex.bpm.core.entity.CategoryLinkEntity;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.CategoryQueryParam;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.core.user.UserLinkTypeEnum;
import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.user.BpmUserResponse;
import com.galnovex.bpm.rest.utils.StringUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.rest.common.api.DataResponse;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springside.modules.security.utils.Digests;
import org.springside.modules.utils.Encodes;

@RestController
public class BpmUserCollectionResource extends BpmBaseUserResource {

	@RequestMapping(value = "/identity/ext/users", method = RequestMethod.GET, produces = "application/json")
	public DataResponse getUsers(@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
		BpmUserQueryRequest request = null;
		// With no parameter map, request stays null and is passed on as null.
		if (requestParams != null) {
			try {
				JSONObject json = (JSONObject) toJSON(requestParams);
				request = toJavaObject(json, BpmUserQueryRequest.class);
			} catch (Exception e) {
				// The cause is only logged; the caller sees a generic illegal-argument error.
				logger.error("Request params is error!", e);
				throw new ActivitiIllegalArgumentException("Request params is error!");
			}
		}

		return getUsersFromQueryRequest(request, httpRequest.getRequestURL().toString().replace("/identity/ext/users", ""));
	}

	/**
	 * Called only after org has been filled from orgCode, so a request that gives just orgCode
	 * passes the org check.
	 */
	protected void checkEntity(User entity) {
		if (StringUtils.isBlank(entity.getOrg())) {
			throw new ActivitiException("用户所属组织不能为空！");
		}
		if (StringUtils.isBlank(entity.getCode())) {
			throw new ActivitiException("用户code不能为空！");
		}
		if (StringUtils.isBlank(entity.getName())) {
			throw new ActivitiException("用户name不能为空！");
		}
	}

	@RequestMapping(value = "/identity/ext/users", method = RequestMethod.POST, produces = "application/json")
	public BpmUserResponse createUser(@RequestBody JSONObject bpmRequest, HttpServletRequest request, HttpServletResponse response) {
		UserEntity entity = null;
		// Stays -1 if any step fails before the save; later, only a return value of exactly 1
		// triggers group and category linking.
		int saveUser = -1;
		try {
			entity = toJavaObject(bpmRequest, UserEntity.class);
			if (StringUtils.isBlank(entity.getOrg())) {
				// orgCode is read only when org is blank; a null orgCode aborts, but an empty
				// string still goes to the query.
				String orgCode = getStringValue(bpmRequest, "orgCode");
				if (orgCode == null)
					throw new ActivitiException("org、orgCode不能同时为空！");
				OrgQueryParam orgQueryParam = new OrgQueryParam();
				orgQueryParam.setCode(orgCode);
				List<? extends Org> orgs = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(orgQueryParam);
				if (orgs == null || orgs.size() == 0)
					throw new ActivitiException("OrgCode(" + orgCode + ")在当前租户下不存在,请传入正确的orgCode.");
				// If several organisations share the code, the first one returned is used.
				entity.setOrg(orgs.get(0).getId());
			}
			checkEntity(entity);
			// without a password and salt, the user code becomes the initial password
			if (StringUtils.isBlank(entity.getPassword()) || StringUtils.isBlank(entity.getSalt())) {
				// Element 0 is the hex hash and element 1 the hex salt; for code "alice" the
				// stored hash is of "alice".
				String[] strings = getEncryptPwd(entity.getCode());
				entity.setPassword(strings[0]);
				entity.setSalt(strings[1]);
			}

			UserQueryParam userQueryParam = new UserQueryParam();
			userQueryParam.setCode(entity.getCode());
			// Uniqueness is checked by code alone, before the save.
			long count = BpmServiceUtils.getBpmEngineConfiguration().getUserService().count(userQueryParam);
			if (count > 0) {
				throw new ActivitiException("用户CODE已存在！");
			}
			saveUser = BpmServiceUtils.getBpmEngineConfiguration().getUserService().saveUser(entity);
			// checkEntity has already rejected a blank org, so this organisation link is written
			// for each saved user.
			if (entity.getOrg() != null) {
				UserLinkEntity userLink = new UserLinkEntity();
				userLink.setUserId(entity.getId());
				userLink.setTargetId(entity.getOrg());
				userLink.setType(UserLinkTypeEnum.org.name());
				userLink.setTenantId(entity.getTenantId());
				userService.save(userLink);
			}

		} catch (Exception e) {
			logger.error("保存用户时出错了", e);
			// Validation, lookup and save failures are all rewrapped here, with the original
			// message appended.
			throw new ActivitiException("保存用户时出错了:" + e.getMessage(), e);
		}

		String tenantId = entity.getTenantId();
		String userId = entity.getId();
		// link the saved user to the tenant's first user group and first enabled category
		if (saveUser == 1)
			if (StringUtils.isNotBlank(tenantId)) {
				UserLinkEntity userGroupLinkEntity = new UserLinkEntity();
				userGroupLinkEntity.setEnable(true);
				userGroupLinkEntity.setUserId(userId);
				userGroupLinkEntity.setTenantId(tenantId);
				UserGroupQueryParam queryParam = new UserGroupQueryParam();
				queryParam.setTenantId(tenantId);
				List<? extends UserGroup> userGroupList = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().query(
						queryParam);
				// A null list is treated as empty, and then no group link is written.
				int size = userGroupList != null ? userGroupList.size() : 0;
				if (size > 0) {
					userGroupLinkEntity.setType(UserLinkQueryParam.TYPE_USERGROUP);
					// Only the first group in the service's result order is linked.
					userGroupLinkEntity.setTargetId(userGroupList.get(0).getId());
					BpmServiceUtils.getBpmEngineConfiguration().getUserService().save(userGroupLinkEntity);
				}

				CategoryLink categoryLink = new CategoryLinkEntity();
				categoryLink.setLinkId(userId);
				categoryLink.setType("user");
				CategoryQueryParam categoryQueryParam = new CategoryQueryParam();
				categoryQueryParam.tenantId(tenantId);
				categoryQueryParam.enable();
				List<? extends Category> categoryEntityList = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService()
						.getList(categoryQueryParam);
				// size is reused for the category list and again treats null as empty.
				size = categoryEntityList != null ? categoryEntityList.size() : 0;
				if (size > 0) {
					categoryLink.setCategoryId(categoryEntityList.get(0).getId());
					BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().save(categoryLink);
				}
			}
		// The client receives 201 Created.
		response.setStatus(HttpStatus.CREATED.value());
		return ((BpmRestResponseFactory) restResponseFactory).createUserQueryResponse(entity, request.getRequestURL().toString()
				.replace("/identity/ext/users", ""));
	}

	/**
	 * 设定安全的密码
	 * 
	 * @param pwd
	 *            plain password
	 * @return hex-encoded password hash and hex-encoded salt
	 */
	protected String[] getEncryptPwd(String pwd) {
		// Eight random salt bytes; pwd.getBytes() uses the platform default charset, so the same
		// password can hash differently on servers with different charsets.
		byte[] salt = Digests.generateSalt(8);
		// SHA-1 of the password with the salt, applied over 1024 iterations as the call requests,
		// then hex-encoded.
		String encryptPwd = Encodes.encodeHex(Digests.sha1(pwd.getBytes(), salt, 1024));
		String saltStr = Encodes.encodeHex(salt);
		return new String[] { encryptPwd, saltStr };
	}
}
