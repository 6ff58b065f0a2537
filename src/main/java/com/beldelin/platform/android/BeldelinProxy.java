/*
 * Keeps one shared BeldelinProxy, made on the first getInstance call, holding the game's logout
 * and purchase listeners and the manifest meta-data read by init. Beldelin takes its backend
 * address from that Bundle, so init must come before any request.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BeldelinProxy {
	public interface LogoutListener {
		void onLogout(String reason);
	}

	private static BeldelinProxy instance;
	public LogoutListener logoutListener;
	public Beldelin.PurchaseDialogListener purchaseListener;
	private Bundle metaData;

	public static synchronized BeldelinProxy getInstance() {
		if (instance == null) {
			instance = new BeldelinProxy();
		}
		return instance;
	}

	/** The game hands in its Context once, before the adapter's init. */
	public void init(Context context) throws PackageManager.NameNotFoundException {
		metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData;
	}

	/** The application's manifest meta-data. */
	public Bundle getMetaData() {
		return metaData;
	}
}
