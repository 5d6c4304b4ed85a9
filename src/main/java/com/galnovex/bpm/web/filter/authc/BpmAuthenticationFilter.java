/*
 * Form-login filter that treats every request as denied, so each one goes through onAccessDenied:
 * requests for the login URL show the form or, on submission, log in with an RSA-decrypted
 * password, and all others must carry a request token used for a stateless Shiro login. A
 * successful form login issues an authorization cookie built from the username, login time and a
 * seed from the session cache, and caches the credentials under that token. Failures expire the
 * cookies and redirect to login, or to an approval context path when one is cached. onPreHandle
 * first clears the thread's tenant id.
 */
package com.galnovex.bpm.web.filter.authc;

import com.galnovex.bpm.BPMnamePasswordToken;
import com.galnovex.bpm.BpmStatelessToken;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.web.session.BpmSessionCacheManager;
import com.galnovex.web.cache.session.BpmLoginCredentials;
import com.galnovex.web.esapi.EncryptException;
import com.galnovex.web.utils.HttpUtil;
import com.galnovex.web.utils.RSAUtils;
import com.galnovex.web.utils.StringUtils;
import com.galnovex.web.utils.TokenGenerator;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.factory.annotation.Autowired;

import uap.web.ecmgr.service.account.ShiroDbRealm;

public class BpmAuthenticationFilter extends FormAuthenticationFilter {
	/**
	 * Shared by token issue, logout and the redirect target lookup; onLoginSuccess and logout call
	 * it without a null check, so it must be injected before those run.
	 */
	@Autowired
	protected BpmSessionCacheManager sessionCacheManager;

	/**
	 * Reads credentials from request attributes rather than parameters; both attributes must be
	 * present, since toString on a missing one throws NullPointerException.
	 */
	protected AuthenticationToken attCreateToken(ServletRequest request, ServletResponse response) {
		String username = request.getAttribute("username").toString();
		String password = request.getAttribute("password").toString();
		return createToken(username, password, request, response);
	}

	@Override
	protected AuthenticationToken createToken(String username, String encryptedPassWord, ServletRequest request, ServletResponse response) {
		// A blank username falls back to the username request parameter.
		if (StringUtils.isBlank(username)) {
			username = request.getParameter("username");
		}
		boolean rememberMe = isRememberMe(request);
		String host = getHost(request);
		String password = null;
		if (StringUtils.isNotBlank(encryptedPassWord)) {
			// String.replace removes every occurrence of the _encrypted marker before decryption;
			// a blank password leaves password null in the token.
			encryptedPassWord = encryptedPassWord.replace("_encrypted", "");
			password = RSAUtils.decryptStringByJs(encryptedPassWord);
		}
		return new BPMnamePasswordToken(username, password, rememberMe, host);
	}

