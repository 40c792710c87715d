package com.pribeza.beat;

import com.android.vending.billing.PlayStore;

import java.security.SecureRandom;

/** Google Play billing: a paid purchase is checked with the purchase server before the engine is told. */
class BeatIABManager extends BeatPurchaseManager {
	private static BeatIABManager sInstance = null;
	private final SecureRandom mRandom = new SecureRandom();

	static BeatIABManager getInstance() {
		if (sInstance == null) sInstance = new BeatIABManager();
		return sInstance;
	}

	void initializeBilling(BeatActivity activity) {
		mSkus.clear();
		for (PlayStore.Product p : PlayStore.getProducts()) {
			mSkus.put(p.id, new String[] { p.price, p.title, p.reward });
		}
	}

	void onClickBuy(String productId) {
		// Each request gets its own nonce, and the same value goes to the store and to the
		// verification.
		long nonce = mRandom.nextLong();
		PlayStore.Purchase purchase = PlayStore.requestPurchase(productId, nonce);
		if (purchase == null) {
			// No purchase (cancelled or failed) ends the purchase with the error dialog.
			purchaseEnded(null);
		} else {
			verify(purchase, nonce, true);
		}
	}

	void onClickRestore() {
		long nonce = mRandom.nextLong();
		// One nonce covers the whole restore batch.
		for (PlayStore.Purchase purchase : PlayStore.restorePurchases(nonce)) {
			verify(purchase, nonce, false);
		}
	}

	/** Checks a purchase off the UI thread; a bought one ends either way, a restored one only when verified. */
	private void verify(final PlayStore.Purchase purchase, long nonce, final boolean bought) {
		Runnable success = new Runnable() {
			public void run() {
				if (bought) purchaseEnded(purchase.productId);
				else BeatJNILib.purchaseComplete(purchase.productId);
			}
		};
		// Restores get no error action, so a failed check on one of them shows no dialog.
		Runnable error = !bought ? null : new Runnable() {
			public void run() { purchaseEnded(null); }
		};
		// The check runs on its own thread so the UI thread never waits on it.
		new Thread(new BeatVerificationManager(purchase.signedData, purchase.signature, nonce, purchase.productId,
				BeatActivity.sActivity.getView(), success, error)).start();
	}
}
