/*
 * Backend stand-in: the account server of the app (RPC on /aam/rpc: POST {"method":...,"params":{...}}),
 * with the daily credit record and the user-setting services. Accounts, tokens, issued SMS/e-mail
 * codes, credits and settings are state it keeps; seed accounts and credit rules come from
 * stubs/data/login. Encoded values are XOR with the shared key, then Base64, as the app's EncryptUtil.
 */
package com.cylalix.stub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountService {

	/** The key of the app's EncryptUtil.USER_SERCRETKEY. */
	static final String KEY = "wicity.aam.user";

	static final class Account {
		String userId, account, nickname, password, phone = "", email = "", gender = "", birthday = "",
				bloodtype = "0", maritalstatus = "1", createtime, realName = "1", idcard, name;
		int credit, experience;
		String siteSetting;
		final Map<String, String> lastRecord = new LinkedHashMap<String, String>();
	}

	private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<String, Account>();
	private static final Map<String, String> TOKENS = new LinkedHashMap<String, String>();
	private static final Map<String, String> CODES = new LinkedHashMap<String, String>();
	private static final Random RANDOM = new Random();
	private static JSONObject rules;
	private static String lastCode;
	private static int nextId = 10001;

	private AccountService() {
	}

	/** The last SMS or e-mail code issued (what the user would read on the phone). */
	public static synchronized String lastCode() {
		return lastCode;
	}

	static void register() {
		try {
			seed();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Backend.route("/aam/rpc", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				JSONObject req = c.json();
				JSONObject reply;
				synchronized (AccountService.class) {
					reply = req == null ? ret("100099") : rpc(req.optString("method"), req.optJSONObject("params"));
				}
				return Backend.Reply.json(reply);
			}
		});
		Backend.route("/flyCityClientTest/services/postCreditInfo", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				synchronized (AccountService.class) {
					return Backend.Reply.json(creditRecord(form(c)));
				}
			}
		});
		Backend.route("/flyCityClientTest/services/createUserSetting", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				synchronized (AccountService.class) {
					JSONObject o = form(c);
					Account a = o == null ? null : ACCOUNTS.get(o.optString("userid"));
					if (a == null) {
						return Backend.Reply.json(status("1", "用户不存在"));
					}
					if (a.siteSetting != null) {
						return Backend.Reply.json(status("1", "用户设置已存在"));
					}
					a.siteSetting = o.optString("siteid");
					return Backend.Reply.json(status("0", "用户设置已创建"));
				}
			}
		});
	}

	private static synchronized void seed() throws Exception {
		rules = new JSONObject(Backend.dataText("login/credit_rules.json"));
		JSONArray seed = new JSONArray(Backend.dataText("login/accounts.json"));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject o = seed.getJSONObject(i);
			Account a = newAccount(o.getString("account"), o.getString("nickname"), o.getString("password"));
			a.phone = o.optString("phone");
			a.email = o.optString("email");
			a.gender = o.optString("gender");
			a.birthday = o.optString("birthday");
			a.bloodtype = o.optString("bloodtype", "0");
			a.maritalstatus = o.optString("maritalstatus", "1");
			a.credit = o.optInt("credit");
			a.experience = o.optInt("empiricalValue");
			a.realName = o.optString("realNameAuthStatus", "1");
			a.createtime = o.optString("createtime", a.createtime);
		}
	}

	/** The JSON of a body "json={...}" (sent raw, or as a urlencoded form). */
	private static JSONObject form(Backend.Call c) {
		String s = c.param("json") != null ? c.param("json") : c.text();
		if (s.startsWith("json=")) {
			s = s.substring(5);
		}
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject creditRecord(JSONObject o) throws Exception {
		Account a = o == null ? null : ACCOUNTS.get(o.optString("userid"));
		if (a == null || !a.userId.equals(TOKENS.get(o.optString("tokenId")))) {
			return status("1", "令牌失效");
		}
		JSONObject rule = rules.optJSONObject(o.optString("userAction"));
		if (rule == null) {
			return status("1", "没有这种积分行为");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (rule.optInt("perDay") > 0 && today.equals(a.lastRecord.get(o.optString("userAction")))) {
			return status("1", "今日已记录");
		}
		a.lastRecord.put(o.optString("userAction"), today);
		a.credit += rule.optInt("credit");
		a.experience += rule.optInt("empiricalValue");
		return status("0", "积分已记录");
	}

	private static JSONObject rpc(String method, JSONObject p) throws Exception {
		if (p == null) {
			return ret("100098");
		}
		Account me = ACCOUNTS.get(TOKENS.get(p.optString("tokenId")));
		if (method.equals("account.login")) {
			// the user name chosen at sign-up is the nickname; it logs in as well as the phone
			String acc = dec(p, "account");
			Account a = find(acc) != null ? find(acc) : byNickname(acc);
			if (a == null) {
				return ret("203101");
			}
			if (!a.password.equals(dec(p, "password"))) {
				return ret("203103");
			}
			return loggedIn(a);
		} else if (method.equals("activeCode.phone") || method.equals("activeCode.email")) {
			String to = method.endsWith("phone") ? dec(p, "phone") : dec(p, "email");
			if (method.endsWith("phone") ? !to.matches("1\\d{10}") : !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return ret("100099");
			}
			lastCode = String.format("%06d", RANDOM.nextInt(1000000));
			CODES.put(to, lastCode);
			return ret("000000").put("message", "验证码已发送");
		} else if (method.equals("account.checkNickname")) {
			String n = p.optString("nickname").trim();
			return ret(n.isEmpty() ? "100098" : nicknameTaken(n, null) ? "203004" : "000000");
		} else if (method.equals("account.checkAccount")) {
			String acc = p.has("account") ? dec(p, "account") : dec(p, "phoneoremail");
			return ret(acc.isEmpty() ? "100098" : find(acc) != null ? "203001" : "000000");
		} else if (method.equals("account.createCustmer")) {
			String acc = dec(p, "account"), pwd = dec(p, "password"), nick = p.optString("nickname").trim();
			if (acc.isEmpty() || pwd.isEmpty() || nick.isEmpty() || !p.has("code")) {
				return ret("100098");
			}
			if (!useCode(acc, p.optString("code"))) {
				return ret("100094");
			}
			if (find(acc) != null) {
				return ret("203001");
			}
			if (nicknameTaken(nick, null)) {
				return ret("203004");
			}
			Account a = newAccount(acc, nick, pwd);
			a.phone = acc.matches("1\\d{10}") ? acc : "";
			a.email = acc.contains("@") ? acc : "";
			return loggedIn(a);
		} else if (method.equals("account.setpwd")) {
			String acc = dec(p, "account");
			Account a = find(acc);
			if (a == null) {
				return ret("203101");
			}
			if (!useCode(acc, p.optString("code"))) {
				return ret("100094");
			}
			a.password = dec(p, "newpassword");
			return ret("000000");
		} else if (method.equals("people.get")) {
			Account a = ACCOUNTS.get(p.optString("userId"));
			if (a == null) {
				return ret("200001");
			}
			JSONObject o = new JSONObject().put("userId", a.userId).put("nickname", a.nickname)
					.put("phone", enc(a.phone)).put("email", enc(a.email)).put("birthday", a.birthday)
					.put("gender", a.gender).put("bloodtype", a.bloodtype).put("maritalstatus", a.maritalstatus)
					.put("city", "310000").put("createtime", a.createtime).put("usertype", "1").put("avatar", "");
			return ret("000000").put("result", new JSONObject().put("list", new JSONArray().put(o)));
		}
		// every method below acts for the owner of the token
		if (me == null) {
			return ret("100097");
		}
		if (method.equals("credit.get")) {
			return ret("000000").put("result", new JSONObject().put("userId", me.userId)
					.put("credit", String.valueOf(me.credit)).put("empiricalValue", String.valueOf(me.experience)));
		} else if (method.equals("account.updatepeople")) {
			String g = p.optString("gender", me.gender), b = p.optString("bloodtype", me.bloodtype);
			String m = p.optString("maritalstatus", me.maritalstatus), n = p.optString("nickname").trim();
			String day = p.optString("birthday");
			if (!g.matches("[12]?") || !b.matches("0|O|A|B|AB") || !m.matches("[012]")
					|| !day.matches("(\\d{4}-\\d{2}-\\d{2})?")) {
				return ret("100099");
			}
			if (n.isEmpty()) {
				return ret("100098");
			}
			if (nicknameTaken(n, me)) {
				return ret("203004");
			}
			me.gender = g;
			me.bloodtype = b;
			me.maritalstatus = m;
			me.nickname = n;
			me.birthday = day;
			return ret("000000");
		} else if (method.equals("account.updatepwd")) {
			if (!me.password.equals(dec(p, "oldpassword"))) {
				return ret("203002");
			}
			me.password = dec(p, "newpassword");
			return ret("000000");
		} else if (method.equals("account.updateEmail")) {
			String email = dec(p, "email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return ret("100099");
			}
			Account owner = find(email);
			if (owner != null) {
				return ret(owner == me ? "203008" : "203006");
			}
			me.email = email;
			return ret("000000");
		} else if (method.equals("account.updateMailPhone") || method.equals("account.updatePhone")) {
			String phone = dec(p, "phone");
			if (!useCode(phone, p.optString("code"))) {
				return ret("100094");
			}
			Account owner = find(phone);
			if (owner != null) {
				// the real-name step takes "already this account's phone" as bound
				return ret(owner == me && method.equals("account.updatePhone") ? "203001" : "203008");
			}
			me.phone = phone;
			return ret("000000");
		} else if (method.equals("account.syncName")) {
			if (me.phone.isEmpty() || !me.phone.equals(dec(p, "phone"))) {
				return ret("300001").put("message", "用户手机号在实名认证信息库中不存在");
			}
			String id = dec(p, "idcard");
			if (!idCardValid(id)) {
				return ret("300002").put("message", "用户身份证号与实名认证信息库不一致");
			}
			if (p.optString("name").trim().isEmpty()) {
				return ret("100098");
			}
			me.idcard = id;
			me.name = p.optString("name").trim();
			me.realName = "3";
			return ret("000000");
		}
		return ret("100099").put("message", "未知方法 " + method);
	}

	private static Account newAccount(String account, String nickname, String password) {
		Account a = new Account();
		a.userId = String.valueOf(nextId++);
		a.account = account;
		a.nickname = nickname;
		a.password = password;
		a.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ACCOUNTS.put(a.userId, a);
		return a;
	}

	private static JSONObject loggedIn(Account a) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, a.userId);
		return ret("000000").put("result", new JSONObject().put("userId", a.userId).put("tokenId", token)
				.put("nickname", a.nickname).put("email", enc(a.email)).put("phone", enc(a.phone))
				.put("credit", String.valueOf(a.credit)).put("empiricalValue", String.valueOf(a.experience))
				.put("realNameAuthStatus", a.realName));
	}

	/** The account whose name, phone or e-mail this is. */
	private static Account find(String key) {
		if (key.isEmpty()) {
			return null;
		}
		for (Account a : ACCOUNTS.values()) {
			if (key.equals(a.account) || key.equals(a.phone) || key.equals(a.email)) {
				return a;
			}
		}
		return null;
	}

	private static Account byNickname(String nickname) {
		for (Account a : ACCOUNTS.values()) {
			if (nickname.equals(a.nickname)) {
				return a;
			}
		}
		return null;
	}

	private static boolean nicknameTaken(String nickname, Account except) {
		Account a = byNickname(nickname);
		return a != null && a != except;
	}

	/** True when the code is the one issued to that phone or e-mail; it is then used up. */
	private static boolean useCode(String to, String code) {
		if (code == null || !code.trim().equals(CODES.get(to))) {
			return false;
		}
		CODES.remove(to);
		return true;
	}

	/** PRC identity card: 18 characters, the last the ISO 7064 MOD 11-2 check of the first 17. */
	private static boolean idCardValid(String id) {
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	private static JSONObject ret(String code) throws Exception {
		return new JSONObject().put("retCode", code);
	}

	private static JSONObject status(String status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}

	/** Decodes an encoded parameter ("" when missing or not decodable). */
	private static String dec(JSONObject p, String name) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(p.optString(name).replaceAll("\\s", ""));
			return new String(xor(b), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String enc(String plain) {
		return plain.isEmpty() ? "" : Base64.getEncoder().encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] xor(byte[] data) {
		byte[] k = KEY.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return data;
	}
}
