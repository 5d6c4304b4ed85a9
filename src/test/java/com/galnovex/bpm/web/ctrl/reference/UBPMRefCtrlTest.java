/*
 * Builds the web root and console Spring contexts from the webapp folder on top of the BPM home
 * context, then wraps the console in MockMvc behind the Shiro filter. It logs in once as admin and
 * keeps the authorization cookie. Each test posts JSON to /reference/grid with that cookie and
 * checks paging and the appValue filter of the role reference. All state is static and shared, so
 * start must run before any request, and stop closes the child context before its parent.
 */
package com.galnovex.bpm.web.ctrl.reference;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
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
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The console's reference controllers, signed in as the seeded administrator, over the customs roles
 * (com.galnovex.bpm.reference.UBPMRoleRef, the role list query of the customs plug-in).
 */
public class UBPMRefCtrlTest {

	/**
	 * The webapp folder can be moved with the bpm.webapp system property; a relative path resolves
	 * against the working directory.
	 */
	private static final String WEBAPP = System.getProperty("bpm.webapp", "src/main/webapp");

	private static XmlWebApplicationContext webRoot;
	private static XmlWebApplicationContext console;
	private static MockMvc mvc;
	private static Cookie token;

	@BeforeClass
	public static void start() throws Exception {
		// This must run first, because webRoot takes the root context of BpmHomeContext as its
		// parent.
		BpmTestHome.start();
		MockServletContext servletContext = new MockServletContext("file:" + new File(WEBAPP).getAbsolutePath(),
				new DefaultResourceLoader());
		webRoot = new XmlWebApplicationContext();
		webRoot.setServletContext(servletContext);
		webRoot.setParent(BpmHomeContext.getInstance().getRootContext());
		webRoot.setConfigLocation("/WEB-INF/webRootContext.xml");
		webRoot.refresh();
		// Registering webRoot under the root web application context attribute lets
		// servlet-context lookups find it, as Spring's ContextLoaderListener would.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webRoot);
		console = new XmlWebApplicationContext();
		console.setServletContext(servletContext);
		// As a child of webRoot, the console context can see the root beans, such as shiroFilter.
		console.setParent(webRoot);
		console.setConfigLocation("/WEB-INF/consoleServletContext.xml");
		console.refresh();
		// The Shiro filter from webRoot runs before the console's dispatcher, so every request
		// here passes through authentication.
		mvc = MockMvcBuilders.webAppContextSetup(console).addFilters(webRoot.getBean("shiroFilter", Filter.class)).build();

		// The login takes the password RSA-encrypted with the default public key and hex-encoded,
		// so the plain "admin" is encrypted the same way here.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, RSAUtils.getDefaultPublicKey());
		String password = Hex.encodeHexString(cipher.doFinal("admin".getBytes("UTF-8")));
		// A successful login redirects to /index. The authorization cookie from that response is
		// the token every later request sends.
		token = mvc.perform(post("/login").param("username", "admin").param("password", password))
				.andExpect(redirectedUrl("/index")).andReturn().getResponse().getCookie("authorization");
	}

	@AfterClass
	public static void stop() {
		// The null checks cover a start that failed before a context was created.
		if (console != null) {
			console.close();
		}
		if (webRoot != null) {
			webRoot.close();
		}
	}

	private static JsonNode grid(String body) throws Exception {
		// Single quotes in the body are turned into double quotes so the JSON can be written
		// inline. Any apostrophe inside a value would be changed too. Anything but HTTP 200 fails
		// the test.
		String json = mvc.perform(post("/reference/grid").cookie(token).header("Referer", "http://localhost/index")
				.contentType(MediaType.APPLICATION_JSON).content(body.replace('\'', '"')))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return new ObjectMapper().readTree(json);
	}

	/**
	 * Joins the code of each content row with commas, in row order.
	 */
	private static String codes(JsonNode result) {
		StringBuilder sb = new StringBuilder();
		for (JsonNode node : result.get("content")) {
			sb.append(sb.length() > 0 ? "," : "").append(node.get("code").asText());
		}
		return sb.toString();
	}

	@Test
	public void gridOfTheCustomsRoles() throws Exception {
		// Four roles at 3 per page give 2 pages, and page 2 holds the 4 - 3 = 1 role left over.
		JsonNode page = grid("{'refClass':'com.galnovex.bpm.reference.UBPMRoleRef','pageSize':3,'currentPage':2}");
		assertEquals(4, page.get("totalCount").asInt());
		assertEquals(2, page.get("totalPages").asInt());
		assertEquals(1, page.get("content").size());

		// The appValue condition keeps only the roles of that one application.
		JsonNode ofApp = grid("{'refClass':'com.galnovex.bpm.reference.UBPMRoleRef','pageSize':10,'currentPage':1,"
				+ "'queryConditions':{'appValue':'TGZY'}}");
		assertEquals("CLEAR_OFFICER", codes(ofApp));
	}
}
