/*
 * Reads a raw resource fully into memory and parses it through DataUtils.
 */
package com.cylalix.wicity.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

import android.content.Context;

public class LoadLocalJson {

	/** The raw resource read as UTF-8 JSON, null when it cannot be read or parsed. */
	public static JSONObject loadJSONObject(Context context, int rawId) {
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB chunks and decodes only once the stream ends, so a multi-byte
			// character split across two chunks still decodes whole.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return DataUtils.stringToJsonObject(out.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
