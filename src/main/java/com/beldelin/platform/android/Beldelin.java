/*
 * Sends login and order requests to the backend and returns each answer to a game listener on the
 * main thread. thirdPartyLogin and getOrder each give post an Answer, whose run turns code,
 * message and json into a listener call, plus key/value pairs for the request body. post sends
 * them from a new thread, then hands the Answer to the main looper. A successful login stores
 * userId and prepareSingleChannelPurchase stores the extra info; getOrder sends both, so it
 * expects those calls first.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The platform's calls to its backend, whose address is meta-data Beldelin.serverUrl. */
public class Beldelin {
	public static boolean DEBUG_MODE = false;
	/** The player's game server, set by the game. */
	public static String SERVER_ID = "";
	private static String userId;
	private static String purchaseExtraInfo;

	public interface LoginListener {
		void onComplete(int errorCode, String extra, BeldelinEntity beldelinEntity);
	}

	public interface RegistListener {
		void onComplete(int errorCode, String extra, BeldelinEntity beldelinEntity);
	}

	public interface ExitCallback {
		void onComplete();
	}

	public interface initCallback {
		void onComplete(int code, String message);
	}

	public interface PurchaseDialogListener {
		void onComplete(int code, String message);
	}

	public interface GetOrderListener {
		void onComplete(int response, String message, BeldelinDataEntity data);
	}

	/** A backend answer, run on the main thread. */
	private abstract static class Answer implements Runnable {
		/**
		 * Stays -1 when the request or parsing fails, so the listener then gets -1 with the
		 * exception text as message.
		 */
		int code = -1;
		String message;
		/**
		 * Starts empty so run's opt lookups still work after a failure: login then gives a null
		 * entity, and an order gives data "".
		 */
		JSONObject json = new JSONObject();
	}

	public static void thirdPartyLogin(Context context, String data, String channel,
			boolean debug, final RegistListener listener) {
		post("/login", debug, new Answer() {
			@Override
			public void run() {
				JSONObject user = json.optJSONObject("user");
				BeldelinEntity entity = null;
				if (code == 0 && user != null) {
					userId = user.optString("uid");
					entity = new BeldelinEntity(userId);
				}
				listener.onComplete(code, message, entity);
			}
		}, "channel", channel, "data", data);
	}

	public static void prepareSingleChannelPurchase(Context context, String extraInfo,
			PurchaseDialogListener listener) {
		purchaseExtraInfo = extraInfo;
	}

	/** An order for the player of the last login. */
	public static void getOrder(String channel, final GetOrderListener listener) {
		post("/order", DEBUG_MODE, new Answer() {
			@Override
			public void run() {
				listener.onComplete(code, message, new BeldelinDataEntity(json.optString("data")));
			}
		}, "channel", channel, "uid", userId, "extra", purchaseExtraInfo);
	}

	/** Posts the fields as JSON off the main thread. */
	private static void post(String path, final boolean debug, final Answer answer,
			final String... fields) {
		// Read on the caller's thread, so BeldelinProxy.init must have run. A missing key makes
		// the URL "null/login", which fails as an IOException and answers -1.
		final String url = BeldelinProxy.getInstance().getMetaData().getString("Beldelin.serverUrl")
				+ path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject request = new JSONObject();
					for (int i = 0; i < fields.length; i += 2) {
						request.put(fields[i], fields[i + 1]);
					}
					String body = request.toString();
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(true);
					connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
					String text = new String(connection.getInputStream().readAllBytes(),
							StandardCharsets.UTF_8);
					if (debug) {
						BeldelinUtil.logd("Beldelin", url + " <- " + body + " -> " + text);
					}
					answer.json = BeldelinUtil.parseJson(text);
					answer.message = answer.json.optString("message");
					// getInt comes last, so an answer without code keeps its parsed json, but its
					// message is replaced by the exception text.
					answer.code = answer.json.getInt("code");
				} catch (IOException | JSONException e) {
					answer.message = e.toString();
				}
				new Handler(Looper.getMainLooper()).post(answer);
			}
		}).start();
	}
}
