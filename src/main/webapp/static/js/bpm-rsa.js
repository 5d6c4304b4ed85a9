/*
 * Encrypts the login password for the server's RSAUtils.decryptStringByJs (RSA/ECB/PKCS1Padding, hex):
 * the UTF-8 text is padded as PKCS#1 v1.5 type 2 (00 02 <non-zero random bytes> 00 <text>), raised to the
 * public exponent modulo the modulus with the browser's BigInt, and written as hex of the modulus' length.
 */
var BpmRsa = (function () {

	function modPow(base, exponent, modulus) {
		var result = BigInt(1);
		base = base % modulus;
		while (exponent > BigInt(0)) {
			if (exponent & BigInt(1)) {
				result = (result * base) % modulus;
			}
			exponent = exponent >> BigInt(1);
			base = (base * base) % modulus;
		}
		return result;
	}

	function toHex(bytes) {
		var hex = '';
		for (var i = 0; i < bytes.length; i++) {
			hex += (bytes[i] < 16 ? '0' : '') + bytes[i].toString(16);
		}
		return hex;
	}

	function nonZeroRandomByte() {
		var b = new Uint8Array(1);
		do {
			crypto.getRandomValues(b);
		} while (b[0] === 0);
		return b[0];
	}

	/**
	 * modulusHex, exponentHex: the public key as hex numbers; text: the string to encrypt.
	 */
	function encrypt(modulusHex, exponentHex, text) {
		var n = BigInt('0x' + modulusHex);
		var e = BigInt('0x' + exponentHex);
		var k = Math.ceil(modulusHex.length / 2);
		var m = new TextEncoder().encode(text);
		if (m.length > k - 11) {
			throw new Error('text too long for the key');
		}
		var em = new Uint8Array(k);
		var psEnd = k - m.length - 1;
		em[0] = 0;
		em[1] = 2;
		for (var i = 2; i < psEnd; i++) {
			em[i] = nonZeroRandomByte();
		}
		em[psEnd] = 0;
		em.set(m, psEnd + 1);
		var c = modPow(BigInt('0x' + toHex(em)), e, n).toString(16);
		while (c.length < 2 * k) {
			c = '0' + c;
		}
		return c;
	}

	return { encrypt: encrypt };
})();
