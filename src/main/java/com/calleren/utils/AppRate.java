package com.calleren.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calleren.R;

/**
 * Pide al usuario que valore la app en el market tras unos cuantos arranques.
 */
public class AppRate {

	/**
	 * The prompt appears on the third launch and on every launch after it, until "rate" or "never"
	 * is chosen.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 3;

	private final static String PREFS_NAME = "apprate_prefs";
	private final static String KEY_LAUNCH_COUNT = "launch_count";
	private final static String KEY_DONT_SHOW = "dontshowagain";

	/**
	 * Cuenta un arranque y, a partir de LAUNCHES_UNTIL_PROMPT, muestra el dialogo.
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once "rate" or "never" has been chosen, launches stop being counted.
		if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
			return;
		}

		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		// commit() writes synchronously, so the count is stored before any dialog appears.
		prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog(mContext, prefs);
		}
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.rate_message);

		// Valorar: abre el market y no vuelve a preguntar
		builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
				Uri uri = Uri.parse("market://details?id=" + mContext.getString(R.string.app_package_name));
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				dialog.dismiss();
			}
		});

		// Mas tarde: solo cierra, se volvera a preguntar en otro arranque
		builder.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The count is not reset. Since it is already 3 or more, the next launch asks
				// again.
				dialog.dismiss();
			}
		});

		// No: no vuelve a preguntar
		builder.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
				dialog.dismiss();
			}
		});

		builder.show();
	}
}
