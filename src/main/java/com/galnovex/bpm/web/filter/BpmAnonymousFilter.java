/*
 * Shiro anonymous filter that lets each request through as its parent does, but logs an error when
 * the Referer header is blank or does not contain the context path. It also holds a configurable
 * redirect URL, defaulting to /login, which onLoginFail uses to send Ajax callers a 405 with
 * relogin headers or to redirect other callers.
 */
package com.galnovex.bpm.web.filter;

import com.galnovex.web.utils.HttpUtil;
import com.galnovex.web.utils.StringUtils;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.shiro.web.filter.authc.AnonymousFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * BPM匿名访问过滤器
 * 
 * <pre>
 * 记录缺少Referer或Referer不含上下文的请求，但不拦截
 * </pre>
 * 
 */
public class BpmAnonymousFilter extends AnonymousFilter {

    public static final String DEFAULT_REDIRECT_URL = "/login";

    private String redirectUrl = DEFAULT_REDIRECT_URL;

    private static final Logger logger = Logger.getLogger(BpmAnonymousFilter.class);

    @Override
    protected boolean onPreHandle(ServletRequest request, ServletResponse response, Object mappedValue) {
        HttpServletRequest servlet = WebUtils.toHttp(request);
        String referer = servlet.getHeader("Referer");
        String context = servlet.getContextPath();
        if (StringUtils.isBlank(referer) || !referer.contains(context)) {
            // 如果没有带上必要的Referer和Context，说明可能有攻击，记录日志
            logger.error("referer:" + referer + ", context:" + context);
        }
        // The outcome comes from the parent alone, so the logging never blocks a request.
        return super.onPreHandle(request, response, mappedValue);
    }

    /**
     * Ajax detection is left to HttpUtil.isAjax; for Ajax the login_url header joins the context
     * path and redirectUrl, e.g. /bpm + /login = /bpm/login, while the other branch hands
     * redirectUrl to WebUtils.issueRedirect, which by Shiro's default treats it as
     * context-relative.
     */
    protected void onLoginFail(ServletRequest request, ServletResponse response) throws IOException {
        HttpServletRequest httpRequest = WebUtils.toHttp(request);
        if (HttpUtil.isAjax(request)) {
            HttpServletResponse rp = WebUtils.toHttp(response);
            // 返回前台HTTP_STATUS 405让前台跳转登陆
            rp.addHeader("shiro_error_msg", " 405 , Method Not Allowed, please relogin! ");
            rp.addHeader("login_url", httpRequest.getContextPath() + redirectUrl);
            rp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        } else {
            WebUtils.issueRedirect(request, response, redirectUrl);
        }
    }

    /**
     * @return the redirectUrl
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * @param redirectUrl
     *            the redirectUrl to set
     */
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
