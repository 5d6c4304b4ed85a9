/*
 * Stand-in for the maker's web library (com.galnovex.web), written from its callers in this project.
 */
package com.galnovex.web.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA for the login page's password field.
 *
 * <pre>
 * Scheme: one 2048-bit RSA key pair per JVM, made on first use. The page takes the public key's
 * modulus and exponent (getDefaultPublicKey()), encrypts the UTF-8 password with RSA PKCS#1 v1.5
 * padding and sends the cipher text as a hex string; decryptStringByJs reverses that
 * (RSA/ECB/PKCS1Padding). No reversing of the string is done.
 * </pre>
 */
public class RSAUtils {

	private static final Logger logger = LoggerFactory.getLogger(RSAUtils.class);

	private static final String ALGORITHM = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final int KEY_SIZE = 2048;

	private RSAUtils() {
	}

	private static class KeyHolder {
		static final KeyPair KEY_PAIR = generateKeyPair();

		private static KeyPair generateKeyPair() {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
				generator.initialize(KEY_SIZE);
				return generator.generateKeyPair();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The public key the login page encrypts with.
	 */
	public static RSAPublicKey getDefaultPublicKey() {
		return (RSAPublicKey) KeyHolder.KEY_PAIR.getPublic();
	}

	/**
	 * Decrypts the hex cipher text the login page made with the public key; null when it cannot be decrypted.
	 */
	public static String decryptStringByJs(String encrypted) {
		if (StringUtils.isBlank(encrypted)) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, KeyHolder.KEY_PAIR.getPrivate());
			String hex = encrypted.trim();
			if (hex.length() % 2 != 0) {
				// big-number hex from JS may drop the leading zero
				hex = "0" + hex;
			}
			byte[] plain = cipher.doFinal(Hex.decodeHex(hex.toCharArray()));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error("Fail to decrypt the string from the page", e);
			return null;
		}
	}
}
