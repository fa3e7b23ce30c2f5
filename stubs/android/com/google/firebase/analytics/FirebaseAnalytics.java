// Stand-in for Firebase Analytics: no Google service can be reached here; the instance only keeps
// the collection flag the app sets.
package com.google.firebase.analytics;

import android.content.Context;

/** Holds the analytics collection flag; sends nothing. */
public final class FirebaseAnalytics {

	private static FirebaseAnalytics sInstance;

	private boolean mCollectionEnabled = true;

	private FirebaseAnalytics() {
	}

	/** The one instance of this install. */
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FirebaseAnalytics();
		}
		return sInstance;
	}

	/** Keeps whether analytics collection is switched on. */
	public void setAnalyticsCollectionEnabled(boolean enabled) {
		// In memory only; the library persists it.
		mCollectionEnabled = enabled;
	}
}