	/**
	 * 请求开始时清除上一个请求留在线程上的上下文租户（同RestFulSecurityFilter）
	 */
	@Override
	public boolean onPreHandle(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
		// Clearing first keeps a tenant id set while this thread served an earlier request from
		// leaking into this one.
		BpmAuthentication.removeAuthenticatedTenantId();
		return super.onPreHandle(request, response, mappedValue);
	}

	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		// Always false, so Shiro sends every request to onAccessDenied, even when its subject is
		// already authenticated.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
		HttpServletRequest httpRequest = WebUtils.toHttp(request);
		if (isLoginRequest(request, response)) {
			if (isLoginSubmission(request, response)) {
				return executeLogin(request, response);
			} else {
				// A request for the login URL that is not a submission (Shiro counts only POST)
				// passes through so the form can render.
				return true;
			}
		}
		String tokenStr = HttpUtil.getRequestToken(httpRequest);
		if (tokenStr == null) {
			// no token: log out and redirect to login
			getSubject(httpRequest, response).logout();
			logout(httpRequest, WebUtils.toHttp(response));
			// No token was found, so logout here only expires the cookies; the request is saved so
			// login can return to it.
			saveRequestAndRedirectToLogin(httpRequest, response);
			return false;
		}
		// Copied because the servlet parameter map is immutable; digest is removed so it is not
		// among the parameters handed to the token.
		Map<String, String[]> params = new HashMap<String, String[]>(request.getParameterMap());
		params.remove("digest");
		BpmStatelessToken token = new BpmStatelessToken(null, params, tokenStr);
		try {
			// stateless login with the request token
			getSubject(request, response).login(token);
			return true;
		} catch (Exception e) {
			Logger.getLogger(getClass()).error(e);
			getSubject(httpRequest, response).logout();
			logout(httpRequest, WebUtils.toHttp(response));
			saveRequestAndRedirectToLogin(request, response);
			return false;
		}
	}

	@Override
	protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
		// A cached APPROVE_CONTEXT_PATH replaces the configured login URL as the redirect target,
		// passed through encodeRedirectURL for URL-based session tracking.
		if (sessionCacheManager != null && sessionCacheManager.get("APPROVE_CONTEXT_PATH") != null) {
			String redirectUrl = (String) sessionCacheManager.get("APPROVE_CONTEXT_PATH");
			WebUtils.toHttp(response).sendRedirect(WebUtils.toHttp(response).encodeRedirectURL(redirectUrl));
		} else {
			super.redirectToLogin(request, response);
		}
	}

	@Override
	protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request, ServletResponse response) throws Exception {
		String username = (String) token.getPrincipal();
		// One timestamp is shared by the principal, the generated token and the cached credentials
		// so all three match.
		long ts = System.currentTimeMillis();
		ShiroDbRealm.ShiroUser user = (ShiroDbRealm.ShiroUser) subject.getPrincipal();
		user.setLoginTs(ts);

		String tokenValue = "";
		try {
			// If generation fails, tokenValue stays empty and the cookie and cache entry are still
			// written with the empty string.
			tokenValue = TokenGenerator.genToken(username, ts, sessionCacheManager.findSeed());
		} catch (EncryptException e) {
			Logger.getLogger(getClass()).error("Fail to generate cookie!", e);
		}
		HashMap<String, String> cookiesMap = new HashMap<String, String>();
		cookiesMap.put("authorization", tokenValue);
		HttpServletResponse httpResponse = WebUtils.toHttp(response);
		Iterator<String> iterator = cookiesMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// The map holds one entry, so one cookie is added: URL-encoded value, path / so every
			// context receives it, max age -1 so it lasts only for the browser session, and
			// HttpOnly so page scripts cannot read it.
			Cookie cookie = new Cookie(key, URLEncoder.encode(cookiesMap.get(key), "UTF-8"));
			cookie.setPath("/");
			cookie.setMaxAge(-1);
			cookie.setHttpOnly(true);
			httpResponse.addCookie(cookie);
		}
		BpmLoginCredentials cred = new BpmLoginCredentials();
		cred.setUsername(username);
		cred.setLoginTs(ts);
		// Keyed by the token value, which later requests present and logout evicts.
		sessionCacheManager.cacheUser(tokenValue, cred);
		// The Shiro principal is also cached under a per-username key.
		this.sessionCacheManager.putUserCache("ubpm.web.process.center." + username, user);
		return super.onLoginSuccess(token, subject, request, response);
	}

	@Override
	protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request, ServletResponse response) {
		HttpServletRequest rq = WebUtils.toHttp(request);
		// Ajax failures return false without the parent's handling and set no status here, leaving
		// the headers for the client to act on.
		if (HttpUtil.isAjax(request)) {
			// 兼容ajax登录
			HttpServletResponse rp = WebUtils.toHttp(response);
			rp.addHeader("shiro_error_msg", " 405 , Method Not Allowed, please relogin! ");
			if (sessionCacheManager != null && sessionCacheManager.get("APPROVE_CONTEXT_PATH") != null) {
				String redirectUrl = (String) sessionCacheManager.get("APPROVE_CONTEXT_PATH");
				rp.addHeader("login_url", redirectUrl);
			} else {
				rp.addHeader("login_url", rq.getContextPath() + getLoginUrl());
			}
			return false;
		}
		// For form posts the exception message reaches the login view as a request attribute, and
		// the parent returns true so the login page renders.
		request.setAttribute("shiro_error_msg", e.getMessage());
		return super.onLoginFailure(token, e, request, response);
	}

	/**
	 * logout from session cache and cookies
	 * 
	 * @param request
	 * @param response
	 */
	protected void logout(HttpServletRequest request, HttpServletResponse response) {
		String token = HttpUtil.getRequestToken(request);
		if (StringUtils.isNotBlank(token)) {
			this.sessionCacheManager.disCacheUser(token);
		}
		// Both cookies are overwritten with expired copies even when no token was found.
		response.addCookie(this.expireCookie("authorization"));
		response.addCookie(this.expireCookie("username"));
	}

	/**
	 * creates an expired cookie for the key
	 * 
	 * @param key
	 * @return
	 */
	protected Cookie expireCookie(String key) {
		// Max age 0 tells the browser to delete the cookie; path / matches the path used when
		// issuing, so the same cookie is targeted.
		Cookie cookie = new Cookie(key, null);
		cookie.setMaxAge(0);
		cookie.setPath("/");
		return cookie;
	}
}
