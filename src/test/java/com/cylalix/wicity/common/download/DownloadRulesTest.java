/*
 * Puts download rows straight into the provider in chosen states, opens DownloadPage and checks
 * its groups, the choices a long press offers and what each choice does to the row and its file.
 * The h1200dp qualifier gives a tall screen, so every row is laid out as a child of the list. Rows
 * are inserted held, so only the page's actions start transfers, and tearDown waits for any
 * transfer started to end.
 */
package com.cylalix.wicity.common.download;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.Await.awaitTransfersEnded;
import static com.cylalix.wicity.common.download.DownloadJobsTest.FILES;
import static com.cylalix.wicity.common.download.DownloadJobsTest.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Download page rules: groups by status, long-press choices per status and their actions, resume, menu, missing files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DownloadRulesTest {

	private Application app;
	/**
	 * Opened by each test after its rows exist, because longPress and choose read it.
	 */
	private DownloadPage page;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		awaitTransfersEnded();
	}

	/** A row in the given state; it is held (control paused) so no transfer takes it up by itself. */
	private long row(String title, int status, String file) {
		// The insert sets the title, hint, URI and the paused control; the status and file path
		// follow in a separate update on the id taken from the returned URI.
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("hint", title);
		v.put("uri", FILES + "nativecq/TYPlayer.apk");
		v.put("control", Downloads.CONTROL_PAUSED);
		long id = ContentUris.parseId(app.getContentResolver().insert(Downloads.CONTENT_URI, v));
		v.clear();
		v.put("status", status);
		v.put("_data", file);
		app.getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), v, null, null);
		return id;
	}

	/**
	 * Creates an empty file under external storage, with its parent folders; an existing file is
	 * kept as it is.
	 */
	private static File file(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/** Long-presses the row with this title and answers with the choices offered. */
	private String longPress(String title) {
		// Both groups are expanded, so every row is a child view; rows are matched by the text in
		// their domain field.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) page.findViewById(android.R.id.list);
		list.expandGroup(0);
		list.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof DownloadItem
					&& title.equals(((TextView) list.getChildAt(i).findViewById(R.id.domain)).getText().toString())) {
				list.showContextMenuForChild(list.getChildAt(i));
				ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
				// Joins the first two choices of the context dialog, e.g. "打开,删除"; gives null when
				// no row has the title.
				return items.getItem(0) + "," + items.getItem(1);
			}
		}
		return null;
	}

	private void choose(String title, int item) {
		longPress(title);
		// Clicks the choice at this index in the dialog the long press opened, then idles so its
		// action runs.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupsAndChoicesFollowStatus() throws Exception {
		// Statuses 200 for done, 491 for failed, 192 for running and 193 for paused; the first
		// group counts the three that are not done.
		row("done", 200, file("done.apk").getPath());
		row("failed", 491, null);
		row("running", 192, null);
		row("paused", 193, null);
		page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		ExpandableListView list = (ExpandableListView) page.findViewById(android.R.id.list);
		list.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在下载(3)", ((TextView) list.getChildAt(0)).getText().toString());
		// The second header at index 4 shows the first group's three rows at 1 to 3, although only
		// group 1 is expanded here.
		assertEquals("已下载(1)", ((TextView) list.getChildAt(4)).getText().toString());
		assertEquals("打开,删除", longPress("done"));
		assertEquals("重新下载,删除", longPress("failed"));
		assertEquals("取消下载,暂停", longPress("running"));
		assertEquals("取消下载,继续", longPress("paused"));
	}

	@Test
	public void choicesActOnTheRow() throws Exception {
		final long done = row("done", 200, file("done.apk").getPath());
		final long failed = row("failed", 491, null);
		final long running = row("running", 192, null);
		final long paused = row("paused", 193, null);
		page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		// Choice 1 on a running row is 暂停, which pauses it at once; on the paused row it is 继续,
		// which runs the transfer to 200.
		choose("running", 1);
		assertEquals(Downloads.STATUS_RUNNING_PAUSED, status(app, running));
		choose("paused", 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return status(app, paused) == 200;
			}
		});
		// 重新下载 on the failed row fetches the file again until it succeeds.
		choose("failed", 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return status(app, failed) == 200;
			}
		});
		// 打开 on a finished row starts a view of its file; 删除 then removes the row and the file.
		choose("done", 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getData().getPath().endsWith("done.apk"));
		choose("done", 1);
		assertEquals(-1, status(app, done));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "done.apk").exists());
		// 取消下载 removes the running row, and the cancel broadcast is the last one sent.
		choose("running", 0);
		assertEquals(-1, status(app, running));
		assertEquals("com.cylalix.wicity.intent.action.DOWNLOAD_CANCEL",
				shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
	}

	/** 继续 goes on from the part in the file with a Range request, and the finished file is whole. */
	@Test
	public void resumeContinuesFromThePartInTheFile() throws Exception {
		// The whole file is read first from the same URL, as the reference for the finished one.
		byte[] whole = new URL(FILES + "nativecq/TYPlayer.apk").openStream().readAllBytes();
		File part = file("wicity/download/resume.apk");
		// The first 4096 bytes stand in the file as the part already fetched, with the row paused
		// on that path.
		Files.write(part.toPath(), Arrays.copyOf(whole, 4096));
		final long id = row("resume", Downloads.STATUS_RUNNING_PAUSED, part.getPath());
		page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		choose("resume", 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return status(app, id) == 200;
			}
		});
		// The backend's request log must show a ranged GET from byte 4096, the length of the part.
		assertTrue(Backend.requests().contains("GET 203.0.113.1/photourl/nativecq/TYPlayer.apk bytes=4096-"));
		assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
	}

	@Test
	public void menuClearsAndCancelsAndMissingFilesGo() throws Exception {
		long gone = row("gone", 200, new File(Environment.getExternalStorageDirectory(), "gone.apk").getPath());
		long kept = row("kept", 200, file("kept.apk").getPath());
		long failed = row("failed", 491, null);
		long running = row("running", 192, null);
		long pending = row("pending", 190, null);
		page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		// Opening the page drops the finished row whose file is missing, while the row whose file
		// exists stays.
		assertEquals(-1, status(app, gone));
		assertEquals(200, status(app, kept));

		shadowOf(page).clickMenuItem(R.id.download_menu_cancel_all);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel all counts the running and pending rows, 2 here; the failed and finished ones are
		// not counted.
		assertEquals("确定取消全部2个下载吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, status(app, running));
		assertEquals(-1, status(app, pending));
		assertEquals(200, status(app, kept));

		shadowOf(page).clickMenuItem(R.id.download_menu_clear_all);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clear all removes the finished and failed rows but leaves the finished file on disk.
		assertEquals(-1, status(app, kept));
		assertEquals(-1, status(app, failed));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "kept.apk").exists());

		// an install broadcast with no plug-in list loaded leaves the page standing
		app.sendBroadcast(new Intent("com.cylalix.wicity.install.action"));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
