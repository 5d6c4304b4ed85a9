/*
 * Drives RestFulSecurityFilter through MockMvc against a probe resource that echoes what the
 * filter bound to the thread: the security tenant, the authenticated tenant and the org. The class
 * setup starts the BPM home, gives the filter a web context whose parent is the BPM root context,
 * and saves two tenants: one with a generated token and credential, one without. Each test signs
 * the request URL plus ampersand-joined fields with HMAC-SHA1 keyed by the tenant token. It then
 * expects 200 for a match, 403 for a signature that does not match, and 400 for a missing or
 * unknown tenant or a missing field. The @After hook clears the thread-bound values after every
 * test.
 */
package com.galnovex.bpm.rest.filter;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.rest.security.DigestUtils;
import com.galnovex.bpm.rest.service.api.crypto.BpmCrypto;
import com.galnovex.bpm.scrt.ApplicationToken;
import com.galnovex.bpm.scrt.TokenGenerator;
import com.galnovex.bpm.server.BpmHomeContext;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * RestFulSecurityFilter in front of the REST resources (behind LicenceFilter): the tenant's token signs the request.
 */
public class RestFulSecurityFilterTest {

	/** what MockMvc's request gives as the request URL */
	private static final String PROBE_URL = "http://localhost/service/probe";

	/**
	 * Built once in start with the filter in front of both resources and shared by every test.
	 */
	private static MockMvc mvc;
	/**
	 * The signing tenant: its token keys the signatures and its id is what the probe reports.
	 */
	private static TenantEntity tenant;
	/**
	 * Saved without a token, so it serves as a working tenant (tenantL or the tenant header) and
	 * as a tenant that cannot sign.
	 */
	private static TenantEntity other;

	/** tells what the filter set for the resource */
	@RestController
	public static class ProbeResource {
		/**
		 * Produces JSON so that call can parse the body into a JsonNode.
		 */
		@RequestMapping(value = "/probe", produces = "application/json")
		public Map<String, String> probe() {
			// A value the filter left unset goes into the map as null.
			Map<String, String> result = new HashMap<String, String>();
			result.put("security", BpmAuthentication.getSecurityTenantId());
			result.put("tenant", BpmAuthentication.getAuthenticatedTenantId());
			result.put("org", BpmAuthentication.getAuthenticatedOrgId());
			return result;
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		BpmTestHome.start();
		// The filter is initialised from this servlet context, so the web context is registered
		// under the standard root attribute and gets the BPM root context as its parent.
		MockServletContext servletContext = new MockServletContext();
		GenericWebApplicationContext webRoot = new GenericWebApplicationContext(servletContext);
		webRoot.setParent(BpmHomeContext.getInstance().getRootContext());
		// Refreshed before it is registered, so the filter sees a started context.
		webRoot.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webRoot);
		RestFulSecurityFilter filter = new RestFulSecurityFilter();
		filter.init(new MockFilterConfig(servletContext));
		// BpmCrypto is served next to the probe, so /service/hmacsha1 also passes through the
		// filter.
		mvc = MockMvcBuilders.standaloneSetup(new BpmCrypto(), new ProbeResource()).addFilters(filter).build();

		tenant = saveTenant("rest9_app", true);
		other = saveTenant("rest9_other", false);
	}

	/** the filter leaves the tenant of the last request on the thread: other tests must not see it */
	@After
	public void clearAuthentication() {
		BpmAuthentication.removeSecurityTenantId();
		BpmAuthentication.removeAuthenticatedTenantId();
		BpmAuthentication.removeAuthenticatedOrgId();
	}

	/**
	 * The id is the code plus "_id", e.g. "rest9_app" gives "rest9_app_id". Only with withToken
	 * does the tenant get a client token and a server credential, both created by TokenGenerator
	 * for that code and id.
	 */
	private static TenantEntity saveTenant(String code, boolean withToken) {
		TenantEntity entity = new TenantEntity();
		entity.setId(code + "_id");
		entity.setCode(code);
		entity.setName(code);
		entity.setEnable(true);
		if (withToken) {
			ApplicationToken token = new TokenGenerator().createToken(code, entity.getId());
			entity.setToken(token.clientToken());
			entity.setCredential(token.serverCredential());
		}
		BpmServiceUtils.getBpmEngineConfiguration().getTenantService().save(entity);
		return entity;
	}

	/** the signature of the data (laid out as DigestUtils documents it) with the seed */
	private static String sign(String data, String seed) {
		// The seed is the HMAC key and the data is the message.
		return DigestUtils.hmac(data, seed, DigestUtils.Algorithm_HMAC.HmacSHA1);
	}

	private static MockHttpServletRequestBuilder probe() {
		// The servlet path "/service" leaves "/probe" as the path the mapping sees, while the
		// request URL stays PROBE_URL.
		return get("/service/probe").servletPath("/service");
	}

	/**
	 * Service-mode headers: the restservice marker, the code of the signing tenant, the operator,
	 * and a sign that the service-mode test sets to the tenant's server credential.
	 */
	private static MockHttpServletRequestBuilder serviceProbe(String securityTenant, String sign) {
		return probe().header("restservice", "REST_SERVICE_test").header("securitytenant", securityTenant)
				.header("operator", "admin").header("sign", sign);
	}

	private static JsonNode call(MockHttpServletRequestBuilder request, int status) throws Exception {
		MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
		// The response body is the assertion message, so a failure shows what the filter answered.
		assertEquals(response.getContentAsString(), status, response.getStatus());
		// Returns null for any status but 200, so callers read bodies only of successful calls.
		return status == 200 ? new ObjectMapper().readTree(response.getContentAsString()) : null;
	}

