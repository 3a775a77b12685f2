// Stand-in for the Baidu game channel SDK (sign-in, billing and ad services are not rebuilt):
// login always succeeds with a new token, pay answers unpaid, the exit dialog is confirmed.
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {

	// The last setting and order, and the listeners that the float window and session fire.
	public static BDGameSDKSetting lastSetting;
	public static PayOrderInfo lastOrder;
	public static IResponse<Void> changeAccountListener, sessionInvalidListener;

	private static boolean paid = false;

	private static String token;

	public static void init(Activity activity, BDGameSDKSetting setting,
			IResponse<Void> response) {
		lastSetting = setting;
		response.onResponse(0, "init", null);
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void login(IResponse<Void> response) {
		token = UUID.randomUUID().toString();
		response.onResponse(0, "login", null);
	}

	public static String getLoginAccessToken() {
		return token;
	}

	public static void logout() {
		token = null;
	}

	public static void pay(PayOrderInfo order, String callbackUrl,
			IResponse<PayOrderInfo> response) {
		lastOrder = order;
		response.onResponse(paid ? 0 : -30, paid ? "paid" : "unpaid", order);
	}

	public static void gameExit(Context context, OnGameExitListener listener) {
		listener.onGameExit();
	}

	public static void getAnnouncementInfo(Activity activity) {
	}

	public static void showFloatView(Activity activity) {
	}

	public static void closeFloatView(Activity activity) {
	}
}
