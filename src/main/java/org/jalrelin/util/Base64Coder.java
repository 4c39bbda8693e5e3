package org.jalrelin.util;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Standard Base64 (with padding) of the UTF-8 bytes of a string, as sensors send their passwords.
 */
public class Base64Coder {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encodeString(String s) {
		// E.g. "abc" gives "YWJj".
		return Base64.getEncoder().encodeToString(s.getBytes(UTF8));
	}

	public static String decodeString(String s) {
		// Surrounding whitespace is trimmed first; other malformed text throws
		// IllegalArgumentException.
		return new String(Base64.getDecoder().decode(s.trim()), UTF8);
	}
}
