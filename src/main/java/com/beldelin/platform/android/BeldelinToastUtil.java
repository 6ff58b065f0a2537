/*
 * Shows short toasts and at most one progress dialog, kept in a static field. Showing a new dialog
 * dismisses the old one first, and hiding clears the field, so a second hide does nothing.
 */
package com.beldelin.platform.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class BeldelinToastUtil {
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String title, String message) {
		hideProgressDialog();
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
