// Stand-in for Google Play services' GoogleApiAvailability: no Google service can be reached here;
// the services are taken as present.
package com.google.android.gms.common;

import android.content.Context;

/** Answers whether Play services are available: always yes. */
public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	private GoogleApiAvailability() {
	}

	/** The one instance. */
	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	/** Always {@link ConnectionResult#SUCCESS}. */
	public int isGooglePlayServicesAvailable(Context context) {
		// Unlike the library, context goes unused.
		return ConnectionResult.SUCCESS;
	}
}
