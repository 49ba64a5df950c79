/*
 * A request object that pairs a method name with a Parameter holding an app id, an optional action
 * and a list of product ids. Both types have private constructors, so they are built only through
 * their static factories, and all their fields are final.
 */
package com.cylazo.dionote.iap.tstore.pdu;
import java.util.ArrayList;
import java.util.List;

public class CommandRequest {

	final public String method;
	final public Parameter param;

	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}

	public static class Parameter {

		final public String appid;
		final public String action;
		final public List product_id = new ArrayList();

		private Parameter(final String appid,
		        final String action, final String... product_id) {
			this.appid = appid;
			this.action = action;

			// A null varargs array is skipped, which leaves product_id empty instead of throwing.
			if (product_id != null) {
				for (String x : product_id) {
					this.product_id.add(x);
				}

			}

		}

		private Parameter(final String appid,
		        final String... product_id) {
			this.appid = appid;
			this.action = null;

			if (product_id != null) {
				for (String x : product_id) {
					this.product_id.add(x);
				}

			}

		}



		/**
		 * Three plain strings bind to this overload and not to the three-argument one, because the
		 * third argument is not an array: makeParam("a","b","c") gives a null action and product
		 * ids "b" and "c".
		 */
		public static Parameter makeParam(String appid, String... product_id) {
			return new Parameter(appid, product_id);
		}

		public static Parameter makeParam(String appid, String action, String[] product_id) {
			return new Parameter(appid, action, product_id);
		}

	}
}
