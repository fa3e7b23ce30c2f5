// Stand-in for the in-app billing helper's Inventory: the Play Store can't be reached here; this
// holds what the stand-in store answered to a query.
package com.calleren.utils.vending;

import java.util.HashMap;
import java.util.Map;

/** Product details and owned purchases, by SKU. */
public class Inventory {

	private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	Inventory() {
	}

	/** Details of the SKU, or null when the store gave none. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/** The purchase of the SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
