/*
 * Builds a ShiroDbRealm by hand, with a BpmSessionCacheManager over a RedisCacheManager, and calls
 * getAuthenticationInfo directly, with no Shiro SecurityManager involved. One test signs in with
 * name and password tokens, checks the user details, and checks the exact exception class for each
 * refusal. The other caches login credentials under a token made by TokenGenerator and checks how
 * stateless tokens are accepted or refused. The realm and its cache are static and shared, and the
 * tests add cache entries to it and remove them.
 */
package uap.web.ecmgr.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.bpm.BPMnamePasswordToken;
import com.galnovex.bpm.BpmStatelessToken;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.web.session.BpmSessionCacheManager;
import com.galnovex.web.cache.redis.RedisCacheManager;
import com.galnovex.web.cache.session.BpmLoginCredentials;
import com.galnovex.web.utils.TokenGenerator;

import java.util.Collections;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.ExpiredCredentialsException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The realm's checks: the password as BpmUserController stores it (the seeded administrator admin/admin),
 * and the stateless token against the login session cache.
 */
public class ShiroDbRealmTest {

	private static ShiroDbRealm realm;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		BpmSessionCacheManager sessions = new BpmSessionCacheManager();
		sessions.setCacheManager(new RedisCacheManager());
		realm = new ShiroDbRealm();
		// The cache manager is assigned straight to the field, because nothing injects it outside
		// Spring.
		realm.sessionCacheManager = sessions;
	}

	private static ShiroDbRealm.ShiroUser signIn(AuthenticationToken token) {
		// The realm's primary principal is expected to be a ShiroUser; any other type ends in a
		// ClassCastException.
		return (ShiroDbRealm.ShiroUser) realm.getAuthenticationInfo(token).getPrincipals().getPrimaryPrincipal();
	}

	/**
	 * Passes only when signIn throws exactly the expected class, because a subclass fails the
	 * assertEquals. The AssertionError from fail is not an AuthenticationException, so it escapes
	 * the catch and fails the test.
	 */
	private static void assertRefused(Class<? extends AuthenticationException> expected, AuthenticationToken token) {
		try {
			signIn(token);
			fail("signed in with a bad token");
		} catch (AuthenticationException e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void passwordIsCheckedAsStoredAndFillsTheUser() {
		ShiroDbRealm.ShiroUser user = signIn(new BPMnamePasswordToken("admin", "admin", false, null));
		assertEquals("admin", user.getId());
		assertEquals("admin", user.loginName);
		assertEquals("admin", user.userValue);
		assertEquals("系统管理员", user.getName());
		assertEquals("default_tenant", user.getTenantId());
		assertTrue(user.isSuperAdmin());

		// Differs from the stored password only in letter case, so the comparison is
		// case-sensitive.
		assertRefused(IncorrectCredentialsException.class, new BPMnamePasswordToken("admin", "Admin", false, null));
		// a password the page's RSA could not be decrypted to
		assertRefused(IncorrectCredentialsException.class, new BPMnamePasswordToken("admin", null, false, null));
		// A login name that matches no user gives UnknownAccountException rather than an
		// incorrect-credentials error.
		assertRefused(UnknownAccountException.class, new BPMnamePasswordToken("no-such-user-realmtest", "admin", false, null));
	}

	@Test
	public void statelessTokenMustBeTheCachedLoginToken() throws Exception {
		long ts = System.currentTimeMillis();
		// The token is made from the username, this timestamp and the cache's seed, and the cached
		// credentials carry the same username and timestamp.
		String token = TokenGenerator.genToken("admin", ts, realm.sessionCacheManager.findSeed());
		BpmLoginCredentials cred = new BpmLoginCredentials();
		cred.setUsername("admin");
		cred.setLoginTs(ts);
		realm.sessionCacheManager.cacheUser(token, cred);

		// The token is in the cache and matches its credentials, so the sign-in succeeds.
		assertEquals("admin", signIn(new BpmStatelessToken(null, Collections.emptyMap(), token)).loginName);

		// not (or no longer) in the cache
		realm.sessionCacheManager.disCacheUser(token);
		// Once the entry is removed from the cache, the same token is refused as expired.
		assertRefused(ExpiredCredentialsException.class, new BpmStatelessToken(null, Collections.emptyMap(), token));

		// in the cache, but not the token made from its credentials with the seed
		realm.sessionCacheManager.cacheUser("forged-realmtest", cred);
		assertRefused(IncorrectCredentialsException.class,
				new BpmStatelessToken(null, Collections.emptyMap(), "forged-realmtest"));
	}
}
