package com.velrelor.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.velrelor.app.faguhw.R;

/**
 * Toasts and small notices. A toast may be shown from any thread that has a Looper.
 */
public class ShowManager {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tells the user that there is no network.
	 */
	public static void showNetDialog(Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.netnoteoff)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void hideSoftInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
