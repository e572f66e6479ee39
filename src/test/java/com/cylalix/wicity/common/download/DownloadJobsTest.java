/*
 * Drives the download code through its real entry points (DownloadUtils, DownloadPage, the
 * completion broadcast to DownloadReceiver and DownloadManager's pause and start) and checks the
 * results in the provider rows, the broadcasts, the notifications and the started activities. The
 * column helper reads one field of a row by id. setUp starts the backend and mounts external
 * storage; tearDown waits for every download thread and clears the static channel list, so nothing
 * carries over into the next test. FILES, status and bytes are shared with DownloadRulesTest.
 */
package com.cylalix.wicity.common.download;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.Await.awaitTransfersEnded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.core.api.Utility;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.bean.Channel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J41 a download from queue to installer or plug-in folder, J42 the download manager page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	/**
	 * Base URL of the downloadable files, joined with a relative path in each test.
	 */
	static final String FILES = "http://203.0.113.1:8090/photourl/";
	private Application app;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		// External storage is marked mounted, since the APK test expects its file under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		awaitTransfersEnded();
		// The plug-in list is a static on the launch activity, so it is cleared to keep it from
		// showing in a later test.
		WicityLaunchActivity.sAllChannelBusiness = null;
	}


	static int status(Context c, long id) {
		return (int) column(c, id, "status");
	}

	static long bytes(Context c, long id) {
		return column(c, id, "current_bytes");
	}

	/**
	 * Queries one column of the row with this id and gives -1 when no row exists, which the tests
	 * read as the row being deleted.
	 */
	private static long column(Context c, long id, String name) {
		Cursor cur = c.getContentResolver().query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
				new String[] { name }, null, null, null);
		long s = cur.moveToFirst() ? cur.getLong(0) : -1;
		cur.close();
		return s;
	}

	/** Plug-ins tab: 安装 fetches the zip with progress, unpacks it into the plug-in folder, the row turns to 卸载, which removes it. */
	@Test
	public void j41j42PluginInstalledFromPluginTab() throws Exception {
		// A single plug-in: its appid is the id in the progress broadcasts and in the install
		// checks, and its client version 2 is the version expected after install.
		Business b = new Business();
		b.setBusinessname("公积金查询");
		b.setPackagename("plugin");
		b.setAppid("app_gjjcx");
		b.setClientversion("2");
		b.setBusinessicon("bus_icon");
		b.setClientdownurl(FILES + "plug/android/app_gjjcx.zip");
		Channel channel = new Channel();
		channel.setBusinesses(Collections.singletonList(b));
		// The plug-in tab lists the businesses of this static channel list.
		WicityLaunchActivity.sAllChannelBusiness = new AllChannelBusiness();
		WicityLaunchActivity.sAllChannelBusiness.setChannelbusiness(Collections.singletonList(channel));
		final List<String> progress = new ArrayList<String>();
		// Records each progress broadcast as its id and key joined by a space.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(intent.getStringExtra("id") + " " + intent.getStringExtra("key"));
			}
		}, new IntentFilter("app.plugin.download"));

		DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		// The tabs are the children of the nav bar's first child; index 1 is the plug-in tab,
		// which shows the plug-in layout and hides the download layout.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.nav_bar)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.plugin_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.download_layout).getVisibility());
		final ListView plugins = (ListView) page.findViewById(R.id.plugin_list);
		// Idling lets the list lay out its rows before the first one is read.
		shadowOf(Looper.getMainLooper()).idle();
		Button button = (Button) plugins.getChildAt(0).findViewById(R.id.btn_plugin);
		assertEquals("安装", button.getText().toString());
		button.performClick();

		// Waits for all three together: the plug-in installed, at least one progress broadcast
		// received, and the row's button turned to 卸载.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Utility.isAppInstalled("app_gjjcx") && progress.size() > 0
						&& "卸载".equals(((Button) plugins.getChildAt(0).findViewById(R.id.btn_plugin)).getText().toString());
			}
		});
		assertEquals(2, Utility.getAppVersion("app_gjjcx"));
		// The last key holds two numbers around '#', and the test requires them to be equal, e.g.
		// "app_gjjcx 5120#5120", so the last broadcast shows the transfer complete.
		String last = progress.get(progress.size() - 1);
		String size = last.substring(last.indexOf('#') + 1);
		assertEquals("app_gjjcx " + size + "#" + size, last);
		((Button) plugins.getChildAt(0).findViewById(R.id.btn_plugin)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The second tap, on 卸载, removes the plug-in at once and the row offers 安装 again.
		assertFalse(Utility.isAppInstalled("app_gjjcx"));
		assertEquals("安装", ((Button) plugins.getChildAt(0).findViewById(R.id.btn_plugin)).getText().toString());
	}

	/** A downloaded plug-in zip whose ver/ file has no folder entry installs with its version; a cut-off update is not left installed and the user is told. */
	@Test
	public void j41PluginZipUnpackedOrRefused() throws Exception {
		// The zip holds a jar of 20000 random bytes, seeded with 1 so every run writes the same
		// bytes, and an empty entry ver/3 with no ver/ folder entry before it; version 3 must come
		// from that entry's name.
		File zip = new File(app.getCacheDir(), "app_sub.zip");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		z.putNextEntry(new ZipEntry("app_dex.jar"));
		byte[] jar = new byte[20000];
		new Random(1).nextBytes(jar);
		z.write(jar);
		z.putNextEntry(new ZipEntry("ver/3"));
		z.close();
		// Counts install broadcasts by id; a failed install also sends one, as the second wait
		// shows.
		final List<String> installed = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				installed.add(intent.getStringExtra("id"));
			}
		}, new IntentFilter("com.cylalix.wicity.install.action"));
		// The same broadcast a finished transfer sends, addressed to DownloadReceiver: status 200
		// with the file path, plugin 1 and the app id.
		Intent done = new Intent("com.cylalix.wicity.intent.action.DOWNLOAD_COMPLETETORECEIVER").setClass(app, DownloadReceiver.class);
		done.putExtra("status", 200).putExtra("file_path", zip.getPath()).putExtra("plugin", 1).putExtra("app_id", "app_sub");
		app.sendBroadcast(done);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return installed.size() == 1;
			}
		});
		assertTrue(Utility.isAppInstalled("app_sub"));
		assertEquals(3, Utility.getAppVersion("app_sub"));

		// Cutting the zip to half its length gives a damaged update, sent with the same broadcast.
		byte[] whole = Files.readAllBytes(zip.toPath());
		Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
		app.sendBroadcast(done);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return installed.size() == 2;
			}
		});
		assertFalse(Utility.isAppInstalled("app_sub"));
		assertEquals("插件安装失败！", ShadowToast.getTextOfLatestToast());
	}

	/** A shown download keeps a notification with its title and progress, stays running through 暂停 and 继续, a tap on the notification opens the page, and it goes at the end. */
	@Test
	public void j41j42NotificationWhileTheTransferRuns() throws Exception {
		// A socket on a free loopback port, with a backlog of 1 and a 15 s accept timeout, lets
		// the test send the response bytes by hand and hold the transfer in the middle.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(15000);
		String port = System.getProperty("http.proxyPort");
		// http.proxyPort is switched to this socket's port and restored in the finally block; the
		// transfer's connection is then accepted here.
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		try {
			DownloadBean bean = new DownloadBean();
			bean.setDownloadUrl(FILES + "nativecq/TYPlayer.apk");
			bean.setName("视频播放器");
			DownloadUtils.downloadApk(app, bean);
			Socket peer = server.accept();
			BufferedReader request = new BufferedReader(new InputStreamReader(peer.getInputStream(), "ISO-8859-1"));
			// Reads request lines up to the blank line that ends the headers.
			while (request.readLine().length() > 0) {
			}
			OutputStream out = peer.getOutputStream();
			// Announces 16384 bytes but sends only 8192, so the transfer stays running and waits
			// for more.
			out.write("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\nContent-Length: 16384\r\n\r\n".getBytes("ISO-8859-1"));
			out.write(new byte[8192]);
			out.flush();
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(nm).size() == 1;
				}
			});
			// The notification's id is the download row's id, found here by its title.
			Cursor row = app.getContentResolver().query(Downloads.CONTENT_URI, new String[] { "_id" }, "title=?", new String[] { "视频播放器" }, null);
			row.moveToFirst();
			final int id = row.getInt(0);
			row.close();
			Notification n = shadowOf(nm).getNotification(id);
			assertEquals("视频播放器", shadowOf(n).getContentTitle().toString());
			// The notification's maximum is the announced length, and some progress has already
			// been shown.
			assertEquals(16384, shadowOf(n).getMax());
			assertTrue(shadowOf(n).getProgress() > 0);
			// 暂停 and at once 继续 while the worker waits for bytes: it goes on and the row shows it running
			DownloadManager.pauseDownload(app.getContentResolver(), id);
			DownloadManager.startDownload(app.getContentResolver(), id);
			Thread.sleep(600);
			out.write(new byte[4096]);
			out.flush();
			await(new Callable<Boolean>() {
				public Boolean call() {
					// Over 8192 bytes stored shows the transfer went on after the pause and start.
					return bytes(app, id) > 8192;
				}
			});
			assertEquals(Downloads.STATUS_RUNNING, status(app, id));
			// The last 4096 bytes make 16384 in all, and closing the socket ends the response.
			out.write(new byte[4096]);
			peer.close();
			await(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(nm).size() == 0;
				}
			});
			assertEquals(Downloads.STATUS_SUCCESS, status(app, id));
			assertEquals(16384, bytes(app, id));
			shadowOf(Looper.getMainLooper()).idle();
			// Clearing the earlier starts leaves only the one the notification's intent makes.
			shadowOf(app).clearNextStartedActivities();
			n.contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			Intent page = shadowOf(app).getNextStartedActivity();
			assertEquals(DownloadPage.class.getName(), page.getComponent().getClassName());
			// The page opened from the notification carries the row's own content URI as its data.
			assertEquals(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), page.getData());
		} finally {
			System.setProperty("http.proxyPort", port);
			server.close();
		}
	}

	/** An APK is fetched into external storage, opened in the installer and listed as downloaded. */
	@Test
	public void j41j42ApkDownloadOpensInstaller() throws Exception {
		DownloadBean bean = new DownloadBean();
		bean.setDownloadUrl(FILES + "nativecq/metroguide.apk");
		bean.setName("地铁指南");
		// The wait takes the first started activity, which has to be the installer view of the
		// saved file.
		DownloadUtils.downloadApk(app, bean);
		final Intent[] installer = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				installer[0] = shadowOf(app).getNextStartedActivity();
				return installer[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The file has to lie under external storage and be larger than 100000 bytes.
		assertTrue(apk.length() > 100000);

		DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		ExpandableListView list = (ExpandableListView) page.findViewById(android.R.id.list);
		// Only group 1 is expanded here, so the list's children are the first header, the second
		// header and then its first row at index 2.
		list.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已下载(1)", ((TextView) list.getChildAt(1)).getText().toString());
		DownloadItem item = (DownloadItem) list.getChildAt(2);
		assertEquals("地铁指南", ((TextView) item.findViewById(R.id.domain)).getText().toString());
		assertEquals("下载完成", ((TextView) item.findViewById(R.id.progress_text)).getText().toString());
	}
}
