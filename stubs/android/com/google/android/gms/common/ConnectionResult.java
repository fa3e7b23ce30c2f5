// Stand-in for Google Play services' ConnectionResult: only the result code the app needs.
package com.google.android.gms.common;

/** Play services result codes. */
public class ConnectionResult {

	/** Play services are present and usable. */
	public static final int SUCCESS = 0;
}
