/*
 * Hashes text with SHA-1 and renders the 20-byte digest as 40 lowercase hex characters.
 */
package com.bravadex.ipanosdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Helper {

	/** SHA-1 of the text's UTF-8 bytes, as lowercase hex. */
	public static String encryptToSHA(String info) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The %02x format pads each byte to two characters and prints a negative byte as
				// its unsigned value, so -1 becomes "ff".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
