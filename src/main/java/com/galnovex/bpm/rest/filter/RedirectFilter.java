/*
 * Measures how long the rest of the filter chain takes for each request and logs requests that
 * take two seconds or more.
 */
package com.galnovex.bpm.rest.filter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedirectFilter implements Filter {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	private static HashMap<String, String> urlConveror = new HashMap<String, String>();
	static {
		urlConveror.put("/repository/deployments", "/repository/ext/deployments");
		urlConveror.put("/repository/process-definitions", "/repository/ext/process-definitions");
		urlConveror.put("/runtime/tasks", "/runtime/ext/tasks");
		urlConveror.put("/query/tasks", "/query/ext/tasks");
		urlConveror.put("/runtime/process-instances", "/runtime/ext/process-instances");
		urlConveror.put("/query/process-instances", "/query/ext/process-instances");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// System.nanoTime measures the elapsed time, while the Date only feeds the log line.
		long start = System.nanoTime();
		// If the chain throws, the exception propagates and no timing is logged.
		chain.doFilter(request, response);
		long end = System.nanoTime();
		Date curDate = new Date();
		// Holding the nanoseconds as a double makes the division floating-point, so 2,500,000,000
		// ns gives 2.5 s instead of being truncated to 2.
		double elapsedNanos = end - start;
		double sec = elapsedNanos/1000000000;
		// The bound is inclusive: 1.999 s is not logged, 2.0 s is.
		if(sec>=2.0){
			logger.info(curDate.toLocaleString()+"Filter统计请求处理时间:"+sec+"s");
		}

	}

	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	@Override
	public void destroy() {
	}
}
