/*
 * Shiro realm that authenticates console logins in two ways, chosen by token type in
 * doGetAuthenticationInfo. Form tokens look up the user by code and return the stored hash with
 * the hex salt decoded to bytes. Stateless tokens look up cached login credentials by client
 * digest and return a freshly generated token. assertCredentialsMatch then builds the matching
 * value from the incoming token, a salted hash of the password or the digest itself, and compares
 * it with what the lookup returned. Both paths wrap the user in a ShiroUser, and only the form
 * path fills its role ids.
 */
package uap.web.ecmgr.service.account;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.BPMnamePasswordToken;
import com.galnovex.bpm.BpmStatelessToken;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.engine.query.BpmQueryCategory;
import com.galnovex.bpm.engine.query.RoleListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.service.util.ListQueryUtil;
import com.galnovex.bpm.web.session.BpmSessionCacheManager;
import com.galnovex.web.cache.session.BpmLoginCredentials;
import com.galnovex.web.esapi.EncryptException;
import com.galnovex.web.utils.StringUtils;
import com.galnovex.web.utils.TokenGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.ExpiredCredentialsException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.realm.AuthenticatingRealm;
import org.apache.shiro.util.ByteSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springside.modules.security.utils.Digests;
import org.springside.modules.utils.Encodes;

/**
 * 控制台登录的Realm
 * 
 * <pre>
 * 表单登录（{@link BPMnamePasswordToken}）：按BpmUserController保存密码的方式（盐值SHA-1，1024次，十六进制）校验用户密码；
 * 无状态登录（{@link BpmStatelessToken}）：请求token须在会话缓存中，且与其登录凭据（用户名、登录时间）重新生成的token一致。
 * </pre>
 */
public class ShiroDbRealm extends AuthenticatingRealm {

	/**
	 * Number of SHA-1 rounds used when rehashing a given password; it has to equal the count used
	 * when the stored hash was made, or no form login matches.
	 */
	private static final int HASH_INTERATIONS = 1024;

	/**
	 * One message for both an unknown name and a wrong password, so the message alone does not
	 * tell which check failed.
	 */
	private static final String WRONG_NAME_OR_PASSWORD = "用户名或密码错误";

	/**
	 * Used only by the stateless path, both to find cached credentials and to fetch the seed for
	 * token generation.
	 */
	@Autowired
	protected BpmSessionCacheManager sessionCacheManager;

	/**
	 * Registers the form token class with Shiro's token-class check for this realm.
	 */
	public ShiroDbRealm() {
		setAuthenticationTokenClass(BPMnamePasswordToken.class);
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
		// Stateless tokens take their own path and never reach the user-name lookup below.
		if (authcToken instanceof BpmStatelessToken) {
			return getStatelessInfo((BpmStatelessToken) authcToken);
		}
		BPMnamePasswordToken token = (BPMnamePasswordToken) authcToken;
		// A blank user name skips the lookup and ends up in the same unknown-account error as a
		// name with no user.
		UserEntity user = StringUtils.isBlank(token.getUsername()) ? null
				: BpmServiceUtils.getUserService().getUserByCode(token.getUsername());
		// A user without a stored password or salt cannot be checked, so it is rejected just like
		// an unknown name.
		if (user == null || StringUtils.isBlank(user.getPassword()) || StringUtils.isBlank(user.getSalt())) {
			throw new UnknownAccountException(WRONG_NAME_OR_PASSWORD);
		}
		ShiroUser shiroUser = toShiroUser(user);
		// Role ids are loaded only here; a stateless login gets a ShiroUser whose rolePks stays
		// null.
		shiroUser.rolePks = rolePks(user.getCode());
		// The salt is hex-decoded here and read back as bytes in assertCredentialsMatch to rehash
		// the given password.
		return new SimpleAuthenticationInfo(shiroUser, user.getPassword(),
				ByteSource.Util.bytes(Encodes.decodeHex(user.getSalt())), getName());
	}

