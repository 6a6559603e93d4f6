/*
 * Holds one shared merchant-platform base url and turns each merchant action into
 * PayInterface.post on url plus the method name, returning the raw Response for the caller to
 * check. signIn also records the signed-in account in private preferences that isSignIn reads
 * back; getProductList reshapes its reply into a PayResponse; uploadPhoto runs the upload with
 * progress inside a CustomerAsyncTask. url is read at call time, so setUrl affects every later
 * call, including an upload whose background step has not yet begun.
 */
package com.teltalio.payplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.model.response.PayResponse;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayFileUpLoadListener;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;

import org.json.JSONObject;

/**
 * 商户平台接口. 每个接口向 <url>/<接口名> 发送表单, 字段与参数同名.
 */
public class PayManager {

	/**
	 * Preferences file whose keys are account strings and whose values are true once signIn
	 * succeeds for that account.
	 */
	private static final String SIGN_PREFERENCES = "payplugin_sign";

	private static PayManager instance;

	private String url;

	private PayManager(String url) {
		this.url = url;
	}

	/**
	 * One shared manager; url is only used when it is created, setUrl changes it later.
	 */
	public static synchronized PayManager getInstance(String url) {
		if (instance == null) {
			instance = new PayManager(url);
		}
		return instance;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 该账户是否已签到
	 */
	public static boolean isSignIn(Context context, String account) {
		// A null account is never signed in; unknown accounts default to false.
		return account != null && context.getSharedPreferences(SIGN_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(account, false);
	}

	public Response login(Context context, String account, String password) throws PayException {
		return PayInterface.post(url + "/login", "account", account, "password", password);
	}

	/**
	 * 签到; account 为登录账户或商户编号. 签到失败抛出 PayException,
	 * 成功后应答中的账户记为已签到.
	 */
	public Response signIn(Context context, String account) throws PayException {
		Response res = PayInterface.post(url + "/signIn", "account", account);
		// A refused sign-in throws with the platform's errorMsg, which is empty if the reply had
		// none, and records nothing.
		if (res.flag != 1) {
			throw new PayException(res.errorMsg);
		}
		// The reply's non-empty account wins over the argument, e.g. signing in with merchant
		// number M1 when data holds {"account":"a1"} marks a1, not M1.
		String signed = account;
		if (res.data instanceof JSONObject && ((JSONObject) res.data).optString("account").length() > 0) {
			signed = ((JSONObject) res.data).optString("account");
		}
		SharedPreferences sp = context.getSharedPreferences(SIGN_PREFERENCES, Context.MODE_PRIVATE);
		// commit writes before returning, so the flag persists even if the process ends right
		// after.
		sp.edit().putBoolean(signed, true).commit();
		return res;
	}

	/**
	 * 查询场景码下的产品. code 可以是逗号分隔的多个场景码.
	 * 应答 data: {"Products":[..], "Processes":{code:[..]}, "ProductVersion":".."}
	 */
	public com.teltalio.model.response.Response getProductList(Context context, String customerID, String code,
			String menuCode) throws PayException {
		Response res = PayInterface.post(url + "/getProductList", "customerID", customerID, "code", code, "menuCode",
				menuCode);
		// Copies flag, errorCode, errorMsg and the raw data first, so a reply whose data is not an
		// object keeps it unchanged in pr.data and leaves processes null.
		PayResponse pr = com.teltalio.model.response.Response.from(res, new PayResponse());
		if (res.data instanceof JSONObject) {
			JSONObject data = (JSONObject) res.data;
			// Missing Products or Processes give null, and a missing ProductVersion gives an empty
			// string.
			pr.data = data.optJSONArray("Products");
			pr.processes = data.optJSONObject("Processes");
			pr.productVersion = data.optString("ProductVersion");
		}
		return pr;
	}

	// 提现信息: 余额, 可提金额, 费率, 银行卡与关联的第三方账户
	public Response getCardInfo(Context context, String customerID, String pid) throws PayException {
		return PayInterface.post(url + "/getCardInfo", "customerID", customerID, "pid", pid);
	}

	public Response getOrderDetail(Context context, String customerID, String orderID) throws PayException {
		return PayInterface.post(url + "/getOrderDetail", "customerID", customerID, "orderID", orderID);
	}

	// 商户注册, 照片为 uploadPhoto 返回的文件名
	public Response regist(Context context, String POSSerial, String customerName, String loginPasswd,
			String mobilePhone, String IDs, String promotionMobilePhone, String holderCardPhoto, String IDsFontPhoto,
			String IDsBackPhoto, String salesmamPhoto, String legalName, String legalIDsStart, String legalIDsEnd,
			String legalAdress, String checkCode, String actCode) throws PayException {
		// All sixteen fields go out in one form; a null argument is sent as an empty value.
		return PayInterface.post(url + "/regist", "POSSerial", POSSerial, "customerName", customerName, "loginPasswd",
				loginPasswd, "mobilePhone", mobilePhone, "IDs", IDs, "promotionMobilePhone", promotionMobilePhone,
				"holderCardPhoto", holderCardPhoto, "IDsFontPhoto", IDsFontPhoto, "IDsBackPhoto", IDsBackPhoto,
				"salesmamPhoto", salesmamPhoto, "legalName", legalName, "legalIDsStart", legalIDsStart, "legalIDsEnd",
				legalIDsEnd, "legalAdress", legalAdress, "checkCode", checkCode, "actCode", actCode);
	}

	/**
	 * 上传照片(异步), datas 以 Base64 放在字段 datas 中; 进度与结果在主线程回调 listener.
	 */
	public void uploadPhoto(Context context, final String type, final byte[] datas, final String tag,
			final PayFileUpLoadListener listener) {
		// No onPrepare override here: the listener's onStart comes from request once the body
		// starts sending.
		new CustomerAsyncTask(context) {
			Response res;
			String error;

			@Override
			public void doInBack() {
				try {
					// Base64 grows the photo by a third, e.g. 300,000 bytes become 400,000
					// characters, before URL encoding escapes its + and / signs.
					String form = PayInterface.form("type", type, "datas", Base64.encodeToString(datas, Base64.NO_WRAP));
					res = Response.parse(PayInterface.request(url + "/uploadPhoto", form, tag, listener));
				} catch (PayException e) {
					error = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// Any parsed reply goes to onCompelete whatever its flag, so the listener checks
				// flag itself; only request or parse failures reach onError.
				if (res == null) {
					listener.onError(tag, error);
				} else {
					listener.onCompelete(tag, res);
				}
			}
		}.excute();
	}

	public Response bindBankCard(Context context, String customerID, String userID, String cardNumber,
			String holderName, String holderIDs, String accountType, String bankMobilePhone, String bankProvince,
			String bankCity, String bankName, String bankAllName, String fenHangName, String zhiHangName,
			String unionNumber, String bankFontPhoto, String bankBackPhoto, String holdBankCardPhoto)
			throws PayException {
		return PayInterface.post(url + "/bindBankCard", "customerID", customerID, "userID", userID, "cardNumber",
				cardNumber, "holderName", holderName, "holderIDs", holderIDs, "accountType", accountType,
				"bankMobilePhone", bankMobilePhone, "bankProvince", bankProvince, "bankCity", bankCity, "bankName",
				bankName, "bankAllName", bankAllName, "fenHangName", fenHangName, "zhiHangName", zhiHangName,
				"unionNumber", unionNumber, "bankFontPhoto", bankFontPhoto, "bankBackPhoto", bankBackPhoto,
				"holdBankCardPhoto", holdBankCardPhoto);
	}

	// 商户账户与推广信息
	public Response getMerchant_Account_Information(Context context, String customerID) throws PayException {
		return PayInterface.post(url + "/getMerchant_Account_Information", "customerID", customerID);
	}

	public Response getBanks(Context context) throws PayException {
		// No fields, so the POST body is empty.
		return PayInterface.post(url + "/getBanks");
	}

	public Response getProvinces(Context context) throws PayException {
		return PayInterface.post(url + "/getProvinces");
	}

	public Response getCities(Context context, String provinceID) throws PayException {
		return PayInterface.post(url + "/getCities", "provinceID", provinceID);
	}

	/**
	 * 支付密码键盘; 输满六位后 listener.onCompelete(密码), 取消时 onCancel
	 */
	public InputPayPasswd getInputPayPasswd(Context context, String customerID, BaseViewListener listener) {
		// Each call builds a new keypad with its own view and typed digits.
		return new InputPayPasswd(context, customerID, listener);
	}
}