	@Test
	public void signedRequestPassesWithTheTenantSetForTheResource() throws Exception {
		String appSign = sign(PROBE_URL + "&tenant=rest9_app", tenant.getToken());
		JsonNode seen = call(probe().header("tenant", "rest9_app").header("org", "org1").header("sign", appSign), 200);
		// Without tenantL, the security tenant and the authenticated tenant are both the signing
		// tenant's id.
		assertEquals(tenant.getId(), seen.get("security").asText());
		assertEquals(tenant.getId(), seen.get("tenant").asText());
		assertEquals("org1", seen.get("org").asText());
		// the caller may work in another tenant (tenantL); the signature may carry the operator, a validity window
		// and the caller's IP
		long now = System.currentTimeMillis();
		// A window from one minute before now to one minute after.
		String begin = String.valueOf(now - 60000), expire = String.valueOf(now + 60000);
		String data = PROBE_URL + "&tenant=rest9_app&operator=admin&beginTs=" + begin + "&expireTs=" + expire
				+ "&ip=127.0.0.1";
		// Sent as request parameters rather than headers.
		seen = call(probe().param("tenant", "rest9_app").param("tenantL", "rest9_other").param("Operator", "admin")
				.param("beginTs", begin).param("expireTs", expire).param("ipAuth", "true")
				.param("sign", sign(data, tenant.getToken())), 200);
		assertEquals(tenant.getId(), seen.get("security").asText());
		assertEquals(other.getId(), seen.get("tenant").asText());
	}

	@Test
	public void badSignatureIsForbidden() throws Exception {
		// Keyed by a seed other than the tenant's token.
		call(probe().header("tenant", "rest9_app").header("sign", sign(PROBE_URL + "&tenant=rest9_app", "other seed")),
				403);
		// Signed for a URL other than the one requested.
		call(probe().header("tenant", "rest9_app")
				.header("sign", sign("http://localhost/service/other&tenant=rest9_app", tenant.getToken())), 403);
		// out of its validity window, signed for another IP
		String expired = String.valueOf(System.currentTimeMillis() - 1000);
		// expireTs one second in the past; it is in the signed data, so only the window fails.
		call(probe().header("tenant", "rest9_app").header("expireTs", expired)
				.header("sign", sign(PROBE_URL + "&tenant=rest9_app&expireTs=" + expired, tenant.getToken())), 403);
		String later = String.valueOf(System.currentTimeMillis() + 60000);
		// beginTs one minute ahead, so the window has not opened yet.
		call(probe().header("tenant", "rest9_app").header("beginTs", later)
				.header("sign", sign(PROBE_URL + "&tenant=rest9_app&beginTs=" + later, tenant.getToken())), 403);
		call(probe().header("tenant", "rest9_app").header("ipAuth", "true")
				.header("sign", sign(PROBE_URL + "&tenant=rest9_app&ip=10.1.2.3", tenant.getToken())), 403);
	}

	@Test
	public void missingOrUnknownTenantIsBadRequest() throws Exception {
		String appSign = sign(PROBE_URL + "&tenant=rest9_app", tenant.getToken());
		// No tenant header.
		call(probe().header("sign", appSign), 400);
		// No sign header.
		call(probe().header("tenant", "rest9_app"), 400);
		call(probe().header("tenant", "rest9_unknown").header("sign", appSign), 400);
		// a tenant without a token can not sign
		call(probe().header("tenant", "rest9_other").header("sign", appSign), 400);
		// A known signing tenant but an unknown working tenant.
		call(probe().header("tenant", "rest9_app").header("tenantL", "rest9_unknown").header("sign", appSign), 400);
	}

	@Test
	public void serviceModeSignsTheTenantIdWithTheHmacsha1Helper() throws Exception {
		// the helper needs no signature in service mode; it is HMAC-SHA1 in lower-case hex (RFC 2202 case 2)
		JsonNode result = call(post("/service/hmacsha1").servletPath("/service").header("restservice", "REST_SERVICE_test")
				.contentType(MediaType.APPLICATION_JSON)
				.content("{\"seed\":\"Jefe\",\"tenantId\":\"what do ya want for nothing?\"}"), 200);
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", result.get("data").asText());
		// Signing the tenant's id with its token gives the value the filter accepts as the sign in
		// service mode.
		result = call(post("/service/hmacsha1").servletPath("/service").header("restservice", "REST_SERVICE_test")
				.contentType(MediaType.APPLICATION_JSON)
				.content("{\"seed\":\"" + tenant.getToken() + "\",\"tenantId\":\"" + tenant.getId() + "\"}"), 200);
		String sign = result.get("data").asText();
		// it is the tenant's server credential
		assertEquals(tenant.getCredential(), sign);

		// With no tenant header, the securitytenant is also the authenticated tenant.
		JsonNode seen = call(serviceProbe("rest9_app", sign), 200);
		assertEquals(tenant.getId(), seen.get("security").asText());
		assertEquals(tenant.getId(), seen.get("tenant").asText());
		// A tenant header switches only the authenticated tenant; the tenant without a token is
		// accepted here.
		seen = call(serviceProbe("rest9_app", sign).header("tenant", "rest9_other"), 200);
		assertEquals(other.getId(), seen.get("tenant").asText());

		// A signature of another tenant's id differs from the credential.
		call(serviceProbe("rest9_app", sign(other.getId(), tenant.getToken())), 403);
		// Without the operator header the request is a bad request, even with the right sign.
		call(probe().header("restservice", "REST_SERVICE_test").header("securitytenant", "rest9_app")
				.header("sign", sign), 400);
		call(serviceProbe("rest9_unknown", sign), 400);
		call(serviceProbe("rest9_app", sign).header("tenant", "rest9_unknown"), 400);
	}
}
