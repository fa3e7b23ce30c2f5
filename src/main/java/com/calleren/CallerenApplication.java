package com.calleren;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Aplicación: guarda el único Tracker de Analytics.
 */
public class CallerenApplication extends Application {

	private static final String TRACKING_ID = "YOUR_GA_TRACKING_ID";

	private Tracker mTracker;

	/**
	 * Devuelve el Tracker de la aplicación, que se crea la primera vez que se pide.
	 */
	synchronized public Tracker getDefaultTracker() {
		// Synchronized so that concurrent first calls create only one Tracker. Every later call
		// returns that same one.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
