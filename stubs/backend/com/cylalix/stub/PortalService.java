/*
 * Routes of the backend stand-in for the portal jobs (see Backend): the client update APK that the
 * city list (data/home/cities.json, clientver and clienturl) offers, an APK-shaped zip built here;
 * the crash report upload createTxt; the usage statistics upload of com.cylalix.ter.TerData, which
 * checks the day's verify code. The uploads are kept for tests to read.
 */
package com.cylalix.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public final class PortalService {

	private static final List<String> CRASH_REPORTS = new ArrayList<String>();
	private static final List<Map<String, String>> COUNTS = new ArrayList<Map<String, String>>();

	private PortalService() {
	}

	/** The crash reports received so far, oldest first. */
	public static synchronized List<String> crashReports() {
		return new ArrayList<String>(CRASH_REPORTS);
	}

	/** The statistics uploads received so far (form fields), oldest first. */
	public static synchronized List<Map<String, String>> counts() {
		return new ArrayList<Map<String, String>>(COUNTS);
	}

	/** Size in bytes of the client APK served. */
	public static int apkSize() throws Exception {
		return apk(new JSONObject(Backend.dataText("home/cities.json")).getInt("clientver")).length;
	}

	static void register() {
		Backend.route("/flyCityClientTest/services/createTxt", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) {
				synchronized (PortalService.class) {
					CRASH_REPORTS.add(c.params.isEmpty() ? c.text() : c.params.toString());
				}
				return Backend.Reply.text("0", "text/plain");
			}
		});
		Backend.route("/flyCityClientTest/services/submitCount", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				if (!md5("STAT_VERIFY_SALT" + today).equals(c.param("verify"))) {
					return Backend.Reply.text("1", "text/plain");
				}
				synchronized (PortalService.class) {
					COUNTS.add(new LinkedHashMap<String, String>(c.params));
				}
				return Backend.Reply.text("0", "text/plain");
			}
		});
		Backend.route("/flyCityClientTest/download/", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				JSONObject client = new JSONObject(Backend.dataText("home/cities.json"));
				if (!client.getString("clienturl").endsWith(c.path)) {
					return Backend.Reply.notFound();
				}
				return Backend.Reply.bytes(apk(client.getInt("clientver")), "application/vnd.android.package-archive");
			}
		});
	}

	/** A zip laid out like an APK: a manifest naming package and version, and 64 KB of code-sized payload. */
	static byte[] apk(int version) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"com.cylalix.wicity\" android:versionCode=\"" + version
				+ "\" android:versionName=\"" + version + ".0\" />").getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		byte[] payload = new byte[65536];
		new Random(version).nextBytes(payload);
		zip.write(payload);
		zip.close();
		return bytes.toByteArray();
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
