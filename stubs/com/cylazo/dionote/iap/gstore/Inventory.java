// Stand-in for Inventory of the Google Play in-app billing helper: it holds no purchase.
package com.cylazo.dionote.iap.gstore;

public class Inventory {
	public boolean hasPurchase(String sku) {
		return false;
	}
}
