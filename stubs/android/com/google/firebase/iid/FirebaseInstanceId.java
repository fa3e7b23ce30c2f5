// Stand-in for Firebase Instance ID: no Google service can be reached here; the token is made
// locally, once per install (process), at random.
package com.google.firebase.iid;

import java.util.UUID;

/** Gives this install's token. */
public final class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private static String sToken;

	private FirebaseInstanceId() {
	}

	/** The one instance of this install. */
	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/** This install's token: made at random on the first call, the same on every later call. */
	public String getToken() {
		synchronized (FirebaseInstanceId.class) {
			if (sToken == null) {
				// Never null, unlike the library's getToken().
				sToken = UUID.randomUUID().toString().replace("-", "");
			}
			return sToken;
		}
	}
}
