/*
 * Drives the launch screen, the first-run guide and the boot cover's zoom. The launch screen
 * fetches the channel catalogue into the static WicityLaunchActivity.sAllChannelBusiness. It then
 * opens the guide while ConfigManager still marks a first launch, or home once it does not; the
 * guide's go button clears that flag. The failure test points the http.proxyPort property at a
 * dead port or at a local server from server(), and puts the property back afterwards.
 */
package com.cylalix.wicity.home;

import static com.cylalix.wicity.Await.awaitNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.views.CoverAnimManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2 launch screen and J3 guide. */
@RunWith(RobolectricTestRunner.class)
public class HomeLaunchTest {

	@Before
	public void setUp() {
		Backend.start();
	}



	@Test
	public void j2LaunchLoadsCatalogueThenGuideFirstAndHomeLater() throws Exception {
		Activity launch = Robolectric.buildActivity(WicityLaunchActivity.class).setup().get();
		// awaitNext gives the intent the screen starts once it moves on, and the launch screen
		// finishes itself as it does.
		assertEquals(HomeGuideActivity.class.getName(), awaitNext(launch).getComponent().getClassName());
		assertTrue(launch.isFinishing());
		assertTrue(Backend.requests().contains("GET 203.0.113.2/sme/toclient/selectChannelInfo.action"));
		assertEquals("交通", WicityLaunchActivity.sAllChannelBusiness.getChannelbusiness().get(0).getChannelname());
		assertEquals(4, WicityLaunchActivity.sAllChannelBusiness.getChannelbusiness().size());

		// Clearing the first-launch flag is what sends the second launch straight to home.
		new ConfigManager(launch).setFirstLaunch(false);
		launch = Robolectric.buildActivity(WicityLaunchActivity.class).setup().get();
		assertEquals(WicityHomeActivity.class.getName(), awaitNext(launch).getComponent().getClassName());
	}

	@Test
	public void j3GuideGoEndsFirstRunAndOpensHome() throws Exception {
		Activity guide = Robolectric.buildActivity(HomeGuideActivity.class).setup().get();
		assertNotNull(guide.findViewById(R.id.img1));
		guide.findViewById(R.id.go).performClick();
		assertFalse(new ConfigManager(guide).isFirstLaunch());
		assertEquals(WicityHomeActivity.class.getName(), awaitNext(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/**
	 * The boot cover's zoom of a tall picture into a 480x320 area, frame by frame: the start scale
	 * while fading in, centred throughout, and a pause resumes where it stopped.
	 */
	@Test
	public void coverZoomStaysCentredAndResumesWherePaused() throws Exception {
		CoverAnimManager anim = new CoverAnimManager();
		// A 200x400 picture in a 480x320 area: filling the width takes 480/200 = 2.4, so the start
		// scale 2.88 is 1.2 times that, and the later check allows anything from 2.4 to 2.88.
		anim.applyAnimWithScale(200, 400, 480, 320);
		assertZoom(anim, 2.88f, 2.88f);
		Thread.sleep(300);
		anim.postAnimation();
		// The alpha after 300 ms of fade-in; the 300 ms spent paused must not move it by more than
		// 3.
		int alpha = anim.getAlpha();
		anim.onPause();
		Thread.sleep(300);
		anim.onResume();
		assertEquals(alpha, anim.getAlpha(), 3);
		// After 2 more seconds the scale must still lie between the fill scale and the start
		// scale.
		Thread.sleep(2000);
		anim.postAnimation();
		assertZoom(anim, 2.4f, 2.88f);
	}

	/** The picture's centre lies on the area's centre, at a scale between the given ones. */
	private static void assertZoom(CoverAnimManager anim, float min, float max) {
		// The centre of the 200x400 picture must map to (240, 160), the centre of the 480x320
		// area, within half a pixel.
		float[] centre = { 100, 200 };
		anim.getAnimMatrix().mapPoints(centre);
		assertArrayEquals(new float[] { 240, 160 }, centre, 0.5f);
		// For a matrix with equal x and y scale, mapRadius(1) returns that scale.
		float scale = anim.getAnimMatrix().mapRadius(1);
		assertTrue(scale > min - 0.01f && scale < max + 0.01f);
	}

	/** A failed catalogue load is told and goes on to home; one answered empty is asked once more, then told the same. */
	@Test
	public void j2EmptyOrFailedCatalogueIsToldAndGoesHome() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		HttpServer empty = server("{\"status\":\"SUCCESS\",\"channelbusiness\":[]}", "selectChannelInfo.action", asked);
		new ConfigManager(RuntimeEnvironment.getApplication()).setFirstLaunch(false);
		// Kept so finally can put it back, which keeps later tests off port 1 and off a stopped
		// server.
		String port = System.getProperty("http.proxyPort");
		try {
			// Nothing listens on port 1, so the catalogue load fails and the launch still goes
			// home with the failure toast.
			System.setProperty("http.proxyPort", "1");
			Activity launch = Robolectric.buildActivity(WicityLaunchActivity.class).setup().get();
			assertEquals(WicityHomeActivity.class.getName(), awaitNext(launch).getComponent().getClassName());
			assertEquals("获取业务列表失败！", ShadowToast.getTextOfLatestToast());

			System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
			launch = Robolectric.buildActivity(WicityLaunchActivity.class).setup().get();
			assertEquals(WicityHomeActivity.class.getName(), awaitNext(launch).getComponent().getClassName());
			// Two counted requests, because the empty answer is asked for once more; two toasts,
			// one for each launch.
			assertEquals(2, asked.get());
			assertEquals(2, ShadowToast.shownToastCount());
		} finally {
			System.setProperty("http.proxyPort", port);
			empty.stop(0);
		}
	}

	/** A server on a free port that gives every request the same JSON and counts those whose path ends so. */
	static HttpServer server(final String json, final String counted, final AtomicInteger asked) throws IOException {
		// Port 0 takes any free port and backlog 0 the system default; every path goes to the one
		// handler.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (ex.getRequestURI().getPath().endsWith(counted)) {
					asked.incrementAndGet();
				}
				// The length sent is the UTF-8 byte count, which differs from the string length
				// for Chinese text.
				byte[] body = json.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		return server;
	}
}
