/*
 * Turns each platform call into one HTTP exchange: form encodes name/value pairs, request sends
 * them and returns the reply text, and post hands that text to Response.parse. Synchronous methods
 * throw PayException for network, HTTP-status or JSON failures, but return a parsed Response
 * whatever its flag, so callers check flag themselves. Listener methods go through async, which
 * runs request inside a CustomerAsyncTask and reports to onStart, onError or onCompelete.
 */
package com.teltalio.pay.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.teltalio.bean.BeanListener;
import com.teltalio.customer.request.CustomerAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 平台接口. 每个接口都是向 <url>/<接口名> 发送 UTF-8 表单的 POST 请求,
 * 表单字段与参数同名; 直接给出完整地址的接口(核销、协议)按原地址发送.
 * 带 BeanListener 的接口为异步: onStart 之后在后台请求, 结果在主线程回调.
 */
public class PayInterface {

	/**
	 * Milliseconds; a connect taking over 15 s or a read stalled over 30 s raises an IOException,
	 * which request reports as the network-failure message.
	 */
	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 30000;

	/**
	 * 8192 bytes: the chunk size for writing the body, and so the progress step, and the buffer
	 * size for reading the reply.
	 */
	private static final int BLOCK = 8 * 1024;

	// 会员手机验证码
	public Response qcodepaysendsms(Context context, String url, String customerID, String mobilePhone) throws PayException {
		return post(url + "/qcodepaysendsms", "customerID", customerID, "mobilePhone", mobilePhone);
	}

	// 验证会员, 成功时返回会员的积分与余额
	public Response verifyqcodepaycode(Context context, String url, String mobilePhone, String money, String customerID,
			String promotionID, String code, String pid) throws PayException {
		return post(url + "/verifyqcodepaycode", "mobilePhone", mobilePhone, "money", money, "customerID", customerID,
				"promotionID", promotionID, "code", code, "pid", pid);
	}

	// 会员收款
	public Response memberpay(Context context, String url, String mobilePhone, String money, String customerID, String pid)
			throws PayException {
		return post(url + "/memberpay", "mobilePhone", mobilePhone, "money", money, "customerID", customerID, "pid", pid);
	}

	// 扫码收款配置
	public static Response getMainScanConfig(Context context, String url, String customerID, String pid) throws PayException {
		return post(url + "/getMainScanConfig", "customerID", customerID, "pid", pid);
	}

	// 扫付款码收款
	public static Response micropay(Context context, String url, String customerID, String pid, String money,
			String authCode, String mobilePhone) throws PayException {
		return post(url + "/micropay", "customerID", customerID, "pid", pid, "money", money, "authCode", authCode,
				"mobilePhone", mobilePhone);
	}

	// 查询扫码收款订单
	public static Response queryMicropay(Context context, String url, String customerID, String orderNum) throws PayException {
		return post(url + "/queryMicropay", "customerID", customerID, "orderNum", orderNum);
	}

	// 校验激活码(或设备号)并向手机发送注册验证码
	public static Response CheckActCode(Context context, String url, String mobilePhone, String actCode) throws PayException {
		return post(url + "/CheckActCode", "mobilePhone", mobilePhone, "actCode", actCode);
	}

	public Response queryRelation(Context context, String url, String customerID, String source) throws PayException {
		return post(url + "/queryRelation", "customerID", customerID, "source", source);
	}

	public Response bindRelation(Context context, String url, String appid, String source, String authCode, String customerID,
			String mobilePhone, String phoneCode, String promotionID) throws PayException {
		return post(url + "/bindRelation", "appid", appid, "source", source, "authCode", authCode, "customerID", customerID,
				"mobilePhone", mobilePhone, "phoneCode", phoneCode, "promotionID", promotionID);
	}

	public Response unRelation(Context context, String url, String customerID, String source, String thirdUserID)
			throws PayException {
		return post(url + "/unRelation", "customerID", customerID, "source", source, "thirdUserID", thirdUserID);
	}

	public Response getAuthConfig(Context context, String url, String customerID, String source) throws PayException {
		return post(url + "/getAuthConfig", "customerID", customerID, "source", source);
	}

	public Response relationSendSmscode(Context context, String url, String customerID, String mobilePhone) throws PayException {
		return post(url + "/relationSendSmscode", "customerID", customerID, "mobilePhone", mobilePhone);
	}

	// 提现, withdrawalType: 1 银行卡, 2 支付宝, 3 微信
	public Response deposit(Context context, String url, String customerID, String password, String pid, String money,
			String thirdUserID, String withdrawalType) throws PayException {
		return post(url + "/deposit", "customerID", customerID, "password", password, "pid", pid, "money", money,
				"thirdUserID", thirdUserID, "withdrawalType", withdrawalType);
	}

	public Response querySingleThirdParty(Context context, String url, String thirdUserID, String partyType) throws PayException {
		return post(url + "/querySingleThirdParty", "thirdUserID", thirdUserID, "partyType", partyType);
	}

	// 收款记录
	public Response queryPaymentHistory(Context context, String url, String customerID) throws PayException {
		return post(url + "/queryPaymentHistory", "customerID", customerID);
	}

	// 注册协议, 回调给出应答原文
	public static void regsitAgreement(Context context, String url, BeanListener listener) {
		// The address is url itself, and the empty form still goes out as a POST with a
		// zero-length body; asText true makes onCompelete receive the raw reply string rather than
		// the parsed Response.
		async(context, "regsitAgreement", url, "", listener, true);
	}

