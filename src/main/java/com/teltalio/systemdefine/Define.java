package com.teltalio.systemdefine;

public class Define {

	/**
	 * Types of a product's process actions; a flow step ends at a SEND or a SWIPE.
	 */
	public static final class ACTION_TYPE {
		public static final String SEND = "SEND";
		public static final String SWIPE = "SWIPE";
	}

	/**
	 * 银行账户类型: 对公 / 对私
	 */
	public enum AccountType {
		PUBLIC, PRIVATE
	}

	/**
	 * The code the platform takes for the account type: "1" 对公, "0" 对私.
	 */
	public static String getBankAccountType(AccountType type) {
		return type == AccountType.PUBLIC ? "1" : "0";
	}
}
