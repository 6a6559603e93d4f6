/*
 * Builds the tool shortcut grid, eight entries per page in two rows of four, and sets what tapping
 * each entry does. getPageCount has to run first because it stores the Context that getApps()
 * needs for string resources. The list is then built once, cached in the static apps field, and
 * sliced into pages by getApps(int). Each entry is an anonymous App whose onClick checks login
 * first. Logged-in users reach ProductsActivity with a code string, the write-off screen, or an
 * authentication screen. Logged-out users are sent to LoginActivity for most entries, carrying the
 * destination class and often the code and entry name.
 */
package com.teltalio.customer.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltalio.customer.App;
import com.teltalio.customer.Authentication.AuthenticationMainActivity;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.bankcardauthentication.BankCardAuthenticationMainActivity;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.customer.permission.BaseRequestPermissionActivity;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.utils.ui.NormalDialog;
import com.teltalio.customer.writeoff.WriteOffActivity;
import com.teltalio.model.SystermConfig;

import java.util.ArrayList;
import java.util.List;

public class FunctionController {

	/**
	 * Set only by getPageCount and overwritten on each call. getApps() reads it when the cache is
	 * empty, so getPageCount must have run at least once before the first getApps call.
	 */
	private static Context mContext;

	// 每页显示的行数和列数
	public static final int FunctionController_ROW = 2;
	public static final int FunctionController_COLUMN = 4;
	/**
	 * Built on the first getApps() call and returned unchanged afterwards, so the labels stay
	 * those of the Resources read at that time.
	 */
	public static List<App> apps = null;
	public static List<App> apps2 = null;
	
	/**
	 * Returns one zero-based page as the index range from page*8 up to page*8+8, clipped to the
	 * list size. With the ten entries built below, page 0 gives indices 0 to 7 and page 1 gives 8
	 * and 9. Page 2 is empty because startIndex 16 is past the clipped endIndex 10. A negative
	 * page also returns an empty list.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	public static List<App> getApps(int page) {
		List<App> apptemps = getApps();
		List<App> resultApps = new ArrayList<App>();
		int startIndex = 0;
		int endIndex = 0;
		if(page >= 0){
			startIndex = page * (FunctionController_ROW * FunctionController_COLUMN);
			endIndex = startIndex + (FunctionController_ROW * FunctionController_COLUMN);
			
			if(endIndex > apptemps.size()){
				endIndex = apptemps.size(); 
			}
			
			for(int i = startIndex; i < endIndex; i++){
				resultApps.add(apptemps.get(i));
			}
		}
		return resultApps;
	}
	/**
	 * Ceiling of the entry count over 8. Ten entries give 10 / 8 = 1 full page plus one page for
	 * the remainder 2, so 2 pages. Sixteen entries would give exactly 2, and none gives 0.
	 */
	public static int getPageCount(Context context) {
		mContext = context;
		List<App> apptemps = getApps();
		int extraPage = apptemps.size() % (FunctionController_ROW * FunctionController_COLUMN);
		if(extraPage > 0){
			extraPage = 1;
		}
		return apptemps.size() / (FunctionController_ROW * FunctionController_COLUMN) + extraPage;
	}
	
