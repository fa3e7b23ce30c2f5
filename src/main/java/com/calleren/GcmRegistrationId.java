package com.calleren;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Comprobaciones de Google Play Services para recibir notificaciones.
 */
public class GcmRegistrationId {

	/**
	 * Indica si Google Play Services está disponible en el dispositivo.
	 */
	public static boolean checkPlayServices(Activity activity) {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		// Any code other than SUCCESS counts as unavailable, including ones the user could
		// resolve.
		return resultCode == ConnectionResult.SUCCESS;
	}
}
