/*
 * Servlet filter that answers requests with HTTP 403 while the LicenceChecker reports a licence
 * problem. init hands the checker the web application's real root path, and doFilter runs the
 * check on each request before passing it down the chain.
 */
package com.galnovex.bpm.rest.filter;

import com.galnovex.bpm.rest.filter.licence.LicenceChecker;
import com.galnovex.bpm.rest.filter.licence.LicenceException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenceFilter implements Filter {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * One checker per filter instance, shared by all requests.
     */
    private LicenceChecker checker = new LicenceChecker();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

        String appDir = (String) filterConfig.getServletContext().getRealPath("/");

        if (logger.isDebugEnabled()) {
            logger.debug("app dir:" + appDir);
        }

        checker.init(appDir);

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        try {
            // A LicenceException stops the request here: its message, or licence expired when it
            // has none, is sent as a 403 error and written to the body, and the chain is not
            // called.
            checker.doCheck();
        } catch (LicenceException e) {
            String msg = e.getMessage();
            msg = (msg != null) ? msg : "licence expired";

            HttpServletResponse rp = (HttpServletResponse) response;
            rp.setStatus(HttpServletResponse.SC_FORBIDDEN);
            rp.sendError(HttpServletResponse.SC_FORBIDDEN, msg);
            rp.addHeader("restful validate error", " 403 , " + msg);
            rp.getWriter().write(msg);
            return;
        }

        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {

    }

}
