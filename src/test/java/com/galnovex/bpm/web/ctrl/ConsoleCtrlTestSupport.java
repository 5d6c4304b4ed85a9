package com.galnovex.bpm.web.ctrl;

import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.server.BpmHomeContext;
import com.galnovex.web.utils.RSAUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The console as web.xml joins it (web-root context with the Shiro filter, the console servlet's context), signed in
 * as the seeded administrator; requests are sent as the console's pages send them (Referer, the login cookie).
 */
public abstract class ConsoleCtrlTestSupport {

	/** the webapp dir; relative to the project root, where Maven runs the tests */
	protected static final String WEBAPP = System.getProperty("bpm.webapp", "src/main/webapp");

	/**
	 * The Referer every signed-in request carries; the filter answers 404 to JSON calls without
	 * it.
	 */
	private static final String REFERER = "http://localhost/index";

	/**
	 * One mapper for all tests; it is used only to read and write JSON text.
	 */
	protected static final ObjectMapper MAPPER = new ObjectMapper();

	private static XmlWebApplicationContext webRoot;
	private static XmlWebApplicationContext console;
	protected static MockMvc mvc;
	/**
	 * The administrator's login cookie, signed in once per class and reused by signedIn(request).
	 */
	private static Cookie token;

	@BeforeClass
	public static void startConsole() throws Exception {
		BpmTestHome.start();
		MockServletContext servletContext = new MockServletContext("file:" + new File(WEBAPP).getAbsolutePath(),
				new DefaultResourceLoader());
		webRoot = new XmlWebApplicationContext();
		webRoot.setServletContext(servletContext);
		webRoot.setParent(BpmHomeContext.getInstance().getRootContext());
		webRoot.setConfigLocation("/WEB-INF/webRootContext.xml");
		webRoot.refresh();
		// The web root is registered before the console context is refreshed.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webRoot);

		console = new XmlWebApplicationContext();
		console.setServletContext(servletContext);
		console.setParent(webRoot);
		console.setConfigLocation("/WEB-INF/consoleServletContext.xml");
		console.refresh();
		// The Shiro filter from the web root runs in front of the console, as in web.xml.
		mvc = MockMvcBuilders.webAppContextSetup(console).addFilters(webRoot.getBean("shiroFilter", Filter.class))
				.build();

		// Signing in needs mvc, so it comes last.
		token = signIn("admin", "admin");
	}

	/** signs in as the login page does (the password RSA-encrypted); the login cookie */
	protected static Cookie signIn(String username, String password) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, RSAUtils.getDefaultPublicKey());
		// PKCS1 padding is randomised: the ciphertext differs on each call, which the server
		// accepts.
		String encrypted = Hex.encodeHexString(cipher.doFinal(password.getBytes("UTF-8")));
		Cookie cookie = mvc.perform(post("/login").param("username", username).param("password", encrypted))
				.andExpect(redirectedUrl("/index")).andReturn().getResponse().getCookie("authorization");
		assertNotNull(cookie);
		return cookie;
	}

	/** a console request leaves the signed-in user's tenant on the thread: other tests must not see it */
	@After
	public void clearAuthenticatedTenant() {
		// Only the tenant id is cleared, the one console requests leave on the thread.
		BpmAuthentication.removeAuthenticatedTenantId();
	}

	@AfterClass
	public static void stopConsole() {
		// Child before parent.
		if (console != null) {
			console.close();
		}
		if (webRoot != null) {
			webRoot.close();
		}
	}

	/** the request as a signed-in console page sends it */
	protected static MockHttpServletRequestBuilder signedIn(MockHttpServletRequestBuilder request) {
		return signedIn(request, token);
	}

	/** the request as a console page of the user signed in with the cookie sends it */
	protected static MockHttpServletRequestBuilder signedIn(MockHttpServletRequestBuilder request, Cookie cookie) {
		// Without the Referer, JSON calls are answered with 404.
		return request.header("Referer", REFERER).cookie(cookie);
	}

	protected static MockHttpServletResponse perform(MockHttpServletRequestBuilder request) throws Exception {
		// Any status other than 200 fails the test.
		return mvc.perform(signedIn(request)).andExpect(status().isOk()).andReturn().getResponse();
	}

	/** the answer's body as JSON */
	protected static JsonNode json(MockHttpServletRequestBuilder request) throws Exception {
		return MAPPER.readTree(perform(request).getContentAsString());
	}

	/** a JSON body as the pages' ajax calls send it */
	protected static MockHttpServletRequestBuilder jsonPost(String url, Object body) throws Exception {
		return MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON)
				.content(MAPPER.writeValueAsString(body));
	}

	/** the "content" field: a list (net.sf.json turns the list's JSON text the controllers put into a list) */
	protected static JsonNode content(JsonNode answer) throws Exception {
		JsonNode content = answer.get("content");
		// Text content is parsed once more, e.g. the text "[1,2]" becomes an array; other content
		// is returned as is.
		return content.isTextual() ? MAPPER.readTree(content.asText()) : content;
	}

	/**
	 * a text in a URL path as the pages put it there: encoded twice (the controllers decode it once more), so that the
	 * path the Shiro filter sees stays ASCII
	 */
	protected static String pathText(String text) throws Exception {
		// For example, "a b" becomes "a+b", then "a%2Bb". The servlet decodes it to "a+b" and the
		// controller decodes that to "a b".
		return URLEncoder.encode(URLEncoder.encode(text, "UTF-8"), "UTF-8");
	}

	/** a test process definition (approval, failingJob) with the test's own process key */
	protected static String bpmn(String name, String processKey) throws Exception {
		// The resource lies in this class's package; every PROCESS_KEY in it is replaced, so each
		// test's process key is its own.
		InputStream in = ConsoleCtrlTestSupport.class.getResourceAsStream(name + ".bpmn20.xml");
		try {
			return IOUtils.toString(in, StandardCharsets.UTF_8).replace("PROCESS_KEY", processKey);
		} finally {
			in.close();
		}
	}

	/** a multipart/form-data upload of one file, as the pages' import forms send it */
	protected static MockHttpServletRequestBuilder upload(String url, String fileName, byte[] file) throws Exception {
		// The boundary must not occur in the file bytes, which are written unescaped.
		String boundary = "----BpmTestBoundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Part headers end with CRLF and a blank line, as multipart requires, before the raw file
		// bytes.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		// The closing delimiter is the boundary followed by "--".
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return MockMvcRequestBuilders.post(url).contentType("multipart/form-data; boundary=" + boundary)
				.content(body.toByteArray());
	}
}
