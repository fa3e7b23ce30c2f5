/*
 * Restores the user's in-app purchases. The constructor builds an IabHelper and takes the premium
 * service list from the shared ConfigurationValues singleton. getUserPurchases starts billing
 * setup and, on success, queries the inventory for every service SKU. The inventory listener marks
 * each service active or inactive, stores the ads-removal state in preferences and hands the list
 * back to ConfigurationValues. A failed setup and a finished query both end by disposing the
 * helper.
 */
package com.calleren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calleren.configuration.ConfigurationValues;
import com.calleren.model.pdi.PremiumService;
import com.calleren.utils.vending.IabHelper;
import com.calleren.utils.vending.IabResult;
import com.calleren.utils.vending.Inventory;
import com.calleren.utils.vending.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingPurchase {

	public String TAG_BILLING = "Billing";
	/**
	 * Set to null by closeConnectionPurchase; both callbacks check for null first, so a callback
	 * that arrives after disposal does nothing.
	 */
	private IabHelper mHelper;
	Context context;

	private List<PremiumService> premiumServiceList;

	ConfigurationValues configurateValues;

	public BillingPurchase(Context context) {
		this.context = context;

		// Licence key is assembled from pieces, the outer ones stored reversed
		String base64EncodedPublicKey = new StringBuffer("BNAjIBIIM").reverse().toString()
				+ "YOUR_LICENSE_KEY_BODY"
				+ new StringBuffer("BAQADIw").reverse().toString();

		mHelper = new IabHelper(context, base64EncodedPublicKey);

		configurateValues = ConfigurationValues.getInstance();
		premiumServiceList = configurateValues.getPremiumServices();
	}

	public void getUserPurchases() {

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				if (mHelper == null)
					return;

				if (result.isSuccess()) {

					Log.d(TAG_BILLING,
							"Setup successful. Querying inventory.");

					// Collect the SKUs of all premium services
					List<String> skus_list = new ArrayList<String>();
					// The SKU list follows the order of premiumServiceList and is what the
					// inventory query is limited to.
					Iterator<PremiumService> it = premiumServiceList.iterator();
					while (it.hasNext()) {
						PremiumService p = it.next();
						skus_list.add(p.getSku());
					}

					/*********************** BILLING - Restore ************************************/
					mHelper.queryInventoryAsync(true, skus_list,
							mGotInventoryListener);

				} else {
					// handle error
					Log.d(TAG_BILLING,
							"Problem setting up In-app Billing: " + result);

					closeConnectionPurchase();
				}
			}
		});
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// if dispose is called, then return
			if (mHelper == null)
				return;

			if (result.isSuccess()) {

				// Restore shared preferences
				SharedPreferences.Editor prefs = context.getSharedPreferences(
						"AppPreferences", Context.MODE_PRIVATE).edit();

				for (PremiumService premiumService : premiumServiceList) {
					String sku_purchase = premiumService.getSku();
					try {
						Purchase purchase = inventory.getPurchase(sku_purchase);
						// A SKU counts as paid only when the inventory holds a purchase for it and
						// its developer payload matches; a missing purchase gives false.
						boolean paid = purchase != null
								&& verifyDeveloperPayload(purchase);

						premiumService.setActive(paid);

						// If this SKU is for ads removal, store its state
						if (sku_purchase.equals("publicidad")) {
							
							// Written for every result, so a ads-removal SKU that is no longer
							// paid turns an earlier true back to false; apply saves without
							// blocking.
							prefs.putBoolean("PremAdsPref", paid);
							prefs.apply();
							
						}

					} catch (NullPointerException e) {
						// Services whose lookup throws NullPointerException are dropped from the
						// list that is stored back below.
						premiumServiceList.remove(premiumService);
					}
				}

				// Pushes the list, with its updated active flags, back into the shared
				// configuration.
				configurateValues.setPremiumServices(premiumServiceList);
			}
			// Runs whether or not the query succeeded, releasing the helper once the restore is
			// finished.
			closeConnectionPurchase();
		}
	};
	
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		// The expected payload is the SKU followed by "-calleren"; for example, SKU "publicidad"
		// needs the payload "publicidad-calleren".
		return payload.equals(p.getSku() + "-calleren");
	}

	public void closeConnectionPurchase() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
