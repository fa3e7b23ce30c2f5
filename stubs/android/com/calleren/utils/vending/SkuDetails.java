// Stand-in for the in-app billing helper's SkuDetails: the Play Store can't be reached here; these
// are the details of a product of the stand-in store.
package com.calleren.utils.vending;

/** A product's SKU, price, title and description. */
public class SkuDetails {

	private final String mSku;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	SkuDetails(String sku, String price, String title, String description) {
		mSku = sku;
		mPrice = price;
		mTitle = title;
		mDescription = description;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
