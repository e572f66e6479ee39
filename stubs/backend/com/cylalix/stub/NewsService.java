/*
 * Backend stand-in for the news servers: the CMS (searchCateNews = news of categories, paged and searched
 * by keyword; searchSimpleNews = one news body) and the portal's category tree (getNewsTreeList),
 * answered from stubs/data/news/news.json, with the images it names from stubs/data/news/images.
 */
package com.cylalix.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class NewsService {

	private static final String CMS = "/sh_restJson/services/jsonsupport/";
	private static final String IMAGES = "http://203.0.113.1:19092/images/news/";

	private NewsService() {
	}

	static void register() {
		Backend.route(CMS + "searchCateNews/", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				// <ids>/client/<page>/<size>/<keyword or null>
				String[] p = c.tail(CMS + "searchCateNews/").split("/");
				List<String> ids = Arrays.asList(p[0].replace("@@", ",").split(","));
				int page = Integer.parseInt(p[2]);
				int size = Integer.parseInt(p[3]);
				String[] words = p.length < 5 || "null".equals(p[4]) ? new String[0] : p[4].replace('+', ' ').trim().split(" +");
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray news = data().getJSONArray("news");
				for (int i = 0; i < news.length(); i++) {
					JSONObject n = news.getJSONObject(i);
					String text = n.getString("progname") + " " + n.getString("summary");
					boolean match = ids.contains(n.getString("cms"));
					for (String w : words) {
						match &= text.contains(w);
					}
					if (match) {
						found.add(n);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("entertime").compareTo(a.optString("entertime"));
					}
				});
				JSONArray items = new JSONArray();
				for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
					JSONObject n = found.get(i);
					items.put(new JSONObject().put("id", n.get("id")).put("progname", n.get("progname"))
							.put("summary", n.get("summary")).put("entertime", n.get("entertime"))
							.put("clientsmalliconurl", image(n.getString("icon"))).put("hits", n.get("hits"))
							.put("rn", String.valueOf(i + 1)).put("state", "1"));
				}
				return Backend.Reply.json(new JSONObject().put("status", "0").put("count", found.size())
						.put("hasnext", page * size < found.size()).put("items", items));
			}
		});
		Backend.route(CMS + "searchSimpleNews/", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				String id = c.tail(CMS + "searchSimpleNews/").split("/")[0];
				JSONArray news = data().getJSONArray("news");
				for (int i = 0; i < news.length(); i++) {
					JSONObject n = news.getJSONObject(i);
					if (n.getString("id").equals(id)) {
						return Backend.Reply.json(new JSONObject().put("items", new JSONObject().put("id", id)
								.put("progname", n.get("progname")).put("infocontent", n.get("body"))
								.put("commendnum", "0").put("entertime", n.get("entertime"))
								.put("clientbigiconurl", image(n.getString("img"))).put("infoorgin", n.get("orgin"))));
					}
				}
				return Backend.Reply.notFound();
			}
		});
		// getNewsTreeList/<citycode>?fatherid=<ids>: the sub-categories of the given categories
		Backend.route("/flyCityClientTest/services/getNewsTreeList", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				List<String> fathers = Arrays.asList(String.valueOf(c.param("fatherid")).split(","));
				JSONArray cats = data().getJSONArray("categories");
				JSONArray items = new JSONArray();
				for (int i = 0; i < cats.length(); i++) {
					JSONObject cat = cats.getJSONObject(i);
					if (fathers.contains(cat.getString("FATHERID"))) {
						items.put(new JSONObject(cat.toString()).put("RN", items.length() + 1));
					}
				}
				return Backend.Reply.json(new JSONObject().put("status", items.length() > 0 ? "0" : "1")
						.put("message", items.length() > 0 ? "" : "无数据").put("count", items.length())
						.put("hasnext", false).put("items", items));
			}
		});
		Backend.route("/images/news/", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				return Backend.Reply.bytes(Backend.data("news/images/" + c.tail("/images/news/")), "image/png");
			}
		});
	}

	private static JSONObject data() throws Exception {
		return new JSONObject(Backend.dataText("news/news.json"));
	}

	private static String image(String name) {
		return name.length() == 0 ? "" : IMAGES + name;
	}
}
