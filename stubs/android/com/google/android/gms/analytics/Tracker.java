// Stand-in for Google Analytics' Tracker: no Google service can be reached here; hits are kept in
// a local list instead of being sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the current screen name and the hits "sent". */
public class Tracker {

	private final String mTrackingId;
	private final List<Map<String, String>> mHits = new ArrayList<>();
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	/** Sets the screen name added to later hits. */
	public synchronized void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	/** Records the hit, with the tracking id and current screen name. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>();
		if (params != null) {
			hit.putAll(params);
		}
		hit.put("&tid", mTrackingId);
		if (mScreenName != null) {
			hit.put("&cd", mScreenName);
		}
		mHits.add(hit);
	}
}
