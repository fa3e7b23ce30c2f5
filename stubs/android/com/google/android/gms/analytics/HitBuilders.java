// Stand-in for Google Analytics' HitBuilders: no Google service can be reached here; builders give
// plain parameter maps for the local Tracker.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of hit parameter maps. */
public class HitBuilders {

	/** Builds a screen view hit. */
	public static class ScreenViewBuilder {

		/** The hit parameters: the hit type "screenview". */
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
