/*
 * Builds the REST servlet's Spring context the way the web deployment does and sends signed
 * requests to it through MockMvc. start boots the BPM home, puts a web-root context over its root
 * context, refreshes the REST context as that root's child, then wraps it in MockMvc behind
 * RestFulSecurityFilter and saves a tenant whose token signs each request. signed adds the tenant
 * and HMAC headers, call checks status and JSON type and parses the body. The single test checks
 * the response factory bean, a project endpoint and activiti-rest's own resources and error
 * handling.
 */
package com.galnovex.bpm.rest.service.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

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

import org.activiti.rest.service.api.RestResponseFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The REST servlet's context as web.xml builds it (bpmRestServletContext.xml, a child of the web-root context), with
 * RestFulSecurityFilter in front (the test starts behind LicenceFilter).
 */
public class BpmRestServletContextTest {

	/**
	 * Named as a string and looked up on the classpath at run time; the test is skipped when it is
	 * absent and asserts that the context's RestResponseFactory bean is of this class.
	 */
	private static final String RESPONSE_FACTORY = "com.galnovex.bpm.rest.service.api.BpmRestResponseFactory";

	private static XmlWebApplicationContext rest;
	private static MockMvc mvc;
	private static TenantEntity tenant;

	@BeforeClass
	public static void start() throws Exception {
		// the context can not start before the response factory (and the response types it makes) are built
		Assume.assumeTrue(RESPONSE_FACTORY + " is not built", ClassUtils.isPresent(RESPONSE_FACTORY, null));
		BpmTestHome.start();
		MockServletContext servletContext = new MockServletContext();
		GenericWebApplicationContext webRoot = new GenericWebApplicationContext(servletContext);
		webRoot.setParent(BpmHomeContext.getInstance().getRootContext());
		webRoot.refresh();
		// Registered under the standard root attribute so the servlet context presents webRoot as
		// its web-root context.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webRoot);

		rest = new XmlWebApplicationContext();
		rest.setServletContext(servletContext);
		rest.setParent(webRoot);
		rest.setConfigLocation("classpath:com/galnovex/bpm/rest/service/conf/bpmRestServletContext.xml");
		rest.refresh();

		RestFulSecurityFilter filter = new RestFulSecurityFilter();
		// Initialised with the same servlet context that holds the web-root and REST contexts.
		filter.init(new MockFilterConfig(servletContext));
		mvc = MockMvcBuilders.webAppContextSetup(rest).addFilters(filter).build();

		tenant = new TenantEntity();
		tenant.setId("rest9_ctx_id");
		tenant.setCode("rest9_ctx");
		tenant.setName("rest9_ctx");
		// The client token made from the tenant's code and id is the HMAC key that signed uses.
		tenant.setToken(new TokenGenerator().createToken(tenant.getCode(), tenant.getId()).clientToken());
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
		if (rest != null) {
			rest.close();
		}
	}

	private static MockHttpServletRequestBuilder signed(MockHttpServletRequestBuilder request, String path) {
		// The signature covers the full URL with the tenant code; servletPath "/service" leaves
		// the rest of the path for the REST mappings.
		RestHMacParam param = new RestHMacParam("http://localhost" + path, null, null, null, null);
		param.setTenant(tenant.getCode());
		return request.servletPath("/service").header("tenant", tenant.getCode())
				.header("sign", DigestUtils.hmac(param, tenant.getToken(), DigestUtils.Algorithm_HMAC.HmacSHA1));
	}

	private static JsonNode call(MockHttpServletRequestBuilder request, int status) throws Exception {
		MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
		// The response body is the assertion message, so a wrong status shows the error that came
		// back.
		assertEquals(response.getContentAsString(), status, response.getStatus());
		assertTrue(response.getContentType(), response.getContentType().startsWith("application/json"));
		return new ObjectMapper().readTree(response.getContentAsByteArray());
	}

	@Test
	public void servesTheProjectAndActivitiResourcesWithTheBpmResponseFactory() throws Exception {
		assertEquals(RESPONSE_FACTORY, rest.getBean(RestResponseFactory.class).getClass().getName());
		// The non-ASCII seed goes as UTF-8 bytes; the expected value, computed locally from the
		// same tenant id and seed, only matches if the server decodes it the same way.
		JsonNode result = call(signed(post("/service/hmacsha1"), "/service/hmacsha1").contentType(MediaType.APPLICATION_JSON)
				.content(("{\"seed\":\"种子\",\"tenantId\":\"" + tenant.getId() + "\"}").getBytes("UTF-8")), 200);
		assertEquals(DigestUtils.hmac(tenant.getId(), "种子", DigestUtils.Algorithm_HMAC.HmacSHA1),
				result.get("data").asText());
		// activiti-rest's own resources, and its exception handling (unknown id: 404 with the error as JSON)
		result = call(signed(get("/service/repository/process-definitions"), "/service/repository/process-definitions"),
				200);
		assertTrue(result.get("data").isArray());
		// An id that was never deployed must come back as 404 with a JSON body whose exception
		// text names the id.
		result = call(signed(get("/service/repository/process-definitions/rest9-none"),
				"/service/repository/process-definitions/rest9-none"), 404);
		assertTrue(result.toString(), result.get("exception").asText().contains("rest9-none"));
	}
}
