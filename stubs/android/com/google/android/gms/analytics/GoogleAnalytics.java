// Stand-in for Google Analytics (Play services): no Google service can be reached here; it only
// hands out trackers that keep their hits locally.
package com.google.android.gms.analytics;

import android.content.Context;

/** Entry point giving {@link Tracker}s. */
public final class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	/** The one instance of this install. */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/** A new tracker for the given tracking id. */
	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
