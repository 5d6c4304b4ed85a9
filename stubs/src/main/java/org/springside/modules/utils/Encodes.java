/*
 * Stand-in for SpringSide's encoding utilities (org.springside.modules.utils.Encodes),
 * written from its callers in this project; hands on to commons-codec.
 */
package org.springside.modules.utils;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class Encodes {

	private Encodes() {
	}

	/**
	 * Lower-case hex of the bytes.
	 */
	public static String encodeHex(byte[] input) {
		return Hex.encodeHexString(input);
	}

	/**
	 * Bytes of a hex string; an illegal hex string raises IllegalArgumentException.
	 */
	public static byte[] decodeHex(String input) {
		try {
			return Hex.decodeHex(input.toCharArray());
		} catch (DecoderException e) {
			throw new IllegalArgumentException("Not a hex string: " + input, e);
		}
	}
}
