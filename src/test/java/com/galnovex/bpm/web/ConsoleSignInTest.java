/*
 * Builds the console's two Spring contexts by hand over a mock servlet context and drives them
 * with MockMvc, with the Shiro filter from the web-root context in front, to check sign-in and the
 * guards on console requests. start() must keep its order: the test home first, then the web-root
 * context as a child of the home's root context, registered as the root web context, then the
 * console context as its child. signIn() posts the RSA-encrypted password and returns the
 * "authorization" cookie that later requests carry. stop() closes the contexts in reverse order.
 */
package com.galnovex.bpm.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.server.BpmHomeContext;
import com.galnovex.web.utils.RSAUtils;

import java.io.File;

import javax.crypto.Cipher;
import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.apache.commons.codec.binary.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The console as web.xml joins it: the web-root context (WEB-INF/webRootContext.xml) with the Shiro filter in front
 * of the console servlet's context (WEB-INF/consoleServletContext.xml); signing in as the seeded administrator.
 */
public class ConsoleSignInTest {

	/** the webapp dir; relative to the project root, where Maven runs the tests */
	private static final String WEBAPP = System.getProperty("bpm.webapp", "src/main/webapp");

	/**
	 * Sent as the Referer on JSON calls; the last test shows that a call without one is answered
	 * 404.
	 */
	private static final String REFERER = "http://localhost/index";

	private static XmlWebApplicationContext webRoot;
	private static XmlWebApplicationContext console;
	private static MockMvc mvc;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		// The base path is a file: URL, so /WEB-INF resources resolve from the webapp dir on disk
		// through the DefaultResourceLoader.
		MockServletContext servletContext = new MockServletContext("file:" + new File(WEBAPP).getAbsolutePath(),
				new DefaultResourceLoader());
		XmlWebApplicationContext root = new XmlWebApplicationContext();
		root.setServletContext(servletContext);
		// With the BPM home's root context as parent, the web beans can see the beans defined
		// there.
		root.setParent(BpmHomeContext.getInstance().getRootContext());
		root.setConfigLocation("/WEB-INF/webRootContext.xml");
		root.refresh();
		webRoot = root;
		// Registering under the standard attribute lets code that asks the servlet context for the
		// root web application context find webRoot.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webRoot);

		XmlWebApplicationContext servlet = new XmlWebApplicationContext();
		servlet.setServletContext(servletContext);
		servlet.setParent(webRoot);
		servlet.setConfigLocation("/WEB-INF/consoleServletContext.xml");
		servlet.refresh();
		console = servlet;
		// The filter bean comes from webRoot, not console, because shiroFilter is looked up there;
		// without addFilters, no sign-in check would run on any request.
		mvc = MockMvcBuilders.webAppContextSetup(console).addFilters(webRoot.getBean("shiroFilter", Filter.class)).build();
	}

	@AfterClass
	public static void stop() {
		// The null checks cover a start() that failed before that context was assigned.
		if (console != null) {
			console.close();
		}
		if (webRoot != null) {
			webRoot.close();
		}
	}

	/** the password as the login page's script sends it */
	private static String encrypt(String password) throws Exception {
		// The hex string of the PKCS#1-padded RSA ciphertext is what the password field carries;
		// the key is the default public key whose modulus the login page publishes.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, RSAUtils.getDefaultPublicKey());
		return Hex.encodeHexString(cipher.doFinal(password.getBytes("UTF-8")));
	}

	private static Cookie signIn() throws Exception {
		// A successful sign-in answers with a redirect to /index, and the login cookie is set on
		// that same response.
		MvcResult result = mvc.perform(post("/login").param("username", "admin").param("password", encrypt("admin")))
				.andExpect(redirectedUrl("/index")).andReturn();
		Cookie cookie = result.getResponse().getCookie("authorization");
		assertNotNull(cookie);
		return cookie;
	}

	@Test
	public void loginPageAndStaticResourcesAreOpen() throws Exception {
		// The login page is open without a cookie and puts the public key's modulus into the model
		// as hex (radix 16), the same key encrypt() uses.
		mvc.perform(get("/login")).andExpect(status().isOk()).andExpect(view().name("login"))
				.andExpect(model().attribute("rsaModulus", RSAUtils.getDefaultPublicKey().getModulus().toString(16)));
		mvc.perform(get("/static/js/bpm-rsa.js")).andExpect(status().isOk())
				.andExpect(content().string(containsString("BpmRsa")));
	}

	@Test
	public void wrongPasswordStaysOnTheLoginPage() throws Exception {
		// A wrong password renders the login view again, with the error text in request attribute
		// shiro_error_msg, and no login cookie is set.
		MvcResult result = mvc.perform(post("/login").param("username", "admin").param("password", encrypt("wrong")))
				.andExpect(status().isOk()).andExpect(view().name("login"))
				.andExpect(request().attribute("shiro_error_msg", "用户名或密码错误")).andReturn();
		assertNull(result.getResponse().getCookie("authorization"));
	}

	@Test
	public void signedInUserLandsOnTheIndexPage() throws Exception {
		Cookie token = signIn();
		// The model carries the seeded administrator's display name and the super-admin flag as
		// the string "true", not a boolean.
		mvc.perform(get("/index").cookie(token)).andExpect(status().isOk()).andExpect(view().name("index"))
				.andExpect(model().attribute("cusername", "系统管理员"))
				.andExpect(model().attribute("isSuperAdmin", "true"));
		// without the token, the page sends to the login page
		mvc.perform(get("/index")).andExpect(redirectedUrl("/login"));
	}

	@Test
	public void jsonCallsNeedRefererAndToken() throws Exception {
		// One JSON endpoint takes four requests in turn: a valid cookie with no Referer, no cookie
		// on an ajax call, an invalid cookie, then a valid cookie with a Referer.
		String json = "/orgmanage/org/searchProcess";
		// no Referer: taken for an attack
		mvc.perform(get(json).cookie(signIn())).andExpect(status().isNotFound());
		// an ajax call without the token: 405 and where to sign in
		mvc.perform(get(json).header("Referer", REFERER).header("X-Requested-With", "XMLHttpRequest"))
				.andExpect(status().isMethodNotAllowed()).andExpect(header().string("login_url", "/login"));
		// a token that is not (or no longer) a login: signed out, sent to the login page
		mvc.perform(get(json).header("Referer", REFERER).cookie(new Cookie("authorization", "not-a-login")))
				.andExpect(redirectedUrl("/login")).andExpect(cookie().maxAge("authorization", 0));
		// with the token the controller answers for the signed-in user
		mvc.perform(get(json).header("Referer", REFERER).cookie(signIn())).andExpect(status().isOk())
				.andExpect(content().string(containsString("admin")));
	}
}
