/*
 * Bridges a host framework reached through AFSDK to the Baidu game SDK. It registers named entry
 * points with AFSDK and reads its configuration values from it. It reports every outcome back as
 * AFSDK message codes. androidOnCreate must run first, because it stores the Activity context and
 * builds the ad page and analytics objects that the lifecycle and SDK methods use. A login is
 * accepted only after the game server confirms the Baidu token with a CHECK_TOKEN request. The
 * token is then kept in mToken for later session checks.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.HttpUtil;
import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SDK {

	/**
	 * Taken from AFSDK in androidOnCreate and cast to Activity at every use, so it must be an
	 * Activity.
	 */
	private static Context mContext = null;

	/**
	 * Holds the last token the server accepted; it stays null until checkLogin succeeds, and
	 * SDK_CheckSession sends it as is.
	 */
	private static String mToken = null;

	private static ActivityAdPage mActivityAdPage = null;

	private static ActivityAnalytics mActivityAnalytics = null;

	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * Initialises the SDK before registering the lifecycle hooks, so those hooks are only
	 * registered once the objects they call exist.
	 */
	public static void androidOnCreate() {
		Log.d("Unity", "!!! androidOnCreate");
		mContext = AFSDK.getInstance().getContext();
		doInit();
		AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy",
				"androidOnDestroy");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Pause",
				"androidOnPause");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Resume",
				"androidOnResume");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Stop",
				"androidOnStop");
	}

	/**
	 * Destroy and stop go only to the ad page, while pause and resume below go to both the ad page
	 * and analytics.
	 */
	public static void androidOnDestroy() {
		mActivityAdPage.onDestroy();
	}

	public static void androidOnPause() {
		mActivityAdPage.onPause();
		mActivityAnalytics.onPause();
	}

	public static void androidOnResume() {
		mActivityAdPage.onResume();
		mActivityAnalytics.onResume();
	}

	public static void androidOnStop() {
		mActivityAdPage.onStop();
	}

	/**
	 * Pairs each function name with a static method name of this class; these methods rely on
	 * state set by androidOnCreate.
	 */
	public static void globalInit() {
		Log.d("Unity", "!!! globalInit");
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession",
				"SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount",
				"SDK_SwitchAccount");
		AFSDK.getInstance().registerFunction("Fun_QuitDialog",
				"SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter",
				"SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
	}

	/**
	 * 初始化SDK。
	 */
	private static void doInit() {
		BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();

		// Appid must parse as an int, or parseInt throws and the init stops here.
		mBDGameSDKSetting.setAppID(Integer.parseInt(AFSDK.getInstance()
				.getValue("Appid")));
		mBDGameSDKSetting.setAppKey(AFSDK.getInstance().getValue("Appkey"));

		/** 设置当前为线上域名 */
		mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		// Only this exact configured string selects landscape; any other value gives portrait.
		if (AFSDK.getInstance().getValue("orientation").equals("横屏")) {
			mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
		} else {
			mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
		}

		BDGameSDK.init((Activity) mContext, mBDGameSDKSetting,
				new IResponse<Void>() {

					/**
					 * 初始化结果返回
					 */
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
						// Code 0 fetches announcements and posts 1000, and -10 posts 1001; any
						// other code posts nothing.
						switch (resultCode) {
						case 0:
							BDGameSDK.getAnnouncementInfo((Activity) mContext);
							AFSDK.getInstance().sendEmptyMessage(1000);
							break;
						case -10:
							AFSDK.getInstance().sendEmptyMessage(1001);
							break;
						}
					}
				});

		/** 设置用户切换回调 */
		BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				// After a switch to another account (code 0), the new token is checked with the
				// server just as after a login, so the final result comes from checkLogin.
				switch (resultCode) {
				// 不需要处理
				case -20:
					break;
				// 切换账号
				case 0:
					AFSDK.getInstance().sendEmptyMessage(1008);
					BDGameSDK.showFloatView((Activity) mContext);
					checkLogin(BDGameSDK.getLoginAccessToken());
					break;
				default:
					BDGameSDK.closeFloatView((Activity) mContext);
					AFSDK.getInstance().sendEmptyMessage(1003);
					break;
				}
			}
		});

		/**
		 * SDK通知游戏方账号session失效。
		 */
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				// Only code 0 posts 1008; other codes are ignored.
				if (resultCode == 0) {
					AFSDK.getInstance().sendEmptyMessage(1008);
				}
			}
		});

		// 初始化广告系统
		mActivityAdPage = new ActivityAdPage((Activity) mContext,
				new ActivityAdPage.Listener() {

					@Override
					public void onClose() {

					}
				});

		// 初始化数据统计系统
		mActivityAnalytics = new ActivityAnalytics((Activity) mContext);
	}

	/**
	 * A successful Baidu login does not post success itself; it passes the access token to
	 * checkLogin, and the server's answer decides between 1002 and 1003.
	 */
	public static void SDK_Login() {
		BDGameSDK.login(new IResponse<Void>() {
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				switch (resultCode) {
				case 0:
					BDGameSDK.showFloatView((Activity) mContext);
					checkLogin(BDGameSDK.getLoginAccessToken());
					break;
				default:
					AFSDK.getInstance().sendEmptyMessage(1003);
					break;
				}
			}
		});
	}

	/**
	 * Success needs a non-empty "UID" and a "valid" value of exactly "true". If either key is
	 * missing, getString throws, the exception is only printed, and no message is posted.
	 */
	private static void checkLogin(final String token) {
		String url = AFSDK.getInstance().getValue("Client_Url");
		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_TOKEN");
		params.put("token", token);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String valid = response.getString("valid");					
					String uid = response.getString("UID");					
					if (uid != null && !uid.equals("") && valid.equals("true")) {
						// 保存token，供会话检查使用
						mToken = token;
						// The UID is stored before 1002 is posted, so a handler of that message
						// can read it.
						AFSDK.getInstance().setValue("Game_Sdk_Uid", uid);	
						AFSDK.getInstance().sendEmptyMessage(1002);
					} else {
						AFSDK.getInstance().sendEmptyMessage(1003);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				AFSDK.getInstance().sendEmptyMessage(1003);
			}

		});
	}

	/**
	 * Logs out and closes the float view, then runs the full login path again, so the result
	 * arrives through SDK_Login and checkLogin.
	 */
	public static void SDK_SwitchAccount() {
		BDGameSDK.logout();
		BDGameSDK.closeFloatView((Activity) mContext);
		SDK_Login();
	}
	
	public static void SDK_EnterUserCenter() {
		AFSDK.getInstance().ToastMessage("请通过浮标操作");
	}

	/**
	 * Sends the same CHECK_TOKEN request as checkLogin but with the stored mToken and without
	 * checking the UID; a missing "valid" key posts nothing.
	 */
	public static void SDK_CheckSession() {
		String url = AFSDK.getInstance().getValue("Client_Url");
		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_TOKEN");
		params.put("token", mToken);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("Unity", "!!! onSuccess response = " + response);
				try {
					String valid = response.getString("valid");
					if (valid.equals("true")) {
						AFSDK.getInstance().sendEmptyMessage(1006);
					} else {
						AFSDK.getInstance().sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				AFSDK.getInstance().sendEmptyMessage(1007);
			}

		});
	}

	/**
	 * Example: money 600 and Rate 0.5 give coinNum (int)(600 * 0.5) = 300; the fraction is dropped
	 * by the cast.
	 */
	public static void SDK_ChargeCoin() {
		String moneyStr = AFSDK.getInstance().getValue("Game_Charge_Money");
		int money = Integer.parseInt(moneyStr);
		int coinNum = (int) (money * Float.parseFloat(AFSDK.getInstance()
				.getValue("Rate")));
		String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		doPay(cpid, money, coinNum);
	}

	private static void doPay(String cpid, int price, int coinNum) {

		String rate_str = AFSDK.getInstance().getValue("Rate");
		float rate = Float.parseFloat(rate_str);

		PayOrderInfo payOrderInfo = new PayOrderInfo();
		payOrderInfo.setCooperatorOrderSerial(cpid);
		payOrderInfo.setProductName(coinNum
				+ AFSDK.getInstance().getValue("Game_Money_Name"));
		// The charge money is passed unchanged as the price in cents.
		payOrderInfo.setTotalPriceCent(price);
		// Example: Rate 0.5 gives ratio (int)(1 / 0.5) = 2; the cast truncates any fraction.
		payOrderInfo.setRatio((int) (1 / rate));
		payOrderInfo.setExtInfo("baidu");

		String debugCallbackUrl = null;
		// A null debug callback URL is passed on to BDGameSDK.pay.
		BDGameSDK.pay(payOrderInfo, debugCallbackUrl,
				new IResponse<PayOrderInfo>() {
					public void onResponse(int resultCode, String resultDesc,
							PayOrderInfo extraData) {
						// Any nonzero result code counts as failure, with a toast and message
						// 1005.
						if (resultCode == 0) {
							AFSDK.getInstance().ToastMessage("支付成功");
							AFSDK.getInstance().sendEmptyMessage(1004);
						} else {
							AFSDK.getInstance().ToastMessage("支付失败");
							AFSDK.getInstance().sendEmptyMessage(1005);
						}
					}
				});
	}

	public static void SDK_QuitDialog() {
		// When the exit is confirmed, the Activity is finished and System.exit(0) ends the
		// process.
		BDGameSDK.gameExit(mContext, new OnGameExitListener() {
			@Override
			public void onGameExit() {
				((Activity) mContext).finish();
				System.exit(0);
			}
		});
	}

}
