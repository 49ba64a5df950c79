// Stand-in for Purchase of the Google Play in-app billing helper. The billing stand-in never makes one.
package com.cylazo.dionote.iap.gstore;

public interface Purchase {
	String getSku();
}
