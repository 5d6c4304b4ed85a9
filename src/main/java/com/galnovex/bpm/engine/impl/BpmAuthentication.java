/*
 * Holds the security tenant, authenticated tenant and authenticated organization ids of the
 * current thread in three separate thread-local slots, each with its own set, get and remove. A
 * value set on one thread is not seen by other threads, and get returns null until a value is set
 * or after remove. Pooled threads are reused, so remove should be called when the work ends;
 * otherwise the next task on that thread inherits the old ids.
 */
package com.galnovex.bpm.engine.impl;

public abstract class BpmAuthentication {

	private static final ThreadLocal<String> securityTenantIdThreadLocal = new ThreadLocal<String>();
	private static final ThreadLocal<String> authenticatedTenantIdThreadLocal = new ThreadLocal<String>();
	private static final ThreadLocal<String> authenticatedOrgIdThreadLocal = new ThreadLocal<String>();

	public static void setSecurityTenantId(String securityTenantId) {
		securityTenantIdThreadLocal.set(securityTenantId);
	}

	public static String getSecurityTenantId() {
		return securityTenantIdThreadLocal.get();
	}

	public static void removeSecurityTenantId() {
		securityTenantIdThreadLocal.remove();
	}

	public static void setAuthenticatedTenantId(String authenticatedTenantId) {
		authenticatedTenantIdThreadLocal.set(authenticatedTenantId);
	}

	public static String getAuthenticatedTenantId() {
		return authenticatedTenantIdThreadLocal.get();
	}

	public static void removeAuthenticatedTenantId() {
		authenticatedTenantIdThreadLocal.remove();
	}

	public static void setAuthenticatedOrgId(String authenticatedOrgId) {
		authenticatedOrgIdThreadLocal.set(authenticatedOrgId);
	}

	public static String getAuthenticatedOrgId() {
		return authenticatedOrgIdThreadLocal.get();
	}

	public static void removeAuthenticatedOrgId() {
		authenticatedOrgIdThreadLocal.remove();
	}

}
