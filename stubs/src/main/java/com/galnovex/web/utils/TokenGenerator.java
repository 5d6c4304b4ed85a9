/*
 * Stand-in for the maker's web library (com.galnovex.web), written from its callers in this project.
 */
package com.galnovex.web.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

import com.galnovex.web.esapi.EncryptException;

/**
 * Makes the console's login token: hex HMAC-SHA1, keyed with the seed, of "username:ts".
 * The same username, login time and seed always give the same token.
 */
public class TokenGenerator {

	private static final String ALGORITHM = "HmacSHA1";

	private TokenGenerator() {
	}

	public static String genToken(String username, long ts, String seed) throws EncryptException {
		if (username == null) {
			throw new EncryptException("No username to make a token for");
		}
		if (seed == null || seed.isEmpty()) {
			throw new EncryptException("No seed to make a token with");
		}
		try {
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), ALGORITHM));
			byte[] hmac = mac.doFinal((username + ":" + ts).getBytes(StandardCharsets.UTF_8));
			return Hex.encodeHexString(hmac);
		} catch (Exception e) {
			throw new EncryptException("Fail to generate token", e);
		}
	}
}
