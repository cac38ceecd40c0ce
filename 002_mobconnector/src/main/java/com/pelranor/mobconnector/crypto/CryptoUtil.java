/*
 * Three steps used in order: generateKey makes a random hex key string, transformKey turns it into
 * an AES key spec, and encrypt turns text into hex with that spec.
 */
package com.pelranor.mobconnector.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the stats payload: a fresh key of 16 hex digits per report, AES-128 (ECB,
 * PKCS5 padding) keyed with the key's ASCII bytes, the result in lower-case hex so it can go into
 * a URL as it is.
 */
public final class CryptoUtil {

	public static String generateKey() {
		// 8 random bytes give 16 hex characters, whose 16 ASCII bytes become a 128-bit AES key.
		byte[] bytes = new byte[8];
		new SecureRandom().nextBytes(bytes);
		return toHex(bytes);
	}

	public static SecretKeySpec transformKey(String key) {
		// With a hex string each character becomes one byte; a key of other than 16, 24 or 32
		// bytes makes cipher.init fail, and encrypt then returns "".
		return new SecretKeySpec(key.getBytes(), "AES");
	}

	/** hex of the encrypted text, or "" when it cannot be encrypted */
	public static String encrypt(String text, SecretKeySpec key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return toHex(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff turns a negative byte such as -1 into 255, printed as ff, so every byte
			// takes exactly two digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
