// Stand-in for the in-app billing helper that talks to the Play Store: the store can't be reached
// here, so this is a plain local store with one product. Purchases go unpaid unless a test has
// called setStorePays(true). Callbacks are posted to the main thread, as the real helper answers
// asynchronously.
package com.calleren.utils.vending;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

/** Sets up the store, queries products and purchases, and runs purchases. */
public class IabHelper {

	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_USER_CANCELED = 1;
	private static final int RESPONSE_ITEM_UNAVAILABLE = 4;

	/** The store's only product. */
	private static final String SKU_NO_ADS = "publicidad";

	private static volatile boolean sStorePays = false;

	private final Context mContext;
	/** Kept as given; the stand-in checks nothing with it. */
	private final String mPublicKey;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
		mPublicKey = base64PublicKey;
	}

	/**
	 * Makes the store's purchases paid ({@code true}) or unpaid ({@code false}, the default).
	 * Only tests call this; nothing in the app or its start does.
	 */
	public static void setStorePays(boolean pays) {
		sStorePays = pays;
	}

	/** Sets up the store; it always succeeds. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// This stub always reports success, while the real helper binds to the Play billing
		// service and can report a failure.
		post(() -> listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful.")));
	}

	/** Answers the details of the requested SKUs the store sells, and the purchases it owns. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				SkuDetails details = productDetails(sku);
				if (details != null) {
					inv.addSkuDetails(details);
				}
			}
		}
		for (Map.Entry<String, ?> owned : ownedPurchases().getAll().entrySet()) {
			inv.addPurchase(new Purchase(owned.getKey(), (String) owned.getValue()));
		}
		post(() -> listener.onQueryInventoryFinished(
				new IabResult(RESPONSE_OK, "Inventory refresh successful."), inv));
	}

	/** Buys the SKU: unpaid (a failure) unless the store has been set to pay. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final IabResult result;
		Purchase purchase = null;
		if (productDetails(sku) == null) {
			result = new IabResult(RESPONSE_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
		} else if (!sStorePays) {
			result = new IabResult(RESPONSE_USER_CANCELED, "User canceled / payment not completed");
		} else {
			purchase = new Purchase(sku, extraData);
			ownedPurchases().edit().putString(sku, extraData).apply();
			result = new IabResult(RESPONSE_OK, "Success");
		}
		final Purchase info = purchase;
		post(() -> listener.onIabPurchaseFinished(result, info));
	}

	/** The stand-in's purchase flow opens no activity, so no result is ever handled here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// This stub always gives false, while the sample helper gives true for its own purchase
		// request code and delivers the purchase from here.
		return false;
	}

	/** Ends the connection; no callbacks are made afterwards. */
	public void dispose() {
		mDisposed = true;
		mHandler.removeCallbacksAndMessages(null);
	}

	/** The store's details of the SKU, or null when it doesn't sell it. */
	private SkuDetails productDetails(String sku) {
		if (!SKU_NO_ADS.equals(sku)) {
			return null;
		}
		CharSequence label = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());
		return new SkuDetails(SKU_NO_ADS, "0,99 \u20ac", "Sin publicidad (" + label + ")",
				"Elimina los anuncios de la aplicaci\u00f3n");
	}

	/** The purchases that the store owns for this install: SKU to developer payload. */
	private SharedPreferences ownedPurchases() {
		return mContext.getSharedPreferences("iab_stand_in_purchases", Context.MODE_PRIVATE);
	}

	private void post(final Runnable callback) {
		if (mDisposed) {
			return;
		}
		mHandler.post(() -> {
			if (!mDisposed) {
				callback.run();
			}
		});
	}
}
