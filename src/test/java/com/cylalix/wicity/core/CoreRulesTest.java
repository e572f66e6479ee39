/*
 * Checks the core helpers and ResourceLoader against two routes that setUp adds to the Backend:
 * one that fails every other call and one that echoes the request. Every listener callback appends
 * a string to results. await waits until one more entry than before exists and returns it, so the
 * loads are read back in the order they were started. The tests also cover the string checks,
 * stopping loads, and where CacheManager places its cache directory.
 */
package com.cylalix.wicity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.cylalix.wicity.Await;
import com.cylalix.stub.Backend;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.net.CacheManager;
import com.cylalix.wicity.core.net.OnLoadListener;
import com.cylalix.wicity.core.net.ResourceLoader;
import com.cylalix.wicity.core.views.AutoLoadListView;

/** The rules the core rests on: input checks, the loader's error and cache paths, the cache dir. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * Static, so it outlives each route object. loaderErrorsAndCache sets it back to 0 before
	 * relying on its sequence.
	 */
	private static int sFlaky;
	private Application app;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		Backend.start();
		// a resource that answers only every other time, and one that echoes the request
		Backend.route("/coretest/flaky", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) {
				// Parity is taken from the value before the increment, and the text from the value
				// after it. Calls 0, 1, 2 and 3 give "v1", 503, "v3" and 503.
				return sFlaky++ % 2 == 0 ? Backend.Reply.text("v" + sFlaky, "text/plain")
						: new Backend.Reply(503, "text/plain", new byte[] { 'x' });
			}
		});
		Backend.route("/coretest/echo", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) {
				// Replies with the method, content type, path and body, so a test can see exactly
				// what was sent.
				return Backend.Reply.text(c.method + " " + c.contentType + " " + c.path + " " + c.text(), "text/plain");
			}
		});
		app = RuntimeEnvironment.getApplication();
	}

	private OnLoadListener listener() {
		return new OnLoadListener() {
			public void data(byte[] data, int length, String url, int id) {
				// Only the first length bytes of data hold the reply.
				results.add(new String(data, 0, length));
			}

			public void error(int errorCode, String description, String failingUrl, int id) {
				results.add("error " + errorCode + " " + description);
			}
		};
	}

	private String load(String url, int mode) throws Exception {
		ResourceLoader.getInstance(app).startLoadingResource(url, mode, listener());
		return await();
	}

	private String await() throws Exception {
		// The target is fixed before the wait, so the entry returned is the reply to the load just
		// started.
		final int n = results.size() + 1;
		Await.await(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() >= n;
			}
		});
		return results.get(n - 1);
	}

	@Test
	public void stringChecks() throws Exception {
		JSONObject o = new JSONObject("{\"a\":\"x\",\"n\":null}");
		assertEquals("x", StringUtil.optString(o, "a"));
		// A JSON null reads as "", the same as a missing key or a null object.
		assertEquals("", StringUtil.optString(o, "n"));
		assertEquals("", StringUtil.optString(o, "missing"));
		assertEquals("", StringUtil.optString(null, "a"));
		assertTrue(StringUtil.isNullOrWhitespaces(" \t"));
		assertFalse(StringUtil.isNullOrEmpty(" "));
		assertTrue(StringUtil.isMobileNO("13812345678"));
		// Ten digits fail where eleven pass.
		assertFalse(StringUtil.isMobileNO("1381234567"));
		assertTrue(StringUtil.isSocialNumber("11010519491231002X"));
		assertFalse(StringUtil.isSocialNumber("110105194912310021"));
		assertTrue(StringUtil.isPwdUnValid("12345"));
		assertFalse(StringUtil.isPwdUnValid("abc_123"));
		assertTrue(StringUtil.StringFilter("a<b"));
		assertFalse(StringUtil.StringFilterUsername("张三"));
		assertEquals("ydyyt", HzToPy.cn2py("移动营业厅"));
		assertTrue(Pinyin4Android.getPinyin("旅游").contains("lvyou"));
		// Text holding a JSON array, not an object, gives null.
		assertNull(DataUtils.stringToJsonObject("[1]"));
	}

	@Test
	public void loaderErrorsAndCache() throws Exception {
		String base = "http://203.0.113.10/coretest/";
		// answers come later, on the main thread, never inside the call
		ResourceLoader.getInstance(app).startLoadingResource(base + "missing", 2, listener());
		assertTrue(results.isEmpty());
		assertTrue(await(), results.get(0).startsWith("error 404 "));
		// a null POST entity is an error, not a crash
		ResourceLoader.getInstance(app).startLoadingResource(base + "echo", (HttpEntity) null, listener());
		assertTrue(await().startsWith("error -1 "));
		// POST carries the entity's content type; lenient URL with '*' and spaces
		StringEntity entity = new StringEntity("{\"k\":1}", "UTF-8");
		entity.setContentType("application/json");
		// The '*' and the space in the query do not stop the request, and the echo shows the
		// entity's content type.
		ResourceLoader.getInstance(app).startLoadingResource(base + "echo?res=480*800&q=a b", entity, listener());
		assertEquals("POST application/json /coretest/echo {\"k\":1}", await());

		sFlaky = 0;
		String flaky = base + "flaky";
		// Cache-mode trace from sFlaky = 0. Mode 2 fetches "v1". Mode 1 serves the cache without a
		// request. Mode -1 meets a 503 and falls back to "v1". Mode 0 fetches "v3". Mode 2 meets a
		// 503 and reports it with no fallback. Mode 3 gives the cached "v3".
		assertEquals("v1", load(flaky, 2));
		// 1 = cache else network: no request is made
		int asked = Backend.requests().size();
		assertEquals("v1", load(flaky, 1));
		assertEquals(asked, Backend.requests().size());
		// -1 falls back to the cached copy when the server fails
		assertEquals("v1", load(flaky, -1));
		assertEquals("v3", load(flaky, 0));
		assertTrue(load(flaky, 2).startsWith("error 503 "));
		assertEquals("v3", load(flaky, 3));

		// stopped loads never call back
		ResourceLoader.getInstance(app).startLoadingResource(base + "echo", 2, listener());
		ResourceLoader.getInstance(app).stopAllLoadingResource();
		load(base + "echo", 2);
		// Ten replies: two errors, the echo, six cache-mode results and the final echo. The
		// stopped load added none.
		assertEquals(10, results.size());
		// a list view is its own network watcher: a state change reaches it without looping
		new AutoLoadListView(app).onNetworkStateChange(false);
	}

	@Test
	public void cacheDirFollowsMode() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConfigManager config = ConfigManager.init(app);
		// Mode 0 puts the cache under the app's internal cache directory.
		config.setCacheDirMode(0);
		CacheManager.init(app);
		File internal = CacheManager.getCacheFileBaseDir();
		assertEquals(new File(app.getCacheDir(), "wicity"), internal);
		config.setCacheDirMode(CacheManager.MODE_SDCARD);
		CacheManager.init(app);
		// In SD card mode with storage mounted, the cache moves to the external cache directory,
		// and ConfigManager reports that path. init also creates the directory.
		assertEquals(new File(app.getExternalCacheDir(), "wicity"), CacheManager.getCacheFileBaseDir());
		assertEquals(CacheManager.getCacheFileBaseDir().getPath(), config.getCurrentCacheDir());
		assertTrue(CacheManager.getCacheFileBaseDir().isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, init falls back to the internal directory even though the mode is
		// still SD card.
		CacheManager.init(app);
		assertEquals(internal, CacheManager.getCacheFileBaseDir());
		// Clearing the directory leaves it empty.
		assertTrue(CacheManager.removeAllCacheFiles(internal));
		assertEquals(0, internal.list().length);
	}
}
