// Stand-in for Google Play billing: no products, every purchase refused, unless a test sets its answers.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayStore {
	/** A product on sale: id, price, title and the virtual currency it gives. */
	public static class Product {
		public final String id, price, title, reward;

		public Product(String id, String price, String title, String reward) {
			this.id = id;
			this.price = price;
			this.title = title;
			this.reward = reward;
		}
	}

	/** A paid purchase: data that carries the request's nonce and product id, and its signature. */
	public static class Purchase {
		public final String signedData, signature, productId;

		Purchase(String productId, long nonce) {
			this.productId = productId;
			signedData = "{\"nonce\":" + nonce + ",\"productId\":\"" + productId + "\"}";
			signature = sSignature;
		}
	}

	private static List<Product> sProducts = new ArrayList<Product>();
	private static String sSignature = null;
	private static List<String> sOwned = new ArrayList<String>();

	/** Set by a test: the products on sale. */
	public static void setProducts(Product... products) { sProducts = Arrays.asList(products); }

	/** Set by a test: products on sale are sold, each purchase signed with this (null: refused). */
	public static void setPaidSignature(String signature) { sSignature = signature; }

	/** Set by a test: the products that a restore finds (while purchases are paid). */
	public static void setOwned(String... productIds) { sOwned = Arrays.asList(productIds); }

	public static List<Product> getProducts() { return sProducts; }

	/** Asks to buy a product; null when refused. */
	public static Purchase requestPurchase(String productId, long nonce) {
		for (Product p : sProducts) {
			if (sSignature != null && p.id.equals(productId)) return new Purchase(productId, nonce);
		}
		return null;
	}

	public static List<Purchase> restorePurchases(long nonce) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		for (String productId : sOwned) {
			if (sSignature != null) purchases.add(new Purchase(productId, nonce));
		}
		return purchases;
	}
}
