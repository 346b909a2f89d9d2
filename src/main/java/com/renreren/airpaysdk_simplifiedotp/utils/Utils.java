/*
 * Static helpers that turn strings into lowercase hex digests and cut the scheme and host out of
 * URL strings.
 */
package com.renreren.airpaysdk_simplifiedotp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	/**
	 * Hex-encodes the 16-byte MD5 of data's default-charset bytes as 32 lowercase characters, two
	 * per byte with the high nibble first; it returns null only if MD5 is unavailable.
	 */
	public static String md5(String data, int mode) {
		String digest = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");

			//Update input string in message digest
			md.reset();
			md.update(data.getBytes());

			//Converts message digest value in base 16 (hex)
			byte[] resultByte = md.digest();

			int len = resultByte.length;
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				sb.append(Character.forDigit((resultByte[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(resultByte[i] & 0x0f, 16));
			}
			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}

	/**
	 * Hashes the UTF-8 bytes and returns 64 lowercase hex characters; single-digit bytes are
	 * zero-padded, so 0x0a becomes "0a".
	 */
	public static String sha256(String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] hash = md.digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < hash.length; i++) {
				String hex = Integer.toHexString(0xff & hash[i]);
				if (hex.length() == 1) hexString.append('0');
				hexString.append(hex);
			}

			return hexString.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String getDomainName(String url) {
		int idx = url.indexOf("//");
		int start = idx + 2;
		int end = url.indexOf('/', start);
		return url.substring(start, end < 0 ? url.length() : end);
	}

	public static String getProtoDomain(String url) {
		int pos = url.indexOf('/', url.indexOf("//") + 2);
		return pos < 0 ? url : url.substring(0, pos);
	}
}
