/*
 * Drives AFSDK as the Unity game would under Robolectric, against the Baidu stubs and a local
 * login server, and checks the result codes the game receives, the stored values and the toasts.
 * Codes are read back from the UnityPlayer stub's log for the current test. setUp always calls
 * start, whose code 1000 therefore begins every expected list. Static state in AFSDK and the stubs
 * outlives a test, so setUp clears the token and charge restores paid.
 */
package com.zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting.Orientation;
import com.baidu.platformsdk.PayOrderInfo;
import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.AFSDK;
import com.zenvenor.sdk.SDK;

import gameserver.LoginServer;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each job as the Unity game calls it through AFSDK. */
@RunWith(RobolectricTestRunner.class)
public class SDKTest {

	private final AFSDK sdk = AFSDK.getInstance();
	private Activity activity;

	/** Runs the main looper until the game has received n codes, 15 s at most; returns them all. */
	static List<String> codes(int n) {
		// Deadline of 15 s, after which whatever codes have arrived are returned, even if there
		// are fewer than n.
		long end = System.currentTimeMillis() + 15000;
		List<String> codes;
		do {
			// Waits 10 ms so that work on other threads, such as HTTP replies, can post results
			// before the looper is idled.
			LockSupport.parkNanos(10000000);
			// Runs every task due on the main looper; an exception thrown by a task escapes from
			// codes itself, which the start and quit tests rely on.
			shadowOf(Looper.getMainLooper()).idle();
			// A log line such as "AFSDK.OnMessage 1002" becomes "1002", because the greedy pattern
			// removes everything up to the last space.
			codes = ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg.replaceAll(".* ", ""))
					.collect(Collectors.toList());
		} while (codes.size() < n && System.currentTimeMillis() < end);
		return codes;
	}

	/**
	 * Writes a static field by reflection even when it is private; the null receiver means only
	 * static fields work.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		sdk.setValue("Appid", "123456");
		sdk.setValue("orientation", "横屏");
		// Each setUp starts a new login server on a free port and points Client_Url at it.
		sdk.setValue("Client_Url", LoginServer.start());
		// With Game_Charge_Money 600 and this Rate, the charge test expects the product name 60
		// plus the money name, and a ratio of 10.
		sdk.setValue("Rate", "0.1");
		sdk.setValue("Game_Money_Name", "元宝");
		sdk.setValue("Game_Charge_Money", "600");
		sdk.setValue("Game_Charge_Cpid", "order-1");
		// Robolectric keeps static state between tests: forget an earlier login.
		set(SDK.class, "mToken", null);
		// Only posted; its code 1000 is collected by the test's first codes call.
		sdk.start();
	}

	private List<String> call(String name, int codes) {
		sdk.callFunction(name);
		return codes(codes);
	}

	@Test
	public void start() {
		assertEquals(List.of("1000"), codes(1));
		// 横屏 is expected to give LANDSCAPE and, below, 竖屏 to give PORTRAIT.
		assertEquals(Orientation.LANDSCAPE, BDGameSDK.lastSetting.orientation);
		sdk.setValue("orientation", "竖屏");
		sdk.start();
		assertEquals(List.of("1000", "1000"), codes(2));
		assertEquals(Orientation.PORTRAIT, BDGameSDK.lastSetting.orientation);
		sdk.setValue("Appid", "12ab");
		sdk.start();
		// A non-numeric Appid makes the posted start throw NumberFormatException out of the looper
		// idle, and no third code is sent.
		assertThrows(NumberFormatException.class, () -> codes(3));
		assertEquals(2, codes(2).size());
	}

	@Test
	public void login() {
		assertEquals(List.of("1000", "1002"), call("Fun_Login", 2));
		// Same formula as LoginServer: the hex hashCode of the token.
		assertEquals(Integer.toHexString(BDGameSDK.getLoginAccessToken().hashCode()), sdk.getValue("Game_Sdk_Uid"));
		// Nothing listens on port 1, so the second login is expected to end with 1003.
		sdk.setValue("Client_Url", "http://127.0.0.1:1/");
		assertEquals("1003", call("Fun_Login", 3).get(2));
	}

	@Test
	public void sessionCheck() {
		// Before login the session check is expected to give 1007, and after login 1006.
		assertEquals(List.of("1000", "1007"), call("Fun_CheckSession", 2));
		call("Fun_Login", 3);
		assertEquals("1006", call("Fun_CheckSession", 4).get(3));
	}

	@Test
	public void switchAccount() {
		call("Fun_Login", 2);
		String uid = sdk.getValue("Game_Sdk_Uid");
		// The stub makes a new token on each login, so switching sends 1002 again and the UID
		// changes.
		assertEquals(List.of("1000", "1002", "1002"), call("Fun_SwitchAccount", 3));
		assertNotEquals(uid, sdk.getValue("Game_Sdk_Uid"));
	}

	@Test
	public void charge() throws Exception {
		// The stub answers unpaid, so 1005 and the failure toast are expected.
		assertEquals(List.of("1000", "1005"), call("Fun_Charge", 2));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		PayOrderInfo order = BDGameSDK.lastOrder;
		assertEquals(600, order.totalPriceCent);
		assertEquals("60元宝", order.productName);
		assertEquals(10, order.ratio);
		assertEquals("order-1", order.cooperatorOrderSerial);
		set(BDGameSDK.class, "paid", true);
		try {
			assertEquals("1004", call("Fun_Charge", 3).get(2));
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		} finally {
			set(BDGameSDK.class, "paid", false);
		}
	}

	@Test
	public void userCentre() {
		// No code is expected beyond setUp's 1000; only the toast is checked.
		call("Fun_EnterUserCenter", 1);
		assertEquals("请通过浮标操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quit() {
		// Drains setUp's code first, so that the exit is not mixed into the start task.
		codes(1);
		SecurityManager previous = System.getSecurityManager();
		// Allows everything except exit, which is turned into a SecurityException that carries the
		// status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			sdk.callFunction("Fun_QuitDialog");
			// The exit stops the reflective call of SDK_QuitDialog.
			assertEquals("exit 0", assertThrows(RuntimeException.class, () -> codes(2)).getCause().getCause().getMessage());
			assertTrue(activity.isFinishing());
		} finally {
			System.setSecurityManager(previous);
		}
	}

	@Test
	public void lifecycle() {
		codes(1);
		for (String name : new String[] { "Pause", "Resume", "Stop", "Destroy" }) {
			// Lifecycle calls are expected to send no code, so the list stays at setUp's 1000.
			assertEquals(List.of("1000"), call("Fun_Android_On_" + name, 1));
		}
	}

	@Test
	public void accountChangeFromFloatWindow() {
		call("Fun_Login", 2);
		// Result 0 from the float window is expected to give 1008 and then 1002.
		BDGameSDK.changeAccountListener.onResponse(0, "", null);
		assertEquals(List.of("1000", "1002", "1008", "1002"), codes(4));
		BDGameSDK.changeAccountListener.onResponse(-20, "", null);
		BDGameSDK.changeAccountListener.onResponse(-1, "", null);
		// Of -20 and -1, only one code, 1003, is expected to be added.
		assertEquals(List.of("1000", "1002", "1008", "1002", "1003"), codes(5));
	}

	@Test
	public void sessionInvalid() {
		codes(1);
		// Result 0 is expected to give 1008, and -1 to add nothing.
		BDGameSDK.sessionInvalidListener.onResponse(0, "", null);
		BDGameSDK.sessionInvalidListener.onResponse(-1, "", null);
		assertEquals(List.of("1000", "1008"), codes(2));
	}
}
