/*
 * Drives BeldelinProxyStubImpl4sy37 under Robolectric against a local HTTP backend and the
 * SQwanCore singleton, recording every callback as one string. Set-up points Beldelin.serverUrl at
 * the server and registers the test as logout and purchase listener. SDK answers wait on the main
 * looper, and backend answers also cross a thread. Tests therefore read results only through
 * await, which idles the looper until the expected count arrives and then empties the list.
 */
package com.beldelin.platform.android.gamecenter.sy37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.backend.BeldelinServer;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Plays the game: starts the backend stand-in, sets BeldelinProxy up, keeps what it is told. */
@RunWith(RobolectricTestRunner.class)
public class BeldelinProxyStubImpl4sy37Test implements Beldelin.initCallback,
		Beldelin.LoginListener, Beldelin.ExitCallback, Beldelin.PurchaseDialogListener,
		BeldelinProxy.LogoutListener {
	/**
	 * Holds one string per callback, in the order the main looper ran them.
	 */
	final List<String> results = new ArrayList<String>();
	final BeldelinProxyStubImpl4sy37 adapter = new BeldelinProxyStubImpl4sy37();
	BeldelinServer server;
	Activity activity;

	public void onComplete(int code, String message) {
		results.add(code + " " + message);
	}

	public void onComplete(int code, String message, BeldelinEntity entity) {
		results.add(code + " " + message + " " + (entity == null ? null : entity.getUserId()));
	}

	public void onComplete() {
		results.add("exit");
	}

	public void onLogout(String reason) {
		results.add("logout " + reason);
	}

	@Before
	public void start() throws Exception {
		useSdk(new SQwanCore());
		server = new BeldelinServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		BeldelinProxy proxy = BeldelinProxy.getInstance();
		proxy.init(activity);
		// getMetaData returns the proxy's own Bundle, so this put changes the address
		// Beldelin.post reads.
		proxy.getMetaData().putString("Beldelin.serverUrl", server.url());
		proxy.logoutListener = this;
		proxy.purchaseListener = this;
		Beldelin.SERVER_ID = "s1";
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Runs the main looper until count answers have come, and takes them. */
	String await(int count) throws InterruptedException {
		// Runs at most 500 rounds of 10 ms, about 5 seconds. Each round runs the answers posted to
		// the main looper so far.
		for (int i = 0; i < 500 && results.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly count answers must have come, so an extra one fails too; the message lists them.
		assertEquals(results.toString(), count, results.size());
		String answers = results.toString();
		results.clear();
		return answers;
	}

	/** Its assets lack appkey.properties. */
	public static class NoAssetsActivity extends Activity {
		@Override
		public AssetManager getAssets() {
			return new AssetManager();
		}
	}

	private static void useSdk(SQwanCore sdk) throws Exception {
		// Replaces SQwanCore's private static instance, so getInstance returns sdk, for example a
		// subclass whose pay succeeds.
		Field instance = SQwanCore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, sdk);
	}

	/** init, doLogin and submitRoleInfo, as a game starts; gives what the login returned. */
	String loginWithRole() throws InterruptedException {
		adapter.init(activity, this);
		assertEquals("[0 finish]", await(1));
		adapter.doLogin(activity, this);
		String login = await(1);
		Bundle role = new Bundle();
		role.putString("roleId", "r1");
		role.putInt("roleLevel", 7);
		// Role r1 at level 7 is what later pay records carry. submitRoleInfo answers nothing, so
		// there is no await.
		adapter.submitRoleInfo(activity, role);
		return login;
	}

	@Test
	public void initWithoutAppKeyShowsTheErrorAndDoesNotAnswer() throws Exception {
		adapter.init(Robolectric.buildActivity(NoAssetsActivity.class).setup().get(), this);
		// One idle is enough because SQwanCore answers through the main looper. The test expects
		// no callback, only a dialog carrying code 101 and the SDK's message.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("初始化失败，错误码为：101,错误信息为：invalid appkey: null",
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void doLoginReturnsTheBackendUserOfTheSdkToken() throws Exception {
		adapter.doLogin(activity, this);
		// Before init, the SDK's 102 failure reaches the listener with no user.
		assertEquals("[102 [sdk not initialized] null]", await(1));
		adapter.init(activity, this);
		await(1);
		adapter.doLogin(activity, this);
		// Idling once shows the loading dialog while the backend request is still out; the dialog
		// must be gone after the answer.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("加载中……", shadowOf(dialog).getMessage().toString());
		String login = await(1);
		// The uid is sy37_ followed by the SDK's random UUID token.
		assertTrue(login, login.matches("\\[0 ok sy37_[0-9a-f-]{36}]"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void reLoginTellsLogoutAndLogsInWithTheNewToken() throws Exception {
		loginWithRole();
		adapter.reLogin(activity, new Beldelin.LoginListener() {
			@Override
			public void onComplete(int code, String message, BeldelinEntity entity) {
				results.add("relogin " + entity.getUserId());
			}
		});
		String answers = await(2);
		assertTrue(answers, answers.matches("\\[logout reLogin, relogin sy37_[0-9a-f-]{36}]"));
	}

	@Test
	public void accountSwitchLogsInAgainUnlessAutoLogin() throws Exception {
		loginWithRole();
		Bundle switched = new Bundle();
		switched.putString("token", "t2");
		// The adapter registered this listener with SQwanCore, and the test fires it as the SDK
		// would. Without autoLogin, a switch gives a logout and a login with token t2.
		SQResultListener sdkSide = SQwanCore.getInstance().switchAccountListener;
		sdkSide.onSuccess(switched);
		assertEquals("[logout logout onSuccess, 0 ok sy37_t2]", await(2));

		BeldelinProxy.getInstance().getMetaData().putBoolean("Beldelin.sy37.autoLogin", true);
		sdkSide.onSuccess(switched);
		// Gives any login request time to answer, so await would then see two answers and fail.
		Thread.sleep(200);
		assertEquals("[logout logout onSuccess]", await(1));
		sdkSide.onFailture(5, "switch failed");
		assertEquals("[switch failed]", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purchasePaysTheBackendOrderOnlyAfterLogin() throws Exception {
		adapter.purchase(activity, "gems", 650, 10, "extra", this);
		// Without a login, the backend refuses the order with code 2, which reaches both the
		// listener and a toast.
		assertEquals("[2 player not logged in]", await(1));
		assertEquals("player not logged in", ShadowToast.getTextOfLatestToast());

		loginWithRole();
		adapter.purchase(activity, "gems", 650, 10, "extra", this);
		assertEquals("[103 not paid]", await(1));
		// A fresh server's first order is sy37-1, and price 650 arrives as money 6. The default
		// SQwanCore's pay always fails with 103.
		assertTrue(SQwanCore.getInstance().calls.contains("pay sy37-1 元宝 6 10 s1 r1 7"));
	}

	@Test
	public void paidPurchaseTellsBothListeners() throws Exception {
		useSdk(new SQwanCore() {
			@Override
			public void pay(Context context, String orderId, String productName, String productDesc,
					String serverId, String serverName, String extend, String roleId,
					String roleName, int roleLevel, int money, int rate, SQResultListener listener) {
				listener.onSuccess(new Bundle());
			}
		});
		loginWithRole();
		adapter.purchase(activity, "gems", 600, 10, "extra", this);
		// This test is both the purchase's listener and the proxy's purchaseListener, so two
		// code-0 answers arrive.
		assertEquals("[0 sy37-1, 0 sy37 purchase finish]", await(2));
	}

	@Test
	public void exitRoleInfoAndLifecycleAreHandedToSdk() throws Exception {
		adapter.exit(activity, this);
		assertEquals("[exit]", await(1));
		Bundle role = new Bundle();
		role.putString("roleId", "r1");
		role.putBoolean("roleIsNewCreate", true);
		adapter.submitRoleInfo(activity, role);
		role.putString("roleId", "r2");
		role.putBoolean("roleIsNewCreate", false);
		adapter.submitRoleInfo(activity, role);
		adapter.onActivityResult(activity, 1, 2, null);
		adapter.onNewIntent(activity, new Intent());
		adapter.onPause(activity);
		adapter.onResume(activity);
		adapter.onStop(activity);
		adapter.onDestroy(activity);
		// Only roleId is forwarded in the role map. roleIsNewCreate true adds creatRole with
		// SERVER_ID after it, and the lifecycle calls are recorded in order.
		assertEquals("[submitRoleInfo {roleId=r1}, creatRole s1, submitRoleInfo {roleId=r2},"
				+ " onActivityResult 1 2, onNewIntent, onPause, onResume, onStop, onDestroy]",
				SQwanCore.getInstance().calls.toString());
	}
}
