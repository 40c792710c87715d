// Stand-in for Amazon in-app purchasing: no products, every purchase refused, unless a test sets its answers.
package com.amazon.inapp.purchasing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppStore {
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

	private static List<Product> sProducts = new ArrayList<Product>();
	private static boolean sPaid = false;
	private static List<String> sOwned = new ArrayList<String>();

	/** Set by a test: the products on sale. */
	public static void setProducts(Product... products) { sProducts = Arrays.asList(products); }

	/** Set by a test: whether products on sale are sold. */
	public static void setPaid(boolean paid) { sPaid = paid; }

	/** Set by a test: the products that a restore finds. */
	public static void setOwned(String... productIds) { sOwned = Arrays.asList(productIds); }

	public static List<Product> getProducts() { return sProducts; }

	/** Asks to buy a product; true when paid. */
	public static boolean purchase(String productId) {
		for (Product p : sProducts) {
			if (sPaid && p.id.equals(productId)) return true;
		}
		return false;
	}

	public static List<String> restorePurchases() { return sOwned; }
}
