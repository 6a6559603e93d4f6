package com.teltalio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local copy of the products and their process per customer and scene code.
 */
public class SharedPreferenceUtils {
	private static final String PRODUCTS = "customer_products";

	private static SharedPreferences getProducts(Context context) {
		return context.getSharedPreferences(PRODUCTS, Context.MODE_PRIVATE);
	}

	private static String key(String customerID, String code, String name) {
		return customerID + "_" + code + "_" + name;
	}

	/**
	 * products is the JSON array text of the products, process the process JSON text of the code
	 * (may be null), productVersion the version the platform gave the list.
	 */
	public static void saveCustomerProducts(Context context, String customerID, String code, String products,
			String process, String productVersion) {
		getProducts(context).edit()
				.putString(key(customerID, code, "products"), products)
				.putString(key(customerID, code, "process"), process)
				.putString(key(customerID, code, "version"), productVersion)
				.commit();
	}

	/**
	 * Returns null when no process is stored for the code.
	 */
	public static String getCustomerProductsProcess(Context context, String customerID, String code) {
		return getProducts(context).getString(key(customerID, code, "process"), null);
	}
}
