/*
 * Tests how CBubble handles billing answers, payItem, the sound check and analytics sessions on a
 * launched game. What the native game received is read with gameReceived, which clears the log on
 * each read. Each assertion therefore sees only the calls made since the previous read.
 * billingAnswers reaches the private static callback by reflection and calls it directly, the same
 * way the billing SDK would.
 */
package cn.garmetor.CBubble;

import static cn.garmetor.CBubble.StartTest.gameReceived;
import static cn.garmetor.CBubble.StartTest.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import cn.cmgame.billing.api.GameInterface;
import com.umeng.analytics.MobclickAgent;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<CBubble> game;

	@Before
	public void start() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		game = launch();
		// Puts back the default handler that launch replaced.
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	/** Answers as the billing service would for a purchase: by the callback that CBubble handed it. */
	private static void billingAnswers(int resultCode, String index) throws Exception {
		// callback is static, so get(null) reads it without an instance.
		Field callback = CBubble.class.getDeclaredField("callback");
		callback.setAccessible(true);
		((GameInterface.IPayCallback) callback.get(null)).onResult(resultCode, index, null);
	}

	@Test
	public void buyingAnItemIsRefusedUnpaid() {
		// GameInterface.doBilling answers result 2 at once, so buying "011" ends in the failure
		// toast and code 111.
		CBubble.openpayById("011");
		assertEquals("购买失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("nativeBuySuccess(111)"), gameReceived());
	}

	@Test
	public void paidItemReachesTheGame() throws Exception {
		billingAnswers(1, "003");
		// Result 1 means paid: index "003" reaches the game as 3.
		assertEquals("购买道具：[003] 成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("nativeBuySuccess(3)"), gameReceived());
	}

	@Test
	public void failedAndCancelledPacksMapToTheirCodes() throws Exception {
		// For both result 2 (failed) and result 3 (cancelled), indexes 010 to 012 map to 111, 013
		// to 113 and 014 to 112.
		String[] indexes = {"010", "011", "012", "013", "014"};
		for (int result : new int[] {2, 3}) {
			for (String index : indexes) billingAnswers(result, index);
			assertEquals(List.of("nativeBuySuccess(111)", "nativeBuySuccess(111)", "nativeBuySuccess(111)",
					"nativeBuySuccess(113)", "nativeBuySuccess(112)"), gameReceived());
		}
		// The last answers had result 3, so the final toast is the cancel message.
		assertEquals("购买取消！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unmappedIndexReachesNothing() throws Exception {
		// A paid index with no mapping, a failed 003 and a cancelled 001 must send nothing to the
		// game.
		billingAnswers(1, "015");
		billingAnswers(2, "003");
		billingAnswers(3, "001");
		assertEquals(List.of(), gameReceived());
	}

	@Test
	public void payItemHandsThePropToTheGame() {
		game.get().payItem("5", "003", "1");
		// The update is posted to the main looper, so nothing has arrived before it idles.
		assertEquals(List.of(), gameReceived());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("updatePropOrCoinNum(5)"), gameReceived());
	}

	@Test
	public void soundCheckTellsTheGameWhenMusicIsOff() {
		CBubble.ensound("1");
		// With music on, the sound check sends nothing.
		assertEquals(List.of(), gameReceived());
		GameInterface.setMusicEnabled(false);
		try {
			CBubble.ensound("1");
			assertEquals(List.of("nativeBuySuccess(0)"), gameReceived());
		} finally {
			// Music is a static setting, so it is turned back on even if the assertion fails.
			GameInterface.setMusicEnabled(true);
		}
	}

	@Test
	public void resumeAndPauseRecordASession() {
		// Setting -1 first means a value of 0 or more proves onPause closed the session that
		// launch's resume opened.
		MobclickAgent.lastSessionMillis = -1;
		game.pause();
		assertTrue(MobclickAgent.lastSessionMillis >= 0);
	}
}
