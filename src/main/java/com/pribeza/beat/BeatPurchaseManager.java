package com.pribeza.beat;

import java.util.HashMap;
import java.util.Map;

/** The build's store, as BeatActivity calls it: its products, buying and restoring. */
abstract class BeatPurchaseManager {
	/** The products on sale by id: price, title and the virtual currency each gives. */
	final Map<String, String[]> mSkus = new HashMap<String, String[]>();

	abstract void initializeBilling(BeatActivity activity);

	abstract void onClickBuy(String productId);

	abstract void onClickRestore();

	void onStart() {
	}

	int getSkuCount() {
		return mSkus.size();
	}

	String getSkuPrice(String productId) {
		return getSku(productId, 0);
	}

	String getSkuTitle(String productId) {
		return getSku(productId, 1);
	}

	String getVirtualCurrencyQuantity(String productId) {
		return getSku(productId, 2);
	}

	/**
	 * field is 0 for price, 1 for title and 2 for the reward, in the order the subclasses fill the
	 * arrays. An unknown product gives null.
	 */
	private String getSku(String productId, int field) {
		String[] sku = mSkus.get(productId);
		return sku == null ? null : sku[field];
	}

	/** Ends a purchase: a paid product (null: none) reaches the engine, else the error shows. */
	static void purchaseEnded(String productId) {
		// sActivity must be set on both paths, because the processing flag is cleared on it.
		BeatActivity activity = BeatActivity.sActivity;
		if (productId != null) {
			BeatJNILib.purchaseComplete(productId);
		} else {
			activity.displayGenericDialog(activity.getResources().getString(R.string.gp_billing_error));
		}
		// Runs after success and error alike, so the flag never stays set.
		activity.setProcessingRequestPurchase(false);
	}
}
