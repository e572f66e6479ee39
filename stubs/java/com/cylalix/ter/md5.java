/*
 * Stand-in for the maker's outside library com.cylalix.ter (not served anywhere): the MD5 helper
 * CountTool uses for the statistics verify code. Written from its caller.
 */
package com.cylalix.ter;

import java.security.MessageDigest;

public class md5 {

	/** MD5 digest of the UTF-8 text as 32 lower-case hex digits. */
	public String md5s(String plainText) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
