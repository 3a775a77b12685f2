/*
 * Plays one whole session as the game would and prints, after each step, the codes received so
 * far, the SDK user ID and the latest toast, asserting nothing. Each step waits through
 * SDKTest.codes for the running total of codes expected by then.
 */
package com.zenvenor;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.AFSDK;

import gameserver.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Does the Unity game's part: sets the values, starts the plug-in and calls each function. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		// Fun_QuitDialog ends the process; this prints what it left behind.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
				"Fun_QuitDialog: activity finishing " + activity.isFinishing())));
		AFSDK sdk = AFSDK.getInstance();
		// Flat key, value pairs, stored two at a time by the loop below.
		String[] values = { "Appid", "123456", "Appkey", "example-key", "orientation", "横屏",
				"Client_Url", LoginServer.start(), "Rate", "0.1", "Game_Money_Name", "元宝",
				"Game_Charge_Money", "600", "Game_Charge_Cpid", "order-1" };
		for (int i = 0; i < values.length; i += 2) {
			sdk.setValue(values[i], values[i + 1]);
		}
		sdk.start();
		String[] calls = { "start", "Fun_CheckSession", "Fun_Login", "Fun_CheckSession", "Fun_Charge",
				"Fun_EnterUserCenter", "Fun_SwitchAccount", "Fun_Android_On_Pause", "Fun_Android_On_Resume",
				"Fun_Android_On_Stop", "Fun_Android_On_Destroy", "Fun_QuitDialog" };
		// Running totals, one for each entry of calls: for example, Fun_Charge at index 4 expects
		// 5 codes in all, and Fun_EnterUserCenter also expects 5 because it sends none.
		int[] codes = { 1, 2, 3, 4, 5, 5, 6, 6, 6, 6, 6, 6 };
		for (int i = 0; i < calls.length; i++) {
			// Index 0 only labels the start already made above.
			if (i > 0) {
				sdk.callFunction(calls[i]);
			}
			// Resets toasts, so the printed toast belongs to this step or is null.
			ShadowToast.reset();
			System.out.println(calls[i] + ": codes " + SDKTest.codes(codes[i])
					+ ", Game_Sdk_Uid " + sdk.getValue("Game_Sdk_Uid") + ", toast " + ShadowToast.getTextOfLatestToast());
		}
	}
}
