/*
 * Stand-in for SpringSide's security utilities (org.springside.modules.security.utils.Digests),
 * written from its callers in this project: salted, iterated SHA-1 for the stored user passwords.
 */
package org.springside.modules.security.utils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class Digests {

	private static final String SHA1 = "SHA-1";

	private static final SecureRandom random = new SecureRandom();

	private Digests() {
	}

	/**
	 * SHA-1 of the input, salted when a salt is given, then hashed again (iterations - 1) times.
	 */
	public static byte[] sha1(byte[] input, byte[] salt, int iterations) {
		try {
			MessageDigest digest = MessageDigest.getInstance(SHA1);
			if (salt != null) {
				digest.update(salt);
			}
			byte[] result = digest.digest(input);
			for (int i = 1; i < iterations; i++) {
				digest.reset();
				result = digest.digest(result);
			}
			return result;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A random salt of numBytes bytes.
	 */
	public static byte[] generateSalt(int numBytes) {
		if (numBytes <= 0) {
			throw new IllegalArgumentException("numBytes argument must be a positive integer (1 or larger): " + numBytes);
		}
		byte[] bytes = new byte[numBytes];
		random.nextBytes(bytes);
		return bytes;
	}
}
