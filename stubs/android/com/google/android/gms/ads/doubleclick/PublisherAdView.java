// Stand-in for Google Mobile Ads' PublisherAdView: no ad service can be reached here; it is an
// empty view whose life-cycle calls do nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

/** An ad view that shows no ad. */
public class PublisherAdView extends View {

	public PublisherAdView(Context context) {
		super(context);
	}

	/** Does nothing. */
	public void pause() {
	}

	/** Does nothing. */
	public void resume() {
	}

	/** Does nothing. */
	public void destroy() {
	}
}
