/*
 * Collects a merchant registration form, uploads four identity photos and submits everything to
 * the server. The POS serial and phone number come from the launching intent, and onConfirm checks
 * the fields top to bottom, stopping at the first failure. Each photo slot has a string tag:
 * setImage resets it, the upload listener promotes it to a success value or marks it as an error,
 * and onConfirm needs all four at success before registering. A verification-code countdown starts
 * on creation, ticks on a Timer that posts to main-thread handlers, and restarts after a
 * successful code request.
 */
package com.teltalio.customer.regist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ui.CameraUtil;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayFileUpLoadListener;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class RegistActivity extends ProcessBaseActivity implements View.OnClickListener {

	/* 注册信息 */
	private EditText etCustomerName;
	private EditText etLoginPasswd;
	private EditText etLoginPasswd2;
	private EditText etCheckCode;
	private EditText etIDs;
	private EditText etPromotionMobilePhone;

	private EditText etLegalName;
	private EditText etLegalAdress;
	/**
	 * Start and end validity dates are read back as text in onConfirm and split at fixed offsets,
	 * so they must keep the year-month-day shape the pickers write.
	 */
	private TextView etDateStart;
	private TextView etDateEnd;
	private Date selectedDate;

	private Button btVerifi;
	protected String mobilePhoneStr;

	/* 身份证照片 */
	private ImageView ivFondIdsPhoto;
	private ImageView ivBackIdsPhoto;
	private ImageView ivHolderIds;
	private ImageView ivSalesmamBack;
	private View pbFondIds;
	private View pbBackIds;
	private View pbHolderIds;
	private View pbIdsSalesmamback;
	/* 协议 */
	private CheckBox regAgree;
	private CheckBox check_long;
	private TextView tvRegAgree;
	/* 注册按钮 */
	private Button confirm;
	private String mPOSSerail;
	String checkCodeStr;

	/**
	 * Shared by both date pickers, so each picker opens at the date last chosen in either one.
	 */
	private Calendar mCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		ProcessController.createController("regsit");
		ProcessController.addCache(this);
		setLeft(R.drawable.icon_arrow_left, "");
		setCenter("商户注册");
		// Filled by onConfirm and by upload completions; doRegist reads it on the background
		// thread.
		customer = new Customer();
		selectedDate = new Date();
		mCalendar = Calendar.getInstance();
		initView();
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		finish();
	}

	private void initView() {

		Intent intentE = getIntent();
		// Both extras are forwarded to the server as-is in the code request and the registration;
		// a missing extra leaves the field null.
		mPOSSerail = intentE.getStringExtra("POSSerial");
		mobilePhoneStr = intentE.getStringExtra("phoneNum");

		/* ------------------初始化注册信息输入框----------------- */
		etCustomerName = (EditText) findViewById(R.id.et_customerName);
		etLegalName = (EditText) findViewById(R.id.etLegalName);
		etLegalAdress = (EditText) findViewById(R.id.etLegalAdress);
		etDateEnd = (TextView) findViewById(R.id.etDateEnd);
		check_long = (CheckBox) findViewById(R.id.check_long);
		// With "long term" checked, the end date shows a label instead of a date; the end-date
		// picker refuses to open and onConfirm substitutes a fixed far-future date.
		check_long.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					etDateEnd.setText("长期");
				} else {
					etDateEnd.setText("");
				}
			}
		});
		etDateStart = (TextView) findViewById(R.id.etDateStart);
		etDateEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!check_long.isChecked()) {
					dialog = new MyDatePickerDialog(RegistActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {
									mCalendar.set(year, monthOfYear, dayOfMonth);
									etDateEnd.setText(DateFormat.format(
											"yyy-MM-dd", mCalendar));
								}
							}, mCalendar.get(Calendar.YEAR), mCalendar
									.get(Calendar.MONTH), mCalendar
									.get(Calendar.DAY_OF_MONTH));
					dialog.show();

				}
			}
		});
		etDateStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog = new MyDatePickerDialog(RegistActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								mCalendar.set(year, monthOfYear, dayOfMonth);
								etDateStart
										.setText(DateFormat.format("yyy-MM-dd",
												mCalendar));
							}
						}, mCalendar.get(Calendar.YEAR), mCalendar
								.get(Calendar.MONTH), mCalendar
								.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		etLoginPasswd = (EditText) findViewById(R.id.et_passwd);
		etLoginPasswd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		etLoginPasswd2 = (EditText) findViewById(R.id.et_passwd2);
		etLoginPasswd2.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// The view with id et_mobilePhone is the verification-code input.
		etCheckCode = (EditText) findViewById(R.id.et_mobilePhone);
		etIDs = (EditText) findViewById(R.id.et_ids);
		etPromotionMobilePhone = (EditText) findViewById(R.id.et_PromotionMobilePhone);

		/* ------------获取验证码----------- */
		btVerifi = (Button) findViewById(R.id.btGetCode);
		btVerifi.setOnClickListener(this);
		// The four photo slots all route through onClick, which records which slot is waiting for
		// a camera result.
		findViewById(R.id.holderid).setOnClickListener(this);
		findViewById(R.id.idsfont).setOnClickListener(this);
		findViewById(R.id.idsback).setOnClickListener(this);
		/* ------------初始化要上传的图片-------- */
		ivFondIdsPhoto = (ImageView) findViewById(R.id.ivIdsFont);
		ivBackIdsPhoto = (ImageView) findViewById(R.id.ivIdsBack);
		ivHolderIds = (ImageView) findViewById(R.id.ivHoldIds);
		ivSalesmamBack = (ImageView) findViewById(R.id.ivSalesmamBack);
		ivSalesmamBack.setOnClickListener(this);

		// Measuring with UNSPECIFIED gives the front-photo view's natural size, which is then
		// copied to all four image views so they stay the same size after a bitmap is set.
		int ivW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int ivH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ivFondIdsPhoto.measure(ivW, ivW);
		int height = ivFondIdsPhoto.getMeasuredHeight();
		int width = ivFondIdsPhoto.getMeasuredWidth();
		ivFondIdsPhoto.getLayoutParams().width = width;
		ivFondIdsPhoto.getLayoutParams().height = height;
		ivBackIdsPhoto.getLayoutParams().width = width;
		ivBackIdsPhoto.getLayoutParams().height = height;
		ivHolderIds.getLayoutParams().width = width;
		ivHolderIds.getLayoutParams().height = height;
		ivSalesmamBack.getLayoutParams().width = width;
		ivSalesmamBack.getLayoutParams().height = height;
		pbFondIds = findViewById(R.id.pbIdsFont);
		pbBackIds = findViewById(R.id.pbIdsBack);
		pbHolderIds = findViewById(R.id.pbHolderIds);
		pbIdsSalesmamback = findViewById(R.id.pbIdsSalesmamback);

		/* -----------注册提交按钮-------- */
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);

		/* -----------用户协议选择 -------- */
		regAgree = (CheckBox) findViewById(R.id.regAgree);
		// Agreement starts accepted; unchecking it disables the submit button, so onConfirm cannot
		// run until it is checked again.
		regAgree.setChecked(true);
		regAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isCheck) {
				if (isCheck) {
					confirm.setEnabled(true);
				} else {
					confirm.setEnabled(false);
				}
			}
		});
		tvRegAgree = (TextView) findViewById(R.id.tvRegAgree);
		tvRegAgree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRegAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegistActivity.this,
						AgreementActivity.class);
				startActivity(intent);
			}
		});
		initNoDevView();
	}

	/**
	 * The countdown starts as soon as the screen opens, so the code button stays disabled for the
	 * first 60 ticks.
	 */
	private void initNoDevView() {
		btVerifi.setVisibility(View.VISIBLE);
		btVerifi.setEnabled(false);
		startCount();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// ImageFlag has to be set before the camera starts, because onActivityResult later uses it
		// through setImage to pick the view, tag and customer field for the returned picture.
		if (id == R.id.holderid) {
			ImageFlag = 0;
			checkPicPermission();
		} else if (id == R.id.idsfont) {
			ImageFlag = 1;
			checkPicPermission();
		} else if (id == R.id.idsback) {
			ImageFlag = 2;
			checkPicPermission();
		} else if (id == R.id.ivSalesmamBack) {
			ImageFlag = 3;
			checkPicPermission();
		} else if (id == R.id.confirm) {
			onConfirm();
		} else if (id == R.id.btGetCode) {
			// The counter is reset before the request so the countdown started on success runs a
			// full 60 ticks again.
			count = 60;
			requestCheckCode();
		}

	}

	private void checkPicPermission() {
		// The camera needs both the camera and storage permissions; the first one missing goes to
		// onCheckResult with request code 0, and the camera only opens when both are granted.
		if (RequestPermissionProcess.getInstance(this).checkPermission(
				Manifest.permission.CAMERA)) {
			if (RequestPermissionProcess.getInstance(this).checkPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				CameraUtil.startCamera(this);
			} else {
				onCheckResult(0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		} else {
			onCheckResult(0, Manifest.permission.CAMERA);
		}
	}

	private void onConfirm() {
		String customerName = etCustomerName.getText().toString();
		if (StringUtil.isEmpty(customerName)) {
			showEditTextErrorMsg(etCustomerName, "用户名(店名/法人)不能为空");
			return;
		}
		String passwd = etLoginPasswd.getText().toString();
		if (StringUtil.isEmpty(passwd)) {
			showEditTextErrorMsg(etLoginPasswd, "请输入登录密码");
			return;
		}
		if (!StringUtil.isLoginPasswd(passwd)) {
			showEditTextErrorMsg(etLoginPasswd, "请输入正确的登录密码");
			return;
		}
		String passwd2 = etLoginPasswd2.getText().toString();
		if (StringUtil.isEmpty(passwd2)) {
			showEditTextErrorMsg(etLoginPasswd2, "请再次输入登录密码");
			return;
		}
		if (!passwd.equals(passwd2)) {
			showEditTextErrorMsg(etLoginPasswd2, "两次输入的登录密码不一致");
			return;
		}
		// The code is taken from etCheckCode. The phone number itself comes from the "phoneNum"
		// extra.
		checkCodeStr = etCheckCode.getText().toString();
		if (StringUtil.isEmpty(checkCodeStr)) {
			showEditTextErrorMsg(etCheckCode, "请输入验证码");
			return;
		}

		// A photo passes only once its upload has completed with a nonzero flag; a slot that was
		// never filled, is still uploading, or failed keeps some other tag and blocks submission
		// here.
		if (!idsFontPhotoTag.equals("ivIDsFontPhotoSuccess")) {
			showMsg("请添加正面身份证照片");
			return;
		}
		if (!idsBackPhotoTag.equals("ivIDsBackPhotoSuccess")) {
			showMsg("请添加反面身份证照片");
			return;
		}

		if (!holderCardPhotoTag.equals("ivHolderCardPhotoSuccess")) {
			showMsg("请添加手持身份证照片");
			return;
		}
		if (!salesmamBackTag.equals("ivSalesmamBackSuccess")) {
			showMsg("请添加与业务员合照");
			return;
		}


		String legalName = etLegalName.getText().toString();
		if (StringUtil.isEmpty(legalName)) {
			showToast("法人姓名不能为空");
			return;
		}
		String ids = etIDs.getText().toString();
		if (StringUtil.isEmpty(ids)) {
			showToast("请输入身份证号");
			return;
		}
		// The length check runs before StringUtil.isIDs, so anything other than exactly 18
		// characters gets its own message.
		if (ids.length() != 18) {
			showToast("您输入的身份证号格式不正确");
			return;
		}

		if (!StringUtil.isIDs(ids)) {
			showToast("请输入正确的身份证号");
			return;
		}
		String idsDateStart = etDateStart.getText().toString();
		String idsDateEnd = "";
		if (check_long.isChecked()) {
			// A long-term ID is sent with this fixed end date, which always passes the order check
			// below.
			idsDateEnd = "2399-12-31";
		} else {
			idsDateEnd = etDateEnd.getText().toString();
		}
		if (StringUtil.isEmpty(idsDateStart)) {
			showToast("身份证有效开始日期不能为空");
			return;
		}
		if (StringUtil.isEmpty(idsDateEnd)) {
			showToast("身份证有效结束日期不能为空");
			return;
		}
		// Year is the text before the first dash, month is characters 5 to 6, day is everything
		// from 8 on; for "2020-05-10" this gives 2020, 05 and 10.
		String yearStart = idsDateStart.substring(0,
				idsDateStart.indexOf("-"));
		String monthStart = idsDateStart.substring(5, 7);
		String dayStart = idsDateStart.substring(8, idsDateStart.length());
		int years = Integer.valueOf(yearStart);
		int months = Integer.valueOf(monthStart);
		int days = Integer.valueOf(dayStart);
		String yearEnd = idsDateEnd.substring(0, idsDateEnd.indexOf("-"));
		String monthEnd = idsDateEnd.substring(5, 7);
		String dayEnd = idsDateEnd.substring(8, idsDateEnd.length());
		int yeare = Integer.valueOf(yearEnd);
		int monthe = Integer.valueOf(monthEnd);
		int daye = Integer.valueOf(dayEnd);
		// Rejects an end date earlier than the start by comparing fields; for example, start
		// 2020-05-10 and end 2020-05-09 fail on day 10 > 9, and end 2019-12-31 fails on year.
		// Equal dates pass.
		if (years == yeare && months == monthe && days > daye) {
			showToast("请输入正确的身份证有效日期");
			return;
		} else if (years == yeare && months > monthe) {
			showToast("请输入正确的身份证有效日期");
			return;
		} else if (years > yeare) {
			showToast("请输入正确的身份证有效日期");
			return;
		}
		String legalAdress = etLegalAdress.getText().toString();
		if (StringUtil.isEmpty(legalAdress)) {
			showToast("法人联系地址不能为空");
			return;
		} else {
			// The promotion phone is always sent as an empty string, and the phone number comes
			// from the intent extra, not from a form field.
			customer.setPromotionMobilePhone("");
			customer.setCustomerName(customerName);
			customer.setLoginPasswd(passwd);
			customer.setMobilePhone(mobilePhoneStr);
			customer.setIDs(ids);

			customer.setLegalName(legalName);
			customer.setLegalAdress(legalAdress);
			customer.setLegalIDsStart(idsDateStart);
			customer.setLegalIDsEnd(idsDateEnd);

			// 提交注册信息
			doRegist();
		}

	}

	/**
	 * 退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// While a date picker is showing, back returns false here, skipping both the redirect
			// and super.
			if (null != dialog && dialog.isShowing()) {
				return false;
			}
			// A first back press with no date picker showing returns to the code-check screen and
			// closes this one.
			startActivity(new Intent(this, RegistCheckDCodeActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 身份证照片标识
	private int ImageFlag = 0;

	private MyDatePickerDialog dialog = null;

	CameraUtil mCameraUtil = new CameraUtil();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK is handled; the picture is read from a fixed file
		// path, and if that file is missing the method returns without changing any slot.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			File destination = new File("/sdcard/customer/customer.png");
			FileInputStream in = null;
			try {
				in = new FileInputStream(destination);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding with inSampleSize 10 asks for a reduced bitmap, which keeps memory and
			// upload size down; the same bitmap is both shown and uploaded.
			options.inSampleSize = 10;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			setImage(bitmap);
		}
	}

	/**
	 * Per-slot upload state. These start values match no success tag, so onConfirm blocks until
	 * each slot has been filled and uploaded.
	 */
	String holderCardPhotoTag = "1";
	String idsFontPhotoTag = "2";
	String idsBackPhotoTag = "3";
	String salesmamBackTag = "4";

	private void setImage(Bitmap bm) {
		ImageView iv = null;
		String type = "";
		String tag = "";

		switch (ImageFlag) {
		case 0:
			iv = ivHolderIds;
			type = "Customer";
			tag = "ivHolderCardPhoto";
			// Setting the slot tag to the upload tag right before uploading lets onCompelete
			// recognise this upload; retaking a photo drops an earlier success until the new
			// upload succeeds.
			holderCardPhotoTag = "ivHolderCardPhoto";
			break;
		case 1:
			iv = ivFondIdsPhoto;
			type = "Customer";
			tag = "ivIDsFontPhoto";
			idsFontPhotoTag = "ivIDsFontPhoto";
			break;
		case 2:
			iv = ivBackIdsPhoto;
			type = "Customer";
			tag = "ivIDsBackPhoto";
			idsBackPhotoTag = "ivIDsBackPhoto";
			break;
		case 3:
			iv = ivSalesmamBack;
			type = "Customer";
			tag = "ivSalesmamBack";
			salesmamBackTag = "ivSalesmamBack";
			break;
		default:
			return;
		}

		int maxW = iv.getWidth();
		int maxH = iv.getWidth();

		// The upload is started before the preview is set; progress and result arrive later
		// through mUploadListener, keyed by the tag.
		uploadPhoto(tag, type, bm);
		iv.setImageBitmap(bm);
	}

	private void uploadPhoto(String tag, String type, Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// PNG is lossless, so the quality value has no effect. Any exception during
			// compression or upload start is swallowed, which leaves the slot at its in-progress
			// tag and therefore blocks onConfirm.
			bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
			byte[] datas = baos.toByteArray();
			getApi().uploadPhoto(this, type, datas, tag, mUploadListener);
		} catch (Exception e) {
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private PayFileUpLoadListener mUploadListener = new PayFileUpLoadListener() {

		@Override
		public void onTransferred(String tag, long transferred) {
			// Transfer callbacks pass -1 as size; putUploadProgress ignores both numbers and only
			// makes the slot's progress view visible.
			putUploadProgress(tag, -1, transferred);
		}

		@Override
		public void onStart(String tag, long fileSize) {
			putUploadProgress(tag, fileSize, 0);
		}

		@Override
		public void onError(String tag, String msg) {
			putUploadError(tag, msg);
		}

		@Override
		public void onCompelete(String tag, Response res) {
			// Only the slot of the finished tag is promoted, and only when the upload response flag
			// is not 0.
			if (res.flag != 0 && tag.equals(holderCardPhotoTag)) {
				holderCardPhotoTag = "ivHolderCardPhotoSuccess";
			}
			if (res.flag != 0 && tag.equals(idsFontPhotoTag)) {
				idsFontPhotoTag = "ivIDsFontPhotoSuccess";
			}
			if (res.flag != 0 && tag.equals(idsBackPhotoTag)) {
				idsBackPhotoTag = "ivIDsBackPhotoSuccess";
			}
			if (res.flag != 0 && tag.equals(salesmamBackTag)) {
				salesmamBackTag = "ivSalesmamBackSuccess";
			}
			// Runs for every completion, including flag 0, so the progress view is hidden and a
			// success or failure message is shown either way.
			putUploadCompelete(tag, res);
		}
	};

	private void putUploadProgress(String tag, long fileSize, long length) {
		View pb = null;
		// Matches the plain upload tags that setImage passes to uploadPhoto; any other tag is
		// ignored.
		if (tag.equals("ivHolderCardPhoto")) {
			pb = pbHolderIds;
		} else if (tag.equals("ivIDsFontPhoto")) {
			pb = pbFondIds;
		} else if (tag.equals("ivIDsBackPhoto")) {
			pb = pbBackIds;
		} else if (tag.equals("ivSalesmamBack")) {
			pb = pbIdsSalesmamback;
		} else {
			return;
		}
		if (pb.getVisibility() == View.GONE) {
			pb.setVisibility(View.VISIBLE);
		}
	}

	private void putUploadError(String tag, String msg) {
		View pb = null;
		String errorMsg = "";
		if (tag.equals("ivHolderCardPhoto")) {
			pb = pbHolderIds;
			errorMsg = "手持身份证照片";
			// An error tag never equals the success value, so onConfirm rejects this slot until
			// the photo is taken again and uploaded successfully.
			holderCardPhotoTag = "HolderCardPhotoError";
		} else if (tag.equals("ivIDsFontPhoto")) {
			pb = pbFondIds;
			errorMsg = "身份证正面照片";
			idsFontPhotoTag = "ivIDsFontPhotoError";
		} else if (tag.equals("ivIDsBackPhoto")) {
			pb = pbBackIds;
			errorMsg = "身份证反面照片";
			idsBackPhotoTag = "ivIDsBackPhotoError";
		} else if (tag.equals("ivSalesmamBack")) {
			pb = pbIdsSalesmamback;
			errorMsg = "与业务员合照照片";
			salesmamBackTag = "ivSalesmamBackError";
		} else {
			return;
		}
		pb.setVisibility(View.GONE);
		showMsg(errorMsg + "上传失败！" + msg);
	}

	private void putUploadCompelete(String tag, Response res) {
		String name = "";
		// The server-side file name is read from the response data only on success; on failure the
		// slot's customer field is set to an empty name.
		if (res.flag != 0) {
			name = ((JSONObject) res.data).optString("name");
		}
		View pb = null;
		String errorMsg = "";
		if (tag.equals("ivHolderCardPhoto")) {
			pb = pbHolderIds;
			errorMsg = "手持身份证照片";
			customer.setHolderCardPhoto(name);
		} else if (tag.equals("ivIDsFontPhoto")) {
			pb = pbFondIds;
			errorMsg = "身份证正面照片";
			customer.setIDsFontPhoto(name);
		} else if (tag.equals("ivIDsBackPhoto")) {
			pb = pbBackIds;
			errorMsg = "身份证反面照片";
			customer.setIDsBackPhoto(name);
		} else if (tag.equals("ivSalesmamBack")) {
			pb = pbIdsSalesmamback;
			errorMsg = "与业务员合照照片";
			customer.setSalesmamPhoto(name);
		} else {
			return;
		}
		pb.setVisibility(View.GONE);
		showMsg(errorMsg + (res.flag == 0 ? "上传失败！" : "上传成功！"));
	}

	/**
	 * Shows the message inline on the field and moves focus there; onConfirm returns right after
	 * each call, so only the first problem is shown.
	 */
	private void showEditTextErrorMsg(EditText et, String msg) {
		et.setError(msg);
		et.requestFocus();
	}

	private Customer customer;

	private CustomerAsyncTask mRegistTask = null;
	private CustomerAsyncTask mCheckCodeTask = null;

	private void doRegist() {

		// The task object is created once and reused on later submits; its res field is
		// overwritten on each run.
		if (mRegistTask == null) {
			mRegistTask = new CustomerAsyncTask(this) {
				Response res = null;

				// Photo names that contain "http" are sent as empty strings, and null or empty
				// names are returned unchanged.
				private String getPhotoName(String name) {
					if (StringUtil.isEmpty(name)) {
						return name;
					}
					if (name.contains("http")) {
						return "";
					} else {
						return name;
					}
				}

				@Override
				public void onPrepare() {
					setMessage("正在注册,请稍等...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {

					try {

						res = RegistActivity.this.getApi().regist(
								RegistActivity.this,
								mPOSSerail,
								customer.getCustomerName(),
								customer.getLoginPasswd(),
								customer.getMobilePhone(),
								customer.getIDs(),
								customer.getPromotionMobilePhone(),
								getPhotoName(customer.getHolderCardPhoto()),
								getPhotoName(customer.getIDsFontPhoto()),
								getPhotoName(customer.getIDsBackPhoto()),
								getPhotoName(customer.getSalesmamPhoto()),
								customer.getLegalName(),
								customer.getLegalIDsStart(),
								customer.getLegalIDsEnd(),
								customer.getLegalAdress(),
								checkCodeStr,mPOSSerail);
					} catch (PayException e) {
						e.printStackTrace();
						// A failed call is turned into a flag-0 response with the exception
						// message, so onPosExcute always has a response to read.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag == 0) {
						RegistActivity.this.showMsg(res.errorMsg);
					} else {
						RegistActivity.this.showMsg("注册成功!绑定银行卡");
						// The server's returned record replaces the local customer, and its ID and
						// the whole object are passed on to the signing check and the bank-binding
						// screen.
						customer = new Customer((JSONObject) res.data);
						RegistActivity.this.chekIsSign(customer.getCustomerID());
						RegistBankActivity.lanuch(RegistActivity.this,
								customer);
						RegistActivity.this.finish();
					}
				}

			};
		}
		mRegistTask.excute();
	}

	private void requestCheckCode() {
		if (mCheckCodeTask == null) {
			mCheckCodeTask = new CustomerAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						// Asks the server at the application's base URL to send a code to the
						// intent's phone number for this POS serial.
						res = PayInterface.CheckActCode(RegistActivity.this, BaseApplication.baseUrl, mobilePhoneStr, mPOSSerail);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// On success the button is disabled and a new countdown starts from count,
					// which onClick has just reset to 60.
					if (res.flag != 0) {
						btVerifi.setEnabled(false);
						RegistActivity.this.startCount();
					} else {
						RegistActivity.this.showMsg(res.errorMsg);
					}
				}
			};
		}
		mCheckCodeTask.excute();
	}

	int count = 60;
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * The Timer thread cannot touch views, so each one-second tick posts to a main-thread handler:
	 * while count is above zero it shows the count, and once it reaches zero it posts the
	 * re-enable step, which cancels the timer. Starting from 60, the re-enable step is posted on
	 * the 61st tick.
	 */
	public void startCount() {
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if (count > 0) {
					cwjHandler.post(mUpdateResults);
				} else {
					finishHandler.post(finishResults);
				}
				count--;
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Created while the activity is being constructed on the main thread, so posted runnables run
	 * on the main thread.
	 */
	final Handler cwjHandler = new Handler();

	// 更新ui的线程
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			updateUI();
		}
	};

	final Handler finishHandler = new Handler();

	// 更新ui的线程
	final Runnable finishResults = new Runnable() {
		@Override
		public void run() {
			finishUpdateUI();
		}
	};

	/**
	 * Stops the Timer that is stored in the timer field and lets the user request a new code.
	 */
	private void finishUpdateUI() {
		btVerifi.setEnabled(true);
		btVerifi.setText("重新获取");
		timer.cancel();
	}

	private void updateUI() {
		btVerifi.setText("" + count);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timer is null only if startCount never ran; cancelling here stops further posts to views
		// of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
	}

}