	/**
	 * Builds the ten entries in display order only when no cache exists. The onClick handlers that
	 * open ProductsActivity take their titles from the res captured here.
	 */
	@SuppressLint({ "InflateParams", "InlinedApi" })
	public static List<App> getApps() {

		if (apps != null) {
			return apps;
		}

		final Resources res = mContext.getResources();

			List<App> tempApps = new ArrayList<App>();

			// 卡号归集
			tempApps.add(new App(R.drawable.bg_item_15, R.drawable.icon_tools_collection,
					res.getString(R.string.card_collection)) {
				// Logged-in users whose login record has an empty device model get a toast, and
				// nothing opens. Other logged-in users open ProductsActivity with the combined
				// code string. Logged-out users go to LoginActivity with ProductsActivity as the
				// target and a Bundle holding the same code under "code" and the entry name under
				// "content".
				@Override
				public void onClick(Context context, String status) {
					super.onClick(context, status);
					if (BaseApplication.isLogin()) {
						ResponseLogin mLoginUser = BaseApplication
								.getLoginUser();
						if (TextUtils.isEmpty(mLoginUser
								.getDeviceModel())) {
							Toast.makeText(context, "该功能不支持该用户的设备",
									Toast.LENGTH_LONG).show();
						} else {
							String code = "5,13,10,80";
							ProductsActivity.open(
									res.getString(R.string.card_collection),
									context, code, this.name);
						}
					} else {
						Bundle bable = new Bundle();
						bable.putString("code", "5,13,10,80");
						bable.putString("content", this.name);
						LoginActivity.lanuch(context,
								ProductsActivity.class, bable);
					}
				}
			});
			
			// 二维码扫码付
			tempApps.add(new App(R.drawable.bg_item_15, R.drawable.qrcode_pay,
					res.getString(R.string.qrcode_pay)) {
				@Override
				public void onClick(Context context, String status) {
					super.onClick(context, status);
					if (BaseApplication.isLogin()) {
						SystermConfig systemConfig = BaseApplication
								.getSystemConfig();
						// An empty OPCURL in the system config stops the flow with a one-button
						// dialog whose button only dismisses it.
						if (systemConfig.getOPCURL().equals("")) {// 如果OPCURL为空，请联系客服
							NormalDialog.Builder builder = new NormalDialog.Builder(
									context);
							builder.setTitle("提示");
							builder.setMessage("缺少付款码地址(OCPURL)相关配置,请联系客服处理!");
							builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
							builder.create().show();
						} else {
							ProductsActivity.open(
									res.getString(R.string.qrcode_pay),
									context, "89,90", this.name);
						}
					} else {
						Bundle bable = new Bundle();
						bable.putString("code", "89,90");
						bable.putString("content", this.name);
						LoginActivity.lanuch(context,
								ProductsActivity.class, bable);
					}
				}
			});
			
			// 扫码付
			tempApps.add(new App(R.drawable.bg_item_14,
					R.drawable.scan_code_pay, res
							.getString(R.string.scan_code_pay)) {


						@Override
						public void onClick(Context context, String status) {
							super.onClick(context, status);
							// No device-model check here, unlike the collection, account search,
							// transfer and repayment entries.
							if (BaseApplication.isLogin()) {

								ProductsActivity
										.open(res
												.getString(R.string.scan_code_pay),
												context,
												"22,25", this.name);

							} else {
								Bundle bable = new Bundle();
								bable.putString(
										"code",
										"22,25");
								bable.putString("content", this.name);
								LoginActivity.lanuch(context,
										ProductsActivity.class, bable);
							}
						}

					});
			
			// 账户查询
			tempApps.add(new App(R.drawable.bg_item_15,
					R.drawable.icon_tools_search, res
							.getString(R.string.card_search)) {


						@Override
						public void onClick(Context context, String status) {
							super.onClick(context, status);
							// Same device-model gate and login fallback as the first entry, with
							// the single code "8".
							if (BaseApplication.isLogin()) {
								ResponseLogin mLoginUser = BaseApplication
										.getLoginUser();
								if (TextUtils.isEmpty(mLoginUser
										.getDeviceModel())) {
									Toast.makeText(context, "该功能不支持该用户的设备",
											Toast.LENGTH_LONG).show();
								} else {
									ProductsActivity.open(
											res.getString(R.string.card_search),
											context, "8"

													, this.name);
								}

							} else {
								Bundle bable = new Bundle();
								bable.putString("code",
										"8"
												);
								bable.putString("content", this.name);
								LoginActivity.lanuch(context,
										ProductsActivity.class, bable);
							}
						}

					});
			
			// 提现
			tempApps.add(new App(R.drawable.bg_item_15,
					R.drawable.icon_tools_tixian, res
							.getString(R.string.tixian)) {


						@Override
						public void onClick(Context context, String status) {
							super.onClick(context, status);
							// No device-model check; the code "2,72" travels as one string in both
							// branches.
							if (BaseApplication.isLogin()) {
								ProductsActivity.open( res.getString(R.string.tixian),
										context, "2,72", this.name);
							} else {
								Bundle bable = new Bundle();
								bable.putString("code",
										"2,72");
								bable.putString("content", this.name);
								LoginActivity.lanuch(context,
										ProductsActivity.class, bable);
							}


						}

					});
			
			
			// 核销
			tempApps.add(new App(R.drawable.bg_item_15,
					R.drawable.icon_tools_write_off, res
							.getString(R.string.write_off)) {


						@Override
						public void onClick(Context context, String status) {
							super.onClick(context, status);
							if (BaseApplication.isLogin()) {
								
								 
						        // When camera permission is missing, context is cast to
						        // BaseRequestPermissionActivity to start the permission request.
						        // This entry must therefore be clicked from such an activity, or
						        // the cast throws ClassCastException.
						        if (RequestPermissionProcess.getInstance(context).checkPermission(Manifest.permission.CAMERA)) {
						        	context.startActivity(new Intent(context, WriteOffActivity.class));
						        } else {
						        	((BaseRequestPermissionActivity) context).onCheckResult(0,
						                    Manifest.permission.CAMERA);
						        }
								
								
							} else {
								// The logged-out path passes only the target class, with no
								// Bundle.
								LoginActivity.lanuch(context,
										WriteOffActivity.class);
								
							}
						}

					});

			// 身份认证
			tempApps.add(new App(R.drawable.bg_item_14,
					R.drawable.zst_identify_icon, res
							.getString(R.string.zst_identify)) {
				@Override
				public void onClick(Context context, String status) {
					super.onClick(context, status);
					if (BaseApplication.isLogin()) {

						// The only entry that passes the click status on. It is also the only one
						// that shows a toast instead of opening LoginActivity when logged out.
						AuthenticationMainActivity.open(context,status);

					} else {
						Toast.makeText(context, "请登录", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			
			// 终端转账
			tempApps.add(new App(R.drawable.icon_tools_transfer,
					R.drawable.icon_tools_transfer, res
							.getString(R.string.transfer)) {


						@Override
						public void onClick(Context context, String status) {
							super.onClick(context, status);
							if (BaseApplication.isLogin()) {
								ResponseLogin mLoginUser = BaseApplication
										.getLoginUser();
								if (TextUtils.isEmpty(mLoginUser
										.getDeviceModel())) {
									// Same gate as the first entry, except that the toast is
									// short.
									Toast.makeText(context, "该功能不支持该用户的设备",
											Toast.LENGTH_SHORT).show();
								} else {
									ProductsActivity.open(
											res.getString(R.string.transfer),
											context,
											"62", this.name);// 终端转账
								}
							} else {
								Bundle bable = new Bundle();
								bable.putString("code", "62");
								bable.putString("content", this.name);
								LoginActivity.lanuch(context,
										ProductsActivity.class, bable);
							}
						}

					});





			// 银行卡认证
			tempApps.add(new App(R.drawable.bg_item_4,
					R.drawable.authentication, res
					.getString(R.string.authentication)) {


				@Override
				public void onClick(Context context, String status) {
					super.onClick(context, status);
					if (BaseApplication.isLogin()) {
							// Opens the bank card screen directly, with no product code.
							BankCardAuthenticationMainActivity.openBankCardAuthenticationMainActivity(context);
					} else {
						LoginActivity.lanuch(context,
								BankCardAuthenticationMainActivity.class);
					}
				}

			});
			
			// 信用卡还款
			tempApps.add(new App(R.drawable.bg_item_15,
					R.drawable.icon_tools_huankuan, res
							.getString(R.string.item_huankuan)) {


						@Override
						public void onClick(Context context, String status) {
							super.onClick(context, status);
							// Same gate and fallback as the transfer entry, with code "7".
							if (BaseApplication.isLogin()) {
								ResponseLogin mLoginUser = BaseApplication
										.getLoginUser();
								if (TextUtils.isEmpty(mLoginUser
										.getDeviceModel())) {
									Toast.makeText(context, "该功能不支持该用户的设备",
											Toast.LENGTH_SHORT).show();
								} else {
									ProductsActivity.open(
											res.getString(R.string.item_huankuan),
											context, "7", this.name);// 信用卡还款
								}
							} else {
								Bundle bable = new Bundle();
								bable.putString("code", "7");
								bable.putString("content", this.name);
								LoginActivity.lanuch(context,
										ProductsActivity.class, bable);
							}
						}

					});
			
			
			// Assigned only after every entry is built, so the cache is never partly filled.
			apps = tempApps;
			
			return apps;
	}

}
