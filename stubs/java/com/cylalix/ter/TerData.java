/*
 * Stand-in for the maker's outside library com.cylalix.ter (not served anywhere): the statistics
 * client CountTool uses. sendData posts the business click counters to the statistics server and
 * returns its answer ("0" = stored); it never returns null ("-1" when the server can't be reached).
 * Written from its caller.
 */
package com.cylalix.ter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TerData {

	static final String SERVER = "http://203.0.113.10/flyCityClientTest/services/submitCount";

	public String sendData(String phone, String cityCode, String counts, String verify, String model,
			String channel) {
		HttpURLConnection conn = null;
		try {
			String form = "phone=" + enc(phone) + "&citycode=" + enc(cityCode) + "&counts=" + enc(counts)
					+ "&verify=" + enc(verify) + "&model=" + enc(model) + "&channel=" + enc(channel);
			conn = (HttpURLConnection) new URL(SERVER).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return String.valueOf(conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8").trim();
		} catch (Exception e) {
			return "-1";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
