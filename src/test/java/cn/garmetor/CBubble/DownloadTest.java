/*
 * Runs the game's download path end to end against a local HTTP server. The server serves 100,000
 * bytes of 7s at /bubble.apk, an empty 200 reply at /empty.apk, and 404 everywhere else. Each test
 * first launches the game, then restores the default uncaught exception handler that the launch
 * replaces. The download helper takes the service intent the game queued, drives
 * DownloadApkService through create and startCommand, and pumps the main looper until
 * Common.isDownload clears. Tests then check the saved file, notification id 0 and any started
 * activity.
 */
package cn.garmetor.CBubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import com.abcs.xiaohuoban.R;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Every byte is set to 7 before each test; the downloaded file must match it byte for byte.
	 */
	private final byte[] apk = new byte[100_000];
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		Arrays.fill(apk, (byte) 7);
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			boolean found = path.equals("/bubble.apk");
			// A length of -1 sends no body, so /empty.apk answers 200 with nothing in it and
			// unknown paths answer 404.
			exchange.sendResponseHeaders(found || path.equals("/empty.apk") ? 200 : 404, found ? apk.length : -1);
			if (found) exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Storage is marked mounted so the service can write under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// launch installs the game's own default handler; putting the old one back keeps it from
		// leaking into later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		StartTest.launch();
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Starts the download as the game does, and runs the service that it asked for until it is done. */
	private DownloadApkService download(String url, String name) throws Exception {
		CBubble.startCustomService(url, name);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadApkService.class.getName(), started.getComponent().getClassName());
		// startCommand is called with flags 0 and start id 1.
		ServiceController<DownloadApkService> service = Robolectric.buildService(DownloadApkService.class, started).create().startCommand(0, 1);
		// The looper is idled each turn so work posted to the main thread runs; the loop stops
		// once the flag clears or after 20 seconds.
		for (long end = System.currentTimeMillis() + 20_000; Common.isDownload && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// This fails if the download was still flagged as running when the 20 seconds ran out.
		assertFalse(Common.isDownload);
		return service.get();
	}

	private static Notification lastNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0);
	}

	@Test
	public void apkIsDownloadedAndInstalled() throws Exception {
		DownloadApkService service = download(base + "bubble.apk", "bubble");
		// The file is saved as garmetorDownload/<name>.apk under external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "garmetorDownload/bubble.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Notification progress = lastNotification();
		assertEquals(R.drawable.icon, progress.icon);
		assertEquals("开始下载", progress.tickerText);
		assertEquals("正在下载", progress.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("100%", progress.extras.getCharSequence(Notification.EXTRA_TEXT));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
		// Only FLAG_ACTIVITY_NEW_TASK may be set, since the service starts the activity without an
		// activity context.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void missingOrEmptyApkEndsInAFailedNotification() throws Exception {
		// A 404 and a 200 with no body must both end in a failed notification titled with the file
		// name.
		for (String name : new String[] {"gone", "empty"}) {
			download(base + name + ".apk", name);
			Notification failed = lastNotification();
			assertEquals(name, failed.extras.getCharSequence(Notification.EXTRA_TITLE));
			assertEquals("下载失败", failed.extras.getCharSequence(Notification.EXTRA_TEXT));
			// After a failure no install screen may be opened.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}

	@Test
	public void gameReadsTheDownloadState() {
		CBubble.startCustomService(base + "bubble.apk", "bubble");
		assertEquals("bubble", CBubble.getDownLoadFileName());
		// Resetting the download environment clears the stored file name.
		CBubble.setDownLoadEnvoriment();
		assertNull(CBubble.getDownLoadFileName());
		// The SD path is the external storage directory with a trailing slash.
		assertEquals(Environment.getExternalStorageDirectory() + "/", CBubble.getSDPath());
	}
}
