// Stand-in for the in-app billing helper's Purchase: the Play Store can't be reached here; this is
// a purchase made in the stand-in store.
package com.calleren.utils.vending;

/** A purchased SKU with the developer payload sent when it was bought. */
public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
