package com.cylalix.wicity.home.aam;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encoding of the account protocol: the UTF-8 bytes of a value are XORed with the bytes of the
 * key, then written as Base64 (lines wrapped at 76 characters). The account server reverses it.
 */
public class EncryptUtil {
	public static final String USER_SERCRETKEY = "wicity.aam.user";

	private static EncryptUtil sInstance;

	public static synchronized EncryptUtil getInstance() {
		if (sInstance == null) {
			sInstance = new EncryptUtil();
		}
		return sInstance;
	}

	public String encode(String plain, String key) {
		try {
			return Base64.encodeToString(xor(plain.getBytes("UTF-8"), key), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** The plain text, "" for null or empty input, and the input itself when it is not encoded. */
	public String decode(String encoded, String key) {
		if (encoded == null || encoded.length() == 0) {
			return "";
		}
		try {
			return new String(xor(Base64.decode(encoded, Base64.DEFAULT), key), "UTF-8");
		} catch (IllegalArgumentException e) {
			return encoded;
		} catch (UnsupportedEncodingException e) {
			return encoded;
		}
	}

	private static byte[] xor(byte[] data, String key) throws UnsupportedEncodingException {
		byte[] k = key.getBytes("UTF-8");
		for (int i = 0; i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return data;
	}
}