	// 核销用的商户公钥
	public static void getWriteOffKey(Context context, String url, String customerID, BeanListener listener) {
		async(context, "getWriteOffKey", url, form("customerID", customerID), listener, false);
	}

	public static void getWriteOffRecord(Context context, String url, String customerID, String startTime, String endTime,
			String status, int destpage, int pagesize, BeanListener listener) {
		// Paging ints are sent as decimal text, e.g. destpage 2 and pagesize 20 become
		// destpage=2&pagesize=20 after the other fields.
		async(context, "getWriteOffRecord", url, form("customerID", customerID, "startTime", startTime, "endTime", endTime,
				"status", status, "destpage", String.valueOf(destpage), "pagesize", String.valueOf(pagesize)), listener, false);
	}

	// 核销, 券号用商户公钥(key: Base64 的 X.509 RSA 公钥)加密后以 Base64 发送
	public static void writeOffVeraction(Context context, String url, String customerID, String number, String key,
			BeanListener listener) {
		String encrypted;
		try {
			// key must be Base64 without line breaks holding an X.509 SubjectPublicKeyInfo RSA
			// key; a malformed or null key throws and lands in the catch below.
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
			// PKCS#1 v1.5 padding caps the plaintext at the key size minus 11 bytes, e.g. 117
			// bytes for a 1024-bit key; a longer number makes doFinal throw.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			encrypted = Base64.encodeToString(cipher.doFinal(number.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a null number, is reported here with an empty error code; no
			// request is made and onStart is never called.
			listener.onError("writeOffVeraction", "", "券码加密失败");
			return;
		}
		async(context, "writeOffVeraction", url, form("customerID", customerID, "number", encrypted, "key", key), listener, false);
	}

	/**
	 * Runs the request off the main thread. flag 1 reaches onCompelete with the Response (or the
	 * reply text when asText), anything else onError.
	 */
	private static void async(Context context, final String tag, final String address, final String form,
			final BeanListener listener, final boolean asText) {
		// doInBack leaves either res or error set, never both, and onPosExcute decides the
		// callback from them afterwards.
		new CustomerAsyncTask(context) {
			String reply;
			Response res;
			String error;

			@Override
			public void onPrepare() {
				super.onPrepare();
				listener.onStart(tag);
			}

			@Override
			public void doInBack() {
				try {
					// If request succeeds but the text is not JSON, reply is kept yet res stays
					// null, and the parse message is what onError receives.
					reply = request(address, form, null, null);
					res = Response.parse(reply);
				} catch (PayException e) {
					error = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (res == null) {
					listener.onError(tag, "", error);
				} else if (res.flag != 1) {
					// A platform refusal, including a reply lacking flag, keeps the server's
					// errorCode and errorMsg.
					listener.onError(tag, res.errorCode, res.errorMsg);
				} else {
					// With asText the listener gets the raw JSON text and must parse it itself.
					listener.onCompelete(tag, asText ? reply : res);
				}
			}
		}.excute();
	}

	/**
	 * 表单: 名称, 值, 名称, 值...; null 值按空字符串发送
	 */
	public static String form(String... fields) {
		StringBuilder sb = new StringBuilder();
		try {
			// Reads pairs two at a time; a trailing name without value is dropped, e.g. form("a",
			// "1", "b") gives a=1, and no fields give an empty string.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder writes spaces as + and escapes reserved bytes, e.g. value "a b&c"
				// becomes a+b%26c.
				sb.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static Response post(String address, String... fields) throws PayException {
		return Response.parse(request(address, form(fields), null, null));
	}

	/**
	 * POSTs the form and returns the reply text. With a listener the body goes out in blocks and
	 * onStart / onTransferred are posted to the main thread under tag.
	 */
	public static String request(String address, String form, final String tag, final PayFileUpLoadListener listener)
			throws PayException {
		HttpURLConnection conn = null;
		try {
			final byte[] body = form.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length streaming sends the body as written instead of buffering it all in the
			// connection; writing a different byte count than declared fails with an IOException.
			conn.setFixedLengthStreamingMode(body.length);
			// Progress goes to the main looper only when a listener is given; plain post calls
			// skip every callback.
			Handler handler = listener == null ? null : new Handler(Looper.getMainLooper());
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStart(tag, body.length);
					}
				});
			}
			OutputStream out = conn.getOutputStream();
			// A 20,000-byte body is written as 8192, 8192 and 3616 bytes; an empty body skips the
			// loop and reports no progress.
			for (int off = 0; off < body.length; off += BLOCK) {
				out.write(body, off, Math.min(BLOCK, body.length - off));
				if (handler != null) {
					// sent is the running total after this block, capped at the body length, e.g.
					// 8192, 16384, then 20000.
					final long sent = Math.min(off + BLOCK, body.length);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onTransferred(tag, sent);
						}
					});
				}
			}
			out.close();
			// getResponseCode waits for the server; any code but 200, including other 2xx codes,
			// becomes a PayException showing the code in parentheses.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new PayException("服务器错误(" + code + ")");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[BLOCK];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} catch (IOException e) {
			// Every IOException, including timeouts and a malformed address, becomes one network
			// message; the status PayException above is not an IOException and passes through
			// unchanged.
			throw new PayException("网络连接失败,请检查网络");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
