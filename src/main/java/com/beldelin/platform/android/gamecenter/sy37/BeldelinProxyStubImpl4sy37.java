/*
 * Connects the Beldelin platform interface to the SQwan Android SDK. init reads an app key from
 * assets, initializes the SDK, registers an account-switch listener and caches the partner and
 * game ids as pid and gid, so it has to run before login or purchase. Login, reLogin and, unless
 * auto-login meta-data is set, an account switch each send the SDK token with pid and gid to
 * Beldelin.thirdPartyLogin and hand the backend result to a LoginListener. purchase first gets an
 * order id from the backend, then starts SDK payment with role data kept from submitRoleInfo. The
 * lifecycle hooks log and forward to the SDK singleton.
 */
package com.beldelin.platform.android.gamecenter.sy37;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class BeldelinProxyStubImpl4sy37 implements BeldelinProxyStub {
	/**
	 * Activity saved by init; the doLogin and account-switch callbacks show dialogs and call
	 * thirdPartyLogin on it rather than on the activity passed to doLogin.
	 */
	private Activity mActivity;
	/**
	 * Partner and game ids read from the SDK app config at the end of init; every login request
	 * sends these cached values.
	 */
	private String pid, gid;
	/**
	 * APPKEY value from assets/appkey.properties, passed to the SDK init call.
	 */
	private String appKey;
	/**
	 * Role fields from the most recent submitRoleInfo call; purchase reads serverName, roleId,
	 * roleName and roleLevel from it.
	 */
	HashMap<String, String> roleInfo;
	/**
	 * Listener from the latest doLogin, also used when an account switch triggers a new backend
	 * login.
	 */
	Beldelin.LoginListener mLoginListener;
	/**
	 * Platform proxy taken in init; supplies meta-data and the logout and purchase listeners.
	 */
	BeldelinProxy beldelinProxy;

	/**
	 * SDK result of a login in progress, set on SDK success and cleared once the backend answers.
	 */
	Bundle loginBundle;

	@Override
	public void doLogin(Activity activity, final Beldelin.LoginListener loginListener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "login");

		mLoginListener = loginListener;

		SQwanCore.getInstance().login(activity, new SQResultListener() {

			@Override
			public void onSuccess(Bundle bundle) {
				loginBundle = bundle;

				// Each entry already holds the key's closing quote, the colon and the value's
				// opening quote, e.g. pid":"123, so listToJson gets key/value fragments rather
				// than plain strings.
				List<String> param = new ArrayList<String>();
				param.add("pid\":\"" + pid);
				param.add("gid\":\"" + gid);
				param.add("token\":\"" + loginBundle.getString("token"));
				String data = BeldelinUtil.listToJson(param);
				BeldelinToastUtil.showProgressDialog(mActivity, "", "加载中……");
				Beldelin.thirdPartyLogin(mActivity, data, "sy37", Beldelin.DEBUG_MODE,
						new Beldelin.RegistListener() {

							@Override
							public void onComplete(int errorCode, String extra, BeldelinEntity beldelinEntity) {
								// The progress dialog is closed and the bundle dropped before the
								// game listener runs, whatever the error code.
								BeldelinToastUtil.hideProgressDialog();
								loginBundle = null;
								// The field is read when the backend answers, so a later doLogin
								// changes who receives this result.
								if (mLoginListener != null) {
									mLoginListener.onComplete(errorCode, extra, beldelinEntity);
								}
							}
						});
			}

			@Override
			public void onFailture(int code, String msg) {
				// SDK failure goes to this call's listener, with the message wrapped in brackets
				// and no entity.
				loginListener.onComplete(code, "[" + msg + "]", null);
			}
		});
	}

	@Override
	public void exit(Activity activity, final Beldelin.ExitCallback callback) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "exit");

		// The exit callback runs only when the SDK reports logout success; the failure branch
		// calls nothing.
		SQwanCore.getInstance().logout(activity, new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				callback.onComplete();
			}

			@Override
			public void onFailture(int code, String msg) {
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void init(final Activity activity, final Beldelin.initCallback callback) {
		beldelinProxy = BeldelinProxy.getInstance();
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "init");
		mActivity = activity;
		// Try-with-resources closes the reader and the asset stream; on an IOException the stack
		// trace is printed and init goes on with appKey unchanged.
		try (InputStream in = activity.getAssets().open("appkey.properties");
				BufferedReader bf = new BufferedReader(new InputStreamReader(in, "utf-8"))) {
			Properties props = new Properties();
			props.load(bf);
			// Concatenation with an empty string turns the Object returned by Properties.get into
			// a String.
			appKey = props.get("APPKEY") + "";
		} catch (IOException e) {
			e.printStackTrace();
		}
		SQwanCore.getInstance().init(activity, appKey, new SQResultListener() {

			@Override
			public void onSuccess(Bundle bundle) {
				callback.onComplete(0, "finish");
			}

			@Override
			public void onFailture(int code, String msg) {
				// On SDK init failure the init callback is not called; the code and message are
				// shown in a progress dialog instead.
				BeldelinToastUtil.showProgressDialog(activity, "", "初始化失败，错误码为：" + code
						+ ",错误信息为：" + msg);
			}
		});
		// On an SDK account switch, the game is told about the logout first. It then logs in again
		// with the backend only when Beldelin.sy37.autoLogin is false.
		SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {

			@Override
			public void onFailture(int code, String msg) {
				BeldelinToastUtil.showMessage(activity, "[" + msg + "]");
			}

			@Override
			public void onSuccess(Bundle bundle) {
				if (beldelinProxy.logoutListener != null) {
					beldelinProxy.logoutListener.onLogout("logout onSuccess");
				}
				// The switch result replaces any pending login bundle, and its token feeds the
				// same request that doLogin builds.
				loginBundle = bundle;
				if (!beldelinProxy.getMetaData().getBoolean(
						"Beldelin.sy37.autoLogin")) {
					List<String> param = new ArrayList<String>();
					param.add("pid\":\"" + pid);
					param.add("gid\":\"" + gid);
					param.add("token\":\"" + loginBundle.getString("token"));
					String data = BeldelinUtil.listToJson(param);
					BeldelinToastUtil.showProgressDialog(mActivity, "", "加载中……");
					Beldelin.thirdPartyLogin(mActivity, data, "sy37",
							Beldelin.DEBUG_MODE, new Beldelin.RegistListener() {
								@Override
								public void onComplete(int errorCode, String extra,
										BeldelinEntity beldelinEntity) {
									BeldelinToastUtil.hideProgressDialog();
									loginBundle = null;
									// Results go to the listener from the most recent doLogin; if
									// none was set, the result is dropped.
									if (mLoginListener != null) {
										mLoginListener.onComplete(errorCode, extra,
												beldelinEntity);
									}
								}
							});
				}
			}
		});
		// The game id and partner are read only here, after the SDK init call has been made.
		SQAppConfig sqAppConfig = SQwanCore.getInstance().getAppConfig();
		gid = sqAppConfig.getGameid();
		pid = sqAppConfig.getPartner();
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "onActivityResult: requestCode="
				+ requestCode + ",resultCode=" + resultCode + ",data=" + data);
		// Only the request code, result code and intent reach the SDK; the activity argument is
		// not forwarded.
		SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Application application) {
		// Only logs; nothing is forwarded to the SDK.
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "onCreate");

	}

	@Override
	public void onDestroy(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "onDestroy");
		SQwanCore.getInstance().onDestroy();
	}

	public void onNewIntent(Activity activity, Intent intent) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "onNewIntent");
		// Only the intent is forwarded to the SDK.
		SQwanCore.getInstance().onNewIntent(intent);
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "onPause");
		SQwanCore.getInstance().onPause();
	}

	@Override
	public void onRestart(Activity activity) {
		// Only logs; nothing reaches the SDK.
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "onRestart");
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "onResume");
		SQwanCore.getInstance().onResume();
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "onStop");
		SQwanCore.getInstance().onStop();
	}

	@Override
	public void purchase(final Activity activity, final String itemName,
			final int price, final int appRate, String extraInfo,
			final Beldelin.PurchaseDialogListener purchaseDialogListener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "purchase:" + itemName + ","
				+ price + "," + appRate + "," + extraInfo);
		// The dialog listener is handed to the platform before the order request, and the progress
		// dialog stays up until the order response arrives.
		Beldelin.prepareSingleChannelPurchase(activity,extraInfo,purchaseDialogListener);
		BeldelinToastUtil.showProgressDialog(activity,"","加载中……");
		Beldelin.getOrder("sy37", new Beldelin.GetOrderListener(){

			@Override
			public void onComplete(int response, String message,
					BeldelinDataEntity data) {
				BeldelinToastUtil.hideProgressDialog();
				if(response == 0){
					// Response 0 means an order was created; the order_id field of its JSON data
					// is passed to the SDK twice, as the order id and as the extra value.
					String json = data.getData();
					String orderId;
					try {
						orderId = BeldelinUtil.parseJson(json).getString("order_id");
						// The SDK pay call is posted to the activity's UI thread rather than made
						// directly in the order callback.
						activity.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// Integer division by 100 truncates: price 650 gives priceYuan 6,
								// and 99 gives 0.
								int priceYuan = price / 100;
								// The currency-name meta-data fills two arguments, and the role
								// values come from the last submitRoleInfo; roleLevel must parse
								// as an int or parseInt throws.
								SQwanCore.getInstance().pay(activity, orderId, beldelinProxy.getMetaData().getString("Beldelin.sy37CurrencyName"), beldelinProxy.getMetaData().getString("Beldelin.sy37CurrencyName"),
										Beldelin.SERVER_ID, roleInfo.get("serverName"), orderId, roleInfo.get("roleId"), roleInfo.get("roleName"), Integer.parseInt(roleInfo.get("roleLevel")),priceYuan, appRate, new SQResultListener() {

											@Override
											public void onFailture(int code, String msg) {
												purchaseDialogListener.onComplete(code, msg);
											}

											@Override
											public void onSuccess(Bundle bundle) {
												// On success the platform purchase listener, if any,
												// gets code 0 and the order id, then the dialog
												// listener gets code 0.
												if (beldelinProxy.purchaseListener != null) {
													beldelinProxy.purchaseListener.onComplete(
															0, orderId);
												}
												purchaseDialogListener.onComplete(0,"sy37 purchase finish");
											}
										});
							}});
											
					} catch (JSONException e) {
						// Order JSON without a readable order_id is reported to the dialog
						// listener as -1 after a toast.
						BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
						purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
					}
				}else{
					// A nonzero response passes the backend code and message through unchanged.
					BeldelinToastUtil.showMessage(activity, message);
					purchaseDialogListener.onComplete(response, message);
				}
			}});
	}

	@Override
	public void reLogin(final Activity activity, final Beldelin.LoginListener loginListener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4sy37", "logout");
		// The game hears of the logout before the SDK account change starts; this needs init to
		// have set beldelinProxy and a logoutListener to be registered.
		beldelinProxy.logoutListener.onLogout("reLogin");
		SQwanCore.getInstance().changeAccount(activity, new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				// Unlike doLogin, this reads the token straight from the bundle and reports to
				// this call's listener, so mLoginListener and loginBundle are left as they are.
				List<String> param = new ArrayList<String>();
				param.add("pid\":\"" + pid);
				param.add("gid\":\"" + gid);
				param.add("token\":\"" + bundle.getString("token"));
				String data = BeldelinUtil.listToJson(param);

				BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
				Beldelin.thirdPartyLogin(activity, data, "sy37", Beldelin.DEBUG_MODE,
						new Beldelin.RegistListener() {

							@Override
							public void onComplete(int errorCode, String extra, BeldelinEntity beldelinEntity) {
								BeldelinToastUtil.hideProgressDialog();
								loginListener.onComplete(errorCode, extra, beldelinEntity);
							}
						});
			}

			@Override
			public void onFailture(int code, String msg) {
				loginListener.onComplete(code, "[" + msg + "]", null);
			}
		});
	}

	public void submitRoleInfo(final Activity activity, final Bundle roleData) {
		// A new map replaces the previous one on each call, so keys missing from roleData are not
		// carried over from an earlier submission.
		roleInfo = new HashMap<String, String>();
		if(roleData.containsKey("serverId")){
			// Values are stored through toString, so typed Bundle entries become strings; purchase
			// later parses roleLevel back into an int.
			roleInfo.put("serverId", roleData.get("serverId").toString());
		}
		if(roleData.containsKey("serverName")){
			roleInfo.put("serverName", roleData.get("serverName").toString());
		}
		if(roleData.containsKey("roleId")){
			roleInfo.put("roleId", roleData.get("roleId").toString());
		}
		if(roleData.containsKey("roleName")){
			roleInfo.put("roleName", roleData.get("roleName").toString());
		}
		if(roleData.containsKey("roleLevel")){
			roleInfo.put("roleLevel", roleData.get("roleLevel").toString());
		}
		if(roleData.containsKey("balance")){
			roleInfo.put("balance", roleData.get("balance").toString());
		}
		if(roleData.containsKey("partyName")){
			roleInfo.put("partyName", roleData.get("partyName").toString());
		}
		if(roleData.containsKey("vipLevel")){
			roleInfo.put("vipLevel", roleData.get("vipLevel").toString());
		}
		
		// The whole map goes to the SDK on every call; creatRole is also called only when
		// roleIsNewCreate is present and true.
		SQwanCore.getInstance().submitRoleInfo(roleInfo);
		boolean isCreateRole = false;
		if(roleData.containsKey("roleIsNewCreate")){
			isCreateRole = roleData.getBoolean("roleIsNewCreate");
		}
		
		if(isCreateRole){
			SQwanCore.getInstance().creatRole(activity, Beldelin.SERVER_ID);
		}
	}

}
