/*
 * Backend stand-in for the home portal: the city list with the client version (POST
 * selectCityToClientPost.action), the channel and business catalogue of a city
 * (selectChannelInfo.action), the hot activities, the ad and boot-image lists of a city, and the
 * images they name (solid-colour PNGs drawn here from the image name). Data: stubs/data/home/.
 */
package com.cylalix.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class HomeService {

	static final String SERVICES = "/flyCityClientTest/services/";

	private HomeService() {
	}

	static void register() {
		Backend.route("/sme/toclient/selectCityToClientPost.action", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				JSONObject data = new JSONObject(Backend.dataText("home/cities.json"));
				if (!"POST".equals(c.method) || !"android".equals(c.param("os"))) {
					return Backend.Reply.json(new JSONObject().put("status", "FAIL").put("msg", "请求参数错误"));
				}
				JSONArray cities = new JSONArray();
				JSONArray all = data.getJSONArray("cities");
				for (int i = 0; i < all.length(); i++) {
					String province = c.param("province");
					if (province == null || province.equals(all.getJSONObject(i).getString("areaname"))) {
						cities.put(all.getJSONObject(i));
					}
				}
				return Backend.Reply.json(data.put("cities", cities).put("status", "SUCCESS").put("msg", ""));
			}
		});
		Backend.route("/sme/toclient/selectChannelInfo.action", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				JSONObject city = new JSONObject(Backend.dataText("home/catalogue.json")).optJSONObject(
						String.valueOf(c.param("cityCode")));
				return Backend.Reply.json(city != null ? city : new JSONObject().put("status", "FAIL")
						.put("message", "无此城市").put("channelbusiness", new JSONArray()));
			}
		});
		Backend.route(SERVICES + "getActivityList", list("home/activities.json", null));
		Backend.route(SERVICES + "getAdvertisingList", list("home/ads.json", "getAdvertisingList"));
		Backend.route(SERVICES + "getBootScreenAdv", list("home/ads.json", "getBootScreenAdv"));
		Backend.Route image = new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				String name = c.path.substring(c.path.lastIndexOf('/') + 1);
				boolean wide = name.startsWith("ad_") || name.startsWith("boot_");
				BufferedImage img = new BufferedImage(wide ? 360 : 64, wide ? 180 : 64, BufferedImage.TYPE_INT_RGB);
				int rgb = 0x808080 | (name.hashCode() & 0x7f7f7f);
				for (int x = 0; x < img.getWidth(); x++) {
					for (int y = 0; y < img.getHeight(); y++) {
						img.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return Backend.Reply.bytes(out.toByteArray(), "image/png");
			}
		};
		Backend.route("/flyCityClientTest/images/", image);
		Backend.route("/images/", image);
	}

	/** {"items": [...]} of the city named by the last path segment, from the data file (section). */
	private static Backend.Route list(final String file, final String section) {
		return new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				JSONObject data = new JSONObject(Backend.dataText(file));
				if (section != null) {
					data = data.getJSONObject(section);
				}
				String city = c.path.substring(c.path.lastIndexOf('/') + 1);
				JSONArray items = data.optJSONArray(city);
				return Backend.Reply.json(new JSONObject().put("items", items != null ? items : new JSONArray()));
			}
		};
	}
}
