/*
 * Authenticates requests that arrive through links carrying a request token, then redirects to the
 * success URL instead of continuing the chain. Every request is treated as denied, so each goes
 * through onAccessDenied, which requires a Referer on the same host under the context path before
 * trying a stateless Shiro login. Any failure logs the subject out, evicts the token from the
 * session cache, expires the authorization and username cookies, and either answers Ajax callers
 * with 405 and relogin headers or saves the request and redirects to login. onPreHandle clears the
 * thread's tenant id first.
 */
package com.galnovex.bpm.web.filter.authc;

import com.galnovex.bpm.BpmStatelessToken;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.web.session.BpmSessionCacheManager;
import com.galnovex.web.utils.HttpUtil;
import com.galnovex.web.utils.StringUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.shiro.web.filter.authc.AuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <pre>
 * 对于未知来源URL的认证，校验Referer与请求token，成功后跳转到成功页面
 * </pre>
 * 
 */
public class BpmUnknownUrlAuthFilter extends AuthenticationFilter {
    /**
     * Used for token eviction and the approval path lookup; logout calls it without a null check.
     */
    @Autowired
    private BpmSessionCacheManager sessionCacheManager;

    /**
     * 请求开始时清除上一个请求留在线程上的上下文租户（同RestFulSecurityFilter）
     */
    @Override
    public boolean onPreHandle(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
        BpmAuthentication.removeAuthenticatedTenantId();
        return super.onPreHandle(request, response, mappedValue);
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // Returning false routes even authenticated subjects into onAccessDenied.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        HttpServletRequest httpRequest = WebUtils.toHttp(request);
        String referer = httpRequest.getHeader("Referer");
        String context = httpRequest.getContextPath();
        if (!StringUtils.isBlank(referer) && isSameSiteReferer(httpRequest, referer, context)) {
            String tokenStr = HttpUtil.getRequestToken(httpRequest);
            // Here a blank token counts as missing, not only a null one.
            if (StringUtils.isBlank(tokenStr)) {
                onLoginFail(httpRequest, response);
            } else {
                Map<String, String[]> params = new HashMap<String, String[]>(request.getParameterMap());
                params.remove("digest");
                BpmStatelessToken token = new BpmStatelessToken(null, params, tokenStr);
                try {
                    getSubject(request, response).login(token);
                    // The redirect is the response on success; the method still returns false so
                    // the requested resource itself is not served.
                    WebUtils.issueRedirect(request, response, getSuccessUrl());
                } catch (Exception e) {
                    Logger.getLogger(getClass()).error(e);
                    onLoginFail(httpRequest, response);
                }
            }
        } else {
            // 404 is set before onLoginFail; on the Ajax path that status is then replaced by 405,
            // and on the other path the redirect sets its own status.
            WebUtils.toHttp(response).setStatus(HttpServletResponse.SC_NOT_FOUND);
            onLoginFail(httpRequest, response);
        }
        return false;
    }

    static boolean isSameSiteReferer(HttpServletRequest request, String referer, String context) {
        try {
            URI uri = new URI(referer);
            // A Referer with no path gives null here, treated as empty; with a root context the
            // empty context matches every path, so any Referer on the same host passes, while a
            // relative Referer has no host and fails.
            String path = uri.getPath() == null ? "" : uri.getPath();
            return request.getServerName().equalsIgnoreCase(uri.getHost())
                    && (path.equals(context) || path.startsWith(context + "/"));
        } catch (URISyntaxException e) {
            // A malformed Referer counts as not same-site.
            return false;
        }
    }

    /**
     * logout runs before either branch, so the cookies are expired on both the Ajax reply and the
     * redirect.
     */
    protected void onLoginFail(ServletRequest request, ServletResponse response) throws IOException {
        HttpServletRequest httpRequest = WebUtils.toHttp(request);
        getSubject(httpRequest, response).logout();
        logout(httpRequest, WebUtils.toHttp(response));
        if (HttpUtil.isAjax(request)) {
            HttpServletResponse rp = WebUtils.toHttp(response);
            // 返回前台HTTP_STATUS 405让前台跳转登陆
            rp.addHeader("shiro_error_msg", " 405 , Method Not Allowed, please relogin! ");
            if (sessionCacheManager != null && sessionCacheManager.get("APPROVE_CONTEXT_PATH") != null) {
                String redirectUrl = (String) sessionCacheManager.get("APPROVE_CONTEXT_PATH");
                rp.addHeader("login_url", redirectUrl);
            } else {
                rp.addHeader("login_url", httpRequest.getContextPath() + getLoginUrl());
            }
            rp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        } else {
            saveRequestAndRedirectToLogin(request, response);
        }
    }

    /**
     * logout from session cache and cookies
     * 
     * @param request
     * @param response
     */
    protected void logout(HttpServletRequest request, HttpServletResponse response) {
        // A blank token skips cache eviction, but both cookies are still expired.
        String token = HttpUtil.getRequestToken(request);
        if (StringUtils.isNotBlank(token)) {
            this.sessionCacheManager.disCacheUser(token);
        }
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
        // Max age 0 makes the browser delete the cookie, and path / matches the path the
        // authorization cookie is issued with.
        Cookie cookie = new Cookie(key, null);
        cookie.setMaxAge(0);
        cookie.setPath("/");
        return cookie;
    }

    @Override
    protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
        // A cached APPROVE_CONTEXT_PATH overrides the login URL for the redirects that
        // saveRequestAndRedirectToLogin triggers.
        if (sessionCacheManager != null && sessionCacheManager.get("APPROVE_CONTEXT_PATH") != null) {
            String redirectUrl = (String) sessionCacheManager.get("APPROVE_CONTEXT_PATH");
            WebUtils.toHttp(response).sendRedirect(WebUtils.toHttp(response).encodeRedirectURL(redirectUrl));
        } else {
            super.redirectToLogin(request, response);
        }
    }
}
