package com.bravara.dvblink_common;

import java.io.IOException;

/**
 * Standard Base64 without line breaks. The flags argument is accepted as callers pass it and does
 * not change the alphabet.
 */
public class Base64 {
	public static String encode(byte[] data, int flags) throws IOException {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data, int flags) throws IOException {
		try {
			// Malformed input is rethrown as IOException, so callers handle a single checked
			// exception type for both encode and decode.
			return java.util.Base64.getDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
