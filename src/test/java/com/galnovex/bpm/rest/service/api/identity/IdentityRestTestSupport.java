/*
 * Shared harness for the identity and repository REST tests. start boots the engine home and
 * builds a web-root context whose parent is the engine's root context. It loads the REST servlet's
 * XML context beneath that, wraps it in MockMvc behind RestFulSecurityFilter, and saves a tenant
 * with a generated token. call and failure send requests built by request, which signs each one
 * with an HMAC over the URL, tenant and operator, keyed by the tenant's token. The static mvc,
 * tenant and operator fields are shared by every test of a class, so start must run in
 * @BeforeClass before any call. Subclasses may reassign tenant to sign as another one.
 */
package com.galnovex.bpm.rest.service.api.identity;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.rest.filter.RestFulSecurityFilter;
import com.galnovex.bpm.rest.security.DigestUtils;
import com.galnovex.bpm.rest.security.RestHMacParam;
import com.galnovex.bpm.scrt.TokenGenerator;
import com.galnovex.bpm.server.BpmHomeContext;
import com.galnovex.bpm.server.BpmServiceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The REST servlet's context as web.xml builds it (a child of the web-root context), behind LicenceFilter: requests
 * go through RestFulSecurityFilter signed with the token of a tenant of the test class.
 */
public abstract class IdentityRestTestSupport {

	/**
	 * Built once per class by start; every request in the tests goes through it.
	 */
	protected static MockMvc mvc;
	/**
	 * The tenant whose code and token sign each request. Reassigning it makes later requests sign
	 * as that tenant.
	 */
	protected static TenantEntity tenant;
	/** the operator the requests are signed with (none when null) */
	protected static String operator;
	/**
	 * Kept so that stop can close it after the class.
	 */
	private static XmlWebApplicationContext rest;

	protected static void start(String tenantCode) throws Exception {
		// The engine must be running before its root context can serve as a parent.
		BpmTestHome.start();
		MockServletContext servletContext = new MockServletContext();
		GenericWebApplicationContext webRoot = new GenericWebApplicationContext(servletContext);
		webRoot.setParent(BpmHomeContext.getInstance().getRootContext());
		webRoot.refresh();
		// Registering the web root under the standard attribute lets code that looks up the root
		// web application context through the servlet context find it.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webRoot);

		rest = new XmlWebApplicationContext();
		rest.setServletContext(servletContext);
		rest.setParent(webRoot);
		rest.setConfigLocation("classpath:com/galnovex/bpm/rest/service/conf/bpmRestServletContext.xml");
		// refresh loads the servlet's XML bean definitions; beans not defined there resolve
		// through the parent chain.
		rest.refresh();

		RestFulSecurityFilter filter = new RestFulSecurityFilter();
		// The filter is initialised with the same servlet context that both application contexts
		// use.
		filter.init(new MockFilterConfig(servletContext));
		mvc = MockMvcBuilders.webAppContextSetup(rest).addFilters(filter).build();

		tenant = new TenantEntity();
		tenant.setId(tenantCode + "_id");
		tenant.setCode(tenantCode);
		tenant.setName(tenantCode);
		tenant.setEnable(true);
		// The token is created from the tenant code and id; its client part is stored and later
		// serves as the HMAC key in request.
		tenant.setToken(new TokenGenerator().createToken(tenantCode, tenant.getId()).clientToken());
		// Saved through the engine's tenant service before any request is signed with it.
		BpmServiceUtils.getBpmEngineConfiguration().getTenantService().save(tenant);
	}

	/** the filter leaves the tenant of the last request on the thread: other tests must not see it */
	@After
	public void clearAuthentication() {
		BpmAuthentication.removeSecurityTenantId();
		BpmAuthentication.removeAuthenticatedTenantId();
		BpmAuthentication.removeAuthenticatedOrgId();
	}

	@AfterClass
	public static void stop() {
		// The null check lets stop run even when start failed before the context was assigned;
		// resetting the field keeps a second stop from closing it again.
		if (rest != null) {
			rest.close();
			rest = null;
		}
	}

	/**
	 * A request to the REST servlet, signed for the tenant; the path is under /service, with its query string.
	 */
	protected static JsonNode call(HttpMethod method, String path, String json, int status) throws Exception {
		MockHttpServletResponse response = mvc.perform(request(method, path, json)).andReturn().getResponse();
		String content = response.getContentAsString();
		// The body is used as the assertion message, so a wrong status shows what the server
		// answered.
		assertEquals(content, status, response.getStatus());
		// An empty body, as with a 204, gives null instead of a parse error.
		return content.isEmpty() ? null : new ObjectMapper().readTree(response.getContentAsByteArray());
	}

	/**
	 * The message of the ActivitiException the resource fails with (500, the error as JSON).
	 */
	protected static String failure(HttpMethod method, String path, String json) throws Exception {
		// Asserts a 500 and returns the exception field of the JSON error body.
		return call(method, path, json, 500).get("exception").asText();
	}

	protected static MockHttpServletRequestBuilder request(HttpMethod method, String path, String json) throws Exception {
		String url = "http://localhost/service" + (path.contains("?") ? path.substring(0, path.indexOf('?')) : path);
		// Only the URL goes in at construction; the tenant and operator are added next, with the
		// same values sent as headers.
		RestHMacParam param = new RestHMacParam(url, null, null, null, null);
		param.setTenant(tenant.getCode());
		param.setOperatorID(operator);
		// Setting servletPath to /service leaves the rest of the path as the servlet's path info,
		// as a real servlet mapping would.
		MockHttpServletRequestBuilder request = MockMvcRequestBuilders.request(method, "/service" + path)
				.servletPath("/service").header("tenant", tenant.getCode())
				.header("sign", DigestUtils.hmac(param, tenant.getToken(), DigestUtils.Algorithm_HMAC.HmacSHA1));
		// The operator header is sent only when an operator is set, but a null operator is still
		// part of the signed parameters.
		if (operator != null) {
			request.header("operator", operator);
		}
		if (json != null) {
			// Test bodies use single quotes to avoid escaping, and they are turned into double
			// quotes here, so a value cannot contain an apostrophe. The bytes are UTF-8 so
			// non-ASCII names survive.
			request.contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"').getBytes("UTF-8"));
		}
		return request;
	}
}
