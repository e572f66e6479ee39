package com.cylalix.wicity.home;

import static com.cylalix.wicity.Await.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.core.manager.ConfigManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(HomeGuideActivity.class.getName(), awaitNext(launch).getComponent().getClassName());
		assertTrue(launch.isFinishing());
		assertTrue(Backend.requests().contains("GET 203.0.113.2/sme/toclient/selectChannelInfo.action"));
		assertEquals("交通", WicityLaunchActivity.sAllChannelBusiness.getChannelbusiness().get(0).getChannelname());
		assertEquals(4, WicityLaunchActivity.sAllChannelBusiness.getChannelbusiness().size());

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
}
