/* Stand-in for the channel's sign-in and billing SDK (see README): it answers on the main
 * thread, pay always unpaid, and keeps in calls what it got. */
package com.sqwan.msdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SQwanCore {
	private static SQwanCore instance = new SQwanCore();
	private boolean inited;
	/** The SDK side (a test) fires account switches through it. */
	public SQResultListener switchAccountListener;
	public final List<String> calls = new ArrayList<String>();

	public static SQwanCore getInstance() {
		return instance;
	}

	public void init(Context context, String appKey, SQResultListener listener) {
		inited = appKey != null && !appKey.isEmpty() && !"null".equals(appKey);
		answer(listener, inited ? new Bundle() : null, 101, "invalid appkey: " + appKey);
	}

	public void setSwitchAccountListener(SQResultListener listener) {
		switchAccountListener = listener;
	}

	/**
	 * Returns the same fixed game id and partner on every call in this stub, whereas the real SDK
	 * gives the values configured for the game.
	 */
	public SQAppConfig getAppConfig() {
		return new SQAppConfig("1001", "1");
	}

	public void login(Context context, SQResultListener listener) {
		answer(listener, inited ? signIn() : null, 102, "sdk not initialized");
	}

	public void changeAccount(Context context, SQResultListener listener) {
		answer(listener, signIn(), 0, null);
	}

	/** A player signed in, with a fresh token. */
	private static Bundle signIn() {
		Bundle bundle = new Bundle();
		bundle.putString("token", UUID.randomUUID().toString());
		return bundle;
	}

	public void logout(Context context, SQResultListener listener) {
		answer(listener, new Bundle(), 0, null);
	}

	public void pay(Context context, String orderId, String productName, String productDesc,
			String serverId, String serverName, String extend, String roleId, String roleName,
			int roleLevel, int money, int rate, SQResultListener listener) {
		calls.add("pay " + orderId + " " + productName + " " + money + " " + rate + " " + serverId
				+ " " + roleId + " " + roleLevel);
		// Every payment fails here with code 103 and no purchase screen is shown, unlike the real
		// SDK, where the player can complete the payment.
		answer(listener, null, 103, "not paid");
	}

	public void submitRoleInfo(Map<String, String> roleInfo) {
		calls.add("submitRoleInfo " + roleInfo);
	}

	public void creatRole(Context context, String serverId) {
		calls.add("creatRole " + serverId);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult " + requestCode + " " + resultCode);
	}

	public void onNewIntent(Intent intent) {
		calls.add("onNewIntent");
	}

	public void onPause() {
		calls.add("onPause");
	}

	public void onResume() {
		calls.add("onResume");
	}

	public void onStop() {
		calls.add("onStop");
	}

	public void onDestroy() {
		calls.add("onDestroy");
	}

	private static void answer(final SQResultListener listener, final Bundle bundle,
			final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (bundle != null) {
					listener.onSuccess(bundle);
				} else {
					listener.onFailture(code, msg);
				}
			}
		});
	}
}
