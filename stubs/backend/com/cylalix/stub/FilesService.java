/*
 * Backend stand-in for downloads and share: serves the files the download manager fetches (plug-in
 * zips holding app_dex.jar and ver/<version>, APKs; the rest of one from a Range), built in code from the list in
 * stubs/data/files/files.json, and the share server's type list and paged content list from
 * stubs/data/share/share.json.
 */
package com.cylalix.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class FilesService {

	/** Files built so far, by file name. */
	private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();

	private FilesService() {
	}

	static void register() {
		Backend.route("/photourl/", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				String name = c.path.substring(c.path.lastIndexOf('/') + 1);
				byte[] data = file(name);
				if (data == null) {
					return Backend.Reply.notFound();
				}
				String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip";
				// "bytes=N-" within the file: 206 with the rest of it; any other range is ignored
				Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(c.range));
				if (range.matches() && Long.parseLong(range.group(1)) < data.length) {
					return new Backend.Reply(206, type, Arrays.copyOfRange(data, Integer.parseInt(range.group(1)), data.length));
				}
				return Backend.Reply.bytes(data, type);
			}
		});
		Backend.route("/flyCityClientTest/services/getCeTypeList", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				String city = c.tail("/flyCityClientTest/services/getCeTypeList");
				JSONArray items = new JSONArray();
				JSONArray types = share();
				for (int i = 0; i < types.length(); i++) {
					JSONObject type = types.getJSONObject(i);
					if (city.equals(type.optString("SITEID"))) {
						// the list shows each category with its first two entries
						JSONArray all = type.optJSONArray("children");
						JSONArray first = new JSONArray();
						for (int j = 0; all != null && j < Math.min(2, all.length()); j++) {
							first.put(all.get(j));
						}
						items.put(new JSONObject(type.toString()).put("children", first));
					}
				}
				return Backend.Reply.json(new JSONObject().put("items", items));
			}
		});
		Backend.route("/flyCityClientTest/services/getCeContent", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				String father = c.tail("/flyCityClientTest/services/getCeContent");
				int page = Integer.parseInt(c.params.containsKey("page") ? c.param("page") : "1");
				int count = Integer.parseInt(c.params.containsKey("count") ? c.param("count") : "20");
				JSONArray items = new JSONArray();
				JSONArray types = share();
				for (int i = 0; i < types.length(); i++) {
					JSONObject type = types.getJSONObject(i);
					JSONArray all = type.optJSONArray("children");
					if (father.equals(type.optString("ID")) && all != null) {
						for (int j = (page - 1) * count; j >= 0 && j < Math.min(page * count, all.length()); j++) {
							items.put(all.get(j));
						}
					}
				}
				return Backend.Reply.json(new JSONObject().put("items", items));
			}
		});
	}

	private static JSONArray share() throws Exception {
		return new JSONObject(Backend.dataText("share/share.json")).getJSONArray("items");
	}

	/** The named file of files.json, built once; null when the list has no such file. */
	private static synchronized byte[] file(String name) throws Exception {
		if (FILES.containsKey(name)) {
			return FILES.get(name);
		}
		JSONObject list = new JSONObject(Backend.dataText("files/files.json"));
		byte[] data = null;
		JSONArray plugins = list.getJSONArray("plugins");
		for (int i = 0; i < plugins.length(); i++) {
			JSONObject p = plugins.getJSONObject(i);
			if (name.equals(p.getString("file"))) {
				ByteArrayOutputStream jar = new ByteArrayOutputStream();
				JarOutputStream j = new JarOutputStream(jar);
				entry(j, "payload.bin", filler(name, p.getInt("size")));
				j.close();
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				ZipOutputStream z = new ZipOutputStream(zip);
				entry(z, "app_dex.jar", jar.toByteArray());
				entry(z, "ver/", new byte[0]);
				entry(z, "ver/" + p.getString("version"), new byte[0]);
				z.close();
				data = zip.toByteArray();
			}
		}
		JSONArray apks = list.getJSONArray("apks");
		for (int i = 0; i < apks.length(); i++) {
			JSONObject a = apks.getJSONObject(i);
			if (name.equals(a.getString("file"))) {
				ByteArrayOutputStream apk = new ByteArrayOutputStream();
				ZipOutputStream z = new ZipOutputStream(apk);
				entry(z, "AndroidManifest.xml", ("<manifest package=\"" + a.getString("package") + "\"/>").getBytes("UTF-8"));
				entry(z, "assets/payload.bin", filler(name, a.getInt("size")));
				z.close();
				data = apk.toByteArray();
			}
		}
		FILES.put(name, data);
		return data;
	}

	private static void entry(ZipOutputStream z, String name, byte[] data) throws IOException {
		z.putNextEntry(new ZipEntry(name));
		z.write(data);
		z.closeEntry();
	}

	/** Bytes that do not compress, so the file is about the size the list gives. */
	private static byte[] filler(String name, int size) {
		byte[] b = new byte[size];
		new Random(name.hashCode()).nextBytes(b);
		return b;
	}
}
