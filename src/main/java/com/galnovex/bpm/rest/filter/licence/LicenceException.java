/*
 * Checked exception carrying the reason why a licence is missing, unreadable, invalid or expired.
 */
package com.galnovex.bpm.rest.filter.licence;

/**
 * 许可证缺失、无效或过期
 */
public class LicenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenceException(String message) {
		super(message);
	}
}
