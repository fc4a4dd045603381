/*
 * Checks that the manifest's launcher starts CBubble with its startup wiring in place. It also
 * provides two helpers used by the other tests. launch opens the game the way a device would, and
 * gameReceived collects what the native library logged.
 */
package cn.garmetor.CBubble;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.ArrayList;
import java.util.List;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Starts the manifest's launcher activity, as the device does. */
	static ActivityController<CBubble> launch() {
		// The launcher intent is limited to the app's own package, so only its activities resolve.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.abcs.xiaohuoban");
		// The first resolved launcher activity must be CBubble.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		assertEquals(CBubble.class.getName(), info.activityInfo.name);
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(CBubble.class, main).setup();
	}

	/** What the native game library received, from its log lines. */
	static List<String> gameReceived() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) lines.add(item.msg);
		// Clearing the log means the next call returns only lines logged after this one.
		ShadowLog.clear();
		return lines;
	}

	@Test
	public void gameStartsFromTheManifest() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			CBubble game = launch().get();
			assertSame(game, CBubble._instance);
			assertSame(game, Cocos2dxActivity._SINS);
			// Startup sets the download flag.
			assertTrue(Common.isDownload);
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CatchUnknowExceptionHandler);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void crashIsHandedToThePreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handed = new ArrayList<>();
		// This recording handler is installed before launch so the game's handler takes it as the
		// previous one and hands crashes on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
		try {
			launch();
			RuntimeException crash = new RuntimeException("crash");
			// An exception thrown on a fresh thread goes to the default uncaught exception
			// handler.
			Thread thread = new Thread(() -> { throw crash; });
			thread.start();
			thread.join();
			assertEquals(List.of(crash), handed);
			// The game's handler logs the crash, and the line ends with the exception's message.
			assertTrue(ShadowLog.getLogsForTag("CustomExceptionHandler").stream().anyMatch(l -> l.msg.endsWith("crash")));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
