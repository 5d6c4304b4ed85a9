/*
 * Builds tenant, org and user entities from synced data and stores them through the BPM engine's
 * services, which are looked up once per instance when the fields are initialized. Each save
 * method stamps the current time, records the given parent and returns the entity so the caller
 * can read its id. Users also get a salted SHA-1 password and a separate link record to their org.
 */
package com.galnovex.bpm.web.ctrl.bpm.user.hsclouds;

import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.org.OrgService;
import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.UserLink;
import com.galnovex.bpm.core.usergroup.UserGroupService;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Date;

import org.springside.modules.security.utils.Digests;
import org.springside.modules.utils.Encodes;

/**
 * @desc 同步企业云到bpm
 */
public class UserImportUtils {
	protected IUserService userService = BpmServiceUtils.getUserService();
	protected UserGroupService userGroupService = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService();
	protected OrgService orgService = BpmServiceUtils.getBpmEngineConfiguration().getOrgService();
	protected TenantService tenantService = BpmServiceUtils.getBpmEngineConfiguration().getTenantService();

	/**
	 * 导入公司
	 *
	 * @return returning tenant entity.
	 */
	public Tenant saveCorporation(String code, String name, String parent) {
		Tenant tenant = new TenantEntity();
		tenant.setCode(code);
		tenant.setCreateTime(new Date());
		tenant.setName(name);
		tenant.setParent(parent);
		tenantService.save(tenant);
		// Callers read getId() from this object and use it as the parent of nested nodes.
		return tenant;
	}

	/**
	 * 导入部门
	 */
	public Org saveDepartment(String code, String name, String parent, String tenantId) {
		OrgEntity org = new OrgEntity();
		org.setCode(code);
		org.setCreateTime(new Date());
		org.setName(name);
		org.setParent(parent);
		// tenantId receives the cloud domain id passed by the caller, not a tenant saved by
		// saveCorporation.
		org.setTenantId(tenantId);
		orgService.save(org);
		return org;
	}

	/**
	 * 保存用户
	 */
	public UserEntity saveUser(String code, String name, String orgId, String phone, String domain) {
		UserEntity user = new UserEntity();
		user.setCode(code);
		user.setCreateTime(new Date());
		user.setName(name);
		user.setOrg(orgId);
		user.setPhone(phone);
		user.setTenantId(domain);
		user.setSource(domain);// 使用source记录租户信息

		// The user's code is the hashing input, so the initial password equals the code; arr[0]
		// holds the hex salt and arr[1] the hex hash.
		String[] arr = generateSaltAndPsw(code);
		user.setSalt(arr[0]);
		user.setPassword(arr[1]);

		// The user is saved before the link because the link needs user.getId().
		userService.saveUser(user);

		// 建立用户与组织机构的关系
		UserLink link = new UserLinkEntity();
		// The link uses the same domain as the user's tenant id, and its target repeats orgId, so
		// membership is held both on the user and in the link.
		link.setTenantId(domain);
		link.setUserId(user.getId());
		link.setTargetId(orgId);
		link.setType("org");
		userService.save(link);

		return user;
	}

	/**
	 * Rejects null or empty input with IllegalArgumentException. Otherwise it draws an 8-byte
	 * random salt, hashes the input's default-charset bytes with SHA-1 over 1024 iterations using
	 * that salt, and hex-encodes both, giving a 16-character salt and a 40-character hash.
	 */
	private static String[] generateSaltAndPsw(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			throw new IllegalArgumentException("密码不能为空！");
		}

		String encryptPwd;
		String dbSalt;

		byte[] saltBytes = Digests.generateSalt(8);
		encryptPwd = Encodes.encodeHex(Digests.sha1(pwd.getBytes(), saltBytes, 1024));
		dbSalt = Encodes.encodeHex(saltBytes);

		return new String[] { dbSalt, encryptPwd };

	}

	/**
	 * Prints one salt,hash pair for a sample input; the output differs on every run because the
	 * salt is random.
	 */
	public static void main(String[] args) {
		String[] result = generateSaltAndPsw("1234qwer");
		System.out.println(result[0] + "," + result[1]);
	}

}