	private AuthenticationInfo getStatelessInfo(BpmStatelessToken token) {
		// The client digest is the cache key; no entry means there is no live login for it.
		BpmLoginCredentials cred = (BpmLoginCredentials) sessionCacheManager.getUser(token.getClientDigest());
		if (cred == null) {
			throw new ExpiredCredentialsException("登录已失效，请重新登录");
		}
		String expected;
		try {
			// The expected token is rebuilt from the cached user name, the cached login time and
			// the current seed, and becomes the credential the client digest must equal.
			expected = TokenGenerator.genToken(cred.getUsername(), cred.getLoginTs(), sessionCacheManager.findSeed());
		} catch (EncryptException e) {
			// Wraps the checked encryption failure in Shiro's exception type, keeping it as the
			// cause.
			throw new AuthenticationException(e.getMessage(), e);
		}
		UserEntity user = BpmServiceUtils.getUserService().getUserByCode(cred.getUsername());
		if (user == null) {
			throw new UnknownAccountException("用户不存在: " + cred.getUsername());
		}
		// No salt is attached here, because the stateless comparison below uses the digest as
		// given.
		return new SimpleAuthenticationInfo(toShiroUser(user), expected, getName());
	}

	@Override
	protected void assertCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) throws AuthenticationException {
		String given;
		// Stateless tokens are compared as plain text: the client digest against the regenerated
		// token.
		if (token instanceof BpmStatelessToken) {
			given = ((BpmStatelessToken) token).getClientDigest();
		} else {
			char[] password = ((BPMnamePasswordToken) token).getPassword();
			// A missing password is rejected up front, before the String constructor would receive
			// null.
			if (password == null) {
				throw new IncorrectCredentialsException(WRONG_NAME_OR_PASSWORD);
			}
			// This cast holds because the form path above returns a SimpleAuthenticationInfo
			// carrying the decoded salt.
			byte[] salt = ((SimpleAuthenticationInfo) info).getCredentialsSalt().getBytes();
			// Hashes the password bytes with the salt over 1024 SHA-1 rounds and hex-encodes the
			// result, the same form as the stored password.
			given = Encodes.encodeHex(Digests.sha1(new String(password).getBytes(), salt, HASH_INTERATIONS));
		}
		// Credentials are strings on both paths, so equals compares hash text or token text.
		if (!info.getCredentials().equals(given)) {
			throw new IncorrectCredentialsException(WRONG_NAME_OR_PASSWORD);
		}
	}

	private ShiroUser toShiroUser(UserEntity user) {
		// The user code serves as both loginName and userValue; rolePks starts null and is filled
		// by the form path afterwards.
		ShiroUser shiroUser = new ShiroUser(user.getId(), user.getCode(), user.getName(), null, user.getCode());
		shiroUser.setTenantId(user.getTenantId());
		shiroUser.setSuperAdmin(user.isSysadmin());
		return shiroUser;
	}

	/** 海关目录授予该编码用户的角色id（流程分类授权saveCategoryLink保存的角色id） */
	private static String[] rolePks(String userCode) {
		// Fetches the shared role query by key and sets it to list the roles held by the user
		// given by code in the original-sort user category.
		RoleListQuery query = (RoleListQuery) ListQueryUtil.getQuery(QueryKey.roleQuery);
		query.setQueryType("getRolesInUser");
		query.rolesInUser_setUserValue(userCode).rolesInUser_setUserValueCategory(BpmQueryCategory.HGUserCategory.UserOriginalSort);
		List<String> pks = new ArrayList<String>();
		// Each element of the result's content array adds its pk as text; an empty content array
		// gives an empty, non-null result.
		for (JsonNode role : query.loadDatas(null, null).get("content")) {
			pks.add(role.get("pk").asText());
		}
		return pks.toArray(new String[0]);
	}

	/**
	 * 登录用户，作为Shiro的Principal并缓存在会话缓存中
	 */
	public static class ShiroUser implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		public String loginName;
		private String name;
		/** 用户的角色，用于查询授权的流程分类 */
		public String[] rolePks;
		/** 用户的标识，用于查询授权的流程分类 */
		public String userValue;
		private String tenantId;
		private boolean superAdmin;
		private long loginTs;

		/**
		 * tenantId, superAdmin and loginTs keep their default values until set after construction.
		 */
		public ShiroUser(String id, String loginName, String name, String[] rolePks, String userValue) {
			this.id = id;
			this.loginName = loginName;
			this.name = name;
			this.rolePks = rolePks;
			this.userValue = userValue;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getTenantId() {
			return tenantId;
		}

		public void setTenantId(String tenantId) {
			this.tenantId = tenantId;
		}

		public boolean isSuperAdmin() {
			return superAdmin;
		}

		public void setSuperAdmin(boolean superAdmin) {
			this.superAdmin = superAdmin;
		}

		public void setLoginTs(long loginTs) {
			this.loginTs = loginTs;
		}
	}
}
