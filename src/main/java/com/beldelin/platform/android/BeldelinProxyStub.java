/*
 * Lists what a channel adapter gives the game. init answers through initCallback, doLogin and
 * reLogin through LoginListener, and exit and purchase through their own callbacks. submitRoleInfo
 * passes role data as a Bundle, and the remaining methods take the Application's creation and the
 * Activity's lifecycle events.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/** What every channel adapter does for the game. */
public interface BeldelinProxyStub {
	void init(Activity activity, Beldelin.initCallback callback);

	void doLogin(Activity activity, Beldelin.LoginListener loginListener);

	void reLogin(Activity activity, Beldelin.LoginListener loginListener);

	void exit(Activity activity, Beldelin.ExitCallback callback);

	void purchase(Activity activity, String itemName, int price, int appRate, String extraInfo,
			Beldelin.PurchaseDialogListener purchaseDialogListener);

	void submitRoleInfo(Activity activity, Bundle roleData);

	void onCreate(Application application);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onNewIntent(Activity activity, Intent intent);

	void onPause(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);
}
