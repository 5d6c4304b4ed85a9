/*
 * Starts a shared BPM root application context when the web app starts, stores it in the servlet
 * context, and makes it the parent of the Spring web context that ContextLoaderListener builds.
 * contextInitialized must store the root context before calling super, because
 * createWebApplicationContext reads it back from that attribute. customizeContext exposes the
 * servlet context path as a top-priority property. On shutdown the web context closes first, and
 * only then are the attribute removed and the home context cleaned.
 */
package com.galnovex.bpm.processcenter.web;

import com.galnovex.bpm.server.BpmHomeContext;

import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

public class WebConfigurer extends ContextLoaderListener {

    public static final String BPM_SERVER_ROOT_CONTEXT =
            "BPM_SERVER_ROOT_CONTEXT";

    public static final String SERVLET_CONTEXT_PATH =
            "SERVLET_CONTEXT_PATH";

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        ServletContext servletContext = sce.getServletContext();
        // A second start in the same servlet context would build a second root context, so it
        // fails fast instead.
        if (servletContext.getAttribute(BPM_SERVER_ROOT_CONTEXT) != null) {
            throw new IllegalStateException(
                    "BPM_SERVER_ROOT_CONTEXT already exist! It can't be registered twice!");
        }

        String webAppRoot = servletContext.getRealPath("/");
        BpmHomeContext.initHomeRoot(webAppRoot, 3);
        ApplicationContext bpmRootContext = BpmHomeContext.getInstance()
                .getRootContext();
        servletContext.setAttribute(BPM_SERVER_ROOT_CONTEXT,
                bpmRootContext);

        // This must come after setAttribute, because super calls createWebApplicationContext,
        // which looks the root context up by this attribute.
        super.contextInitialized(sce);
    }

    @Override
    protected WebApplicationContext createWebApplicationContext(ServletContext servletContext) {
        ConfigurableWebApplicationContext appCtx = (ConfigurableWebApplicationContext) super.createWebApplicationContext(servletContext);

        // add root context
        ApplicationContext parentCtx = (ApplicationContext) servletContext.getAttribute(BPM_SERVER_ROOT_CONTEXT);

        // Beans in the web context can then resolve beans from the BPM root context; if the
        // attribute were missing, the parent would be null.
        appCtx.setParent(parentCtx);
        return appCtx;
    }

    @Override
    protected void customizeContext(ServletContext servletContext,
            ConfigurableWebApplicationContext webApplicationContext) {
        super.customizeContext(servletContext, webApplicationContext);

        MutablePropertySources propertySources = webApplicationContext.getEnvironment()
                .getPropertySources();
        Properties contextProperties = new Properties();
        contextProperties.put(SERVLET_CONTEXT_PATH, servletContext.getContextPath());

        // addFirst puts this source ahead of all others, so SERVLET_CONTEXT_PATH resolves to, for
        // example, "/app" when deployed there, or "" at the server root.
        propertySources.addFirst(new PropertiesPropertySource(
                "servlet_context_ext_env_properties", contextProperties));
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // The child web context is closed first, while its parent root context is still open.
        super.contextDestroyed(sce);
        ServletContext servletContext = sce.getServletContext();
        if (servletContext.getAttribute(BPM_SERVER_ROOT_CONTEXT) != null) {
            servletContext.removeAttribute(BPM_SERVER_ROOT_CONTEXT);
        }
        BpmHomeContext.closeAndCleanContext();
    }

}
