/*
 * Token filter for business controller requests: it requires a Referer on the same host under the
 * context path, performs a stateless token login and records the logged-in user's tenant id on the
 * thread for the rest of the request. Unlike its parent it has no login-page handling. A failed
 * Referer check answers 404 and stops the chain, while a missing or rejected token logs the
 * subject out and sends Ajax callers 405 with relogin headers or redirects others to login.
 */
package com.galnovex.bpm.web.filter.authc;

import com.galnovex.bpm.BpmStatelessToken;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.web.utils.HttpUtil;
import com.galnovex.web.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.shiro.web.util.WebUtils;

import uap.web.ecmgr.service.account.ShiroDbRealm;

/**
 * 为了业务控制器的其它请求可以通过端点的token完成认证
 * 
 */
public class BpmCtrlAuthFilter extends BpmAuthenticationFilter {

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        HttpServletRequest httpRequest = WebUtils.toHttp(request);
        String referer = httpRequest.getHeader("Referer");
        String context = httpRequest.getContextPath();
        // The origin check uses the package-private helper of BpmUnknownUrlAuthFilter, which
        // compares host and path prefix instead of a substring test.
        if (StringUtils.isBlank(referer) || !BpmUnknownUrlAuthFilter.isSameSiteReferer(httpRequest, referer, context)) {
            // 如果没有带上必要的Referer和Context，说明可能有攻击，返回404
            WebUtils.toHttp(response).setStatus(HttpServletResponse.SC_NOT_FOUND);
        } else {
            String tokenStr = HttpUtil.getRequestToken(httpRequest);
            // Only null counts as missing here, so an empty token string still goes on to the
            // login attempt.
            if (tokenStr == null) {
                onLoginFail(httpRequest, response);
                return false;
            }
            Map<String, String[]> params = new HashMap<String, String[]>(request.getParameterMap());
            params.remove("digest");
            BpmStatelessToken token = new BpmStatelessToken(null, params, tokenStr);
            try {
                // After login the principal is cast to ShiroUser to take its tenant id, replacing
                // the value the inherited onPreHandle cleared at the start of the request.
                getSubject(request, response).login(token);
                // 本请求的上下文租户：登录用户的租户
                BpmAuthentication.setAuthenticatedTenantId(((ShiroDbRealm.ShiroUser) getSubject(request, response).getPrincipal()).getTenantId());
                return true;
            } catch (Exception e) {
                Logger.getLogger(getClass()).error(e);
                onLoginFail(httpRequest, response);
                return false;
            }
        }
        // Reached only from the Referer failure branch, so the chain stops with the 404 status.
        return false;
    }

    /**
     * Logs the subject out and expires the cookies first; Ajax callers then get status 405 with
     * login_url set to the cached approval path when present, else to the context path plus the
     * login URL.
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

}
