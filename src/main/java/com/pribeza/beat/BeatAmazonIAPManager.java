/*
 * Fills the shared product table from the Amazon store, then answers buy and restore requests
 * synchronously. Each result goes straight to the engine, with no server check in between.
 */
package com.pribeza.beat;

import com.amazon.inapp.purchasing.AppStore;

/** Amazon in-app purchasing: its answer tells the engine directly. */
class BeatAmazonIAPManager extends BeatPurchaseManager {
	private static BeatAmazonIAPManager sInstance = null;

	static BeatAmazonIAPManager getInstance() {
		if (sInstance == null) sInstance = new BeatAmazonIAPManager();
		return sInstance;
	}

	void initializeBilling(BeatActivity activity) {
		mSkus.clear();
		for (AppStore.Product p : AppStore.getProducts()) {
			mSkus.put(p.id, new String[] { p.price, p.title, p.reward });
		}
	}

	void onClickBuy(String productId) {
		// A failed purchase passes null, so purchaseEnded shows the billing error instead of
		// crediting a product; either way it clears the activity's processing flag.
		purchaseEnded(AppStore.purchase(productId) ? productId : null);
	}

	void onClickRestore() {
		for (String productId : AppStore.restorePurchases()) {
			BeatJNILib.purchaseComplete(productId);
		}
	}
}
