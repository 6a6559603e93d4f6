package com.teltalio.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 金额输入: 最多两位小数
	 */
	public static final InputFilter lengthfilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
					+ dest.subSequence(dend, dest.length());
			int dot = result.indexOf('.');
			if (dot >= 0 && result.length() - dot - 1 > 2) {
				// Refuses the input that would give a third decimal; deleting is always allowed.
				return dest.subSequence(dstart, dend);
			}
			return null;
		}
	};

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern LOGIN_PASSWD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	private static final Pattern IDS = Pattern.compile("^\\d{17}[\\dXx]$");
	private static final int[] IDS_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String IDS_CHECK = "10X98765432";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * True for null, blank text and the text "null" (what "" + a null field gives).
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 手机号: 11 位, 以 1 开头, 第二位 3-9
	 */
	public static boolean isPhoneNumber(String str) {
		return str != null && PHONE.matcher(str.trim()).matches();
	}

	/**
	 * 登录密码: 6-16 位字母或数字
	 */
	public static boolean isLoginPasswd(String str) {
		return str != null && LOGIN_PASSWD.matcher(str).matches();
	}

	/**
	 * 18 位身份证号: 17 位数字加校验位(数字或 X), 校验位按 GB 11643 计算
	 */
	public static boolean isIDs(String str) {
		if (str == null || !IDS.matcher(str).matches()) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (str.charAt(i) - '0') * IDS_WEIGHT[i];
		}
		return Character.toUpperCase(str.charAt(17)) == IDS_CHECK.charAt(sum % 11);
	}

	/**
	 * 手机号中间四位打码, e.g. 13812345678 -> 138****5678; text of another length is returned as
	 * it is.
	 */
	public static String mobilePhoneAddSymbol(String phone) {
		if (phone == null || phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 银行卡号每四位一组, e.g. 6222020200112233445 -> 6222 0202 0011 2233 445; empty text is
	 * returned as it is.
	 */
	public static String formatBankCardNumber(String cardNumber) {
		if (isEmpty(cardNumber)) {
			return cardNumber;
		}
		String number = cardNumber.replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(number.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * 金额保留 scale 位小数(四舍五入), 不带货币符号, e.g. ("12.345", 2) -> "12.35"; text that is not
	 * a number gives "0" with those decimals.
	 */
	public static String formatMoneyNoFlag(String money, int scale) {
		BigDecimal value;
		try {
			value = new BigDecimal(money.trim());
		} catch (Exception e) {
			value = BigDecimal.ZERO;
		}
		return value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Random text of length hex digits.
	 */
	public static String getHexString(int length) {
		SecureRandom random = new SecureRandom();
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = HEX[random.nextInt(16)];
		}
		return new String(chars);
	}
}
