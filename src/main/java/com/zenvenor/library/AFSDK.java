/*
 * Keeps the string values and the name-to-method table that the game fills, and runs SDK start-up
 * and registered SDK methods as tasks posted to the main looper. Because it is a Handler on that
 * looper, any Message sent to it reaches the game as a call of OnMessage on the GameObject AFSDK,
 * with msg.what as decimal text. callFunction only finds names that registerFunction has already
 * put in the table.
 */
package com.zenvenor.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.zenvenor.sdk.SDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge that the Unity game calls: it keeps the values that the game sets, runs the
 * plug-in's registered functions on the main thread and hands each result code to the game.
 */
public class AFSDK extends Handler {

	/**
	 * Created lazily under the class lock, so every caller shares one instance and its two tables.
	 */
	private static AFSDK instance = null;

	private final Map<String, String> values = new HashMap<String, String>();

	private final Map<String, String> functions = new HashMap<String, String>();

	private AFSDK() {
		// Binding to the main looper makes posted tasks and handleMessage run on the UI thread,
		// whatever thread calls in.
		super(Looper.getMainLooper());
	}

	public static synchronized AFSDK getInstance() {
		if (instance == null) {
			instance = new AFSDK();
		}
		return instance;
	}

	/** Called by the game once its activity is up. */
	public void start() {
		// Both calls run in one task, so globalInit always comes before androidOnCreate.
		post(() -> {
			SDK.globalInit();
			SDK.androidOnCreate();
		});
	}

	/** Called by the game with a registered name, such as Fun_Login. */
	public void callFunction(final String name) {
		post(() -> {
			try {
				// An exception thrown inside the SDK method arrives as InvocationTargetException
				// and is rethrown wrapped, so it escapes from the main looper; SDKTest.quit reads
				// the exit through two getCause calls.
				SDK.class.getMethod(functions.get(name)).invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	public Context getContext() {
		return UnityPlayer.currentActivity;
	}

	public void registerFunction(String name, String methodName) {
		functions.put(name, methodName);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public void ToastMessage(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void handleMessage(Message msg) {
		// For example, a message with what 1002 reaches the game as the text "1002".
		UnityPlayer.UnitySendMessage("AFSDK", "OnMessage", String.valueOf(msg.what));
	}
}
