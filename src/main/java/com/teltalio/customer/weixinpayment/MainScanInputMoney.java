/*
 * Collects the amount for a member payment and routes to either member validation or the scanner.
 * Each onResume runs getConfig, and its RegistType reply sets check, the validate checkbox state,
 * the checkbox visibility and the benefit text. While the user types, lengthfilter keeps at most
 * two decimal places, and mTextWatcher keeps at most seven digits before the point and puts a 0 in
 * front of a leading point. On confirm, the amount and camera permission are checked, and then the
 * checkbox picks ValidateMainScanActivity when unchecked or MipcaActivityCapture when checked.
 */
package com.teltalio.customer.weixinpayment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScanInputMoney extends ProcessBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static void open(Context context,String pid,List<Object> params){
        Intent intent = new Intent(context, MainScanInputMoney.class);
        intent.putExtra("params", (Serializable)params);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
    }
	
	private EditText input_money;
	private String mPid;
	CustomerAsyncTask task;
	private CheckBox check_validate;
	private RelativeLayout needRegist,validate_hint;
	/**
	 * Kept as the inverse of check_validate by onCheckedChanged; getConfig sets it first and then
	 * sets the checkbox to its inverse.
	 */
	private boolean check = false;
	/**
	 * Click counter for the validate toggle: an odd count shows the hint and checkbox, an even
	 * count hides them.
	 */
	private int index=1;
	private TextView huode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_scan_inputmoney);
		setHeaderBackground(getResources().getColor(R.color.white));
		setCenter("会员收款");
		setLeft(R.drawable.icon_arrow_left);
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getConfig();
	}

	private void initData() {
		mPid = getIntent().getStringExtra("pid");
	}

	private void initView() {
		input_money = (EditText) findViewById(R.id.input_money);
		validate_hint = (RelativeLayout) findViewById(R.id.validate_hint);
		needRegist = (RelativeLayout) findViewById(R.id.needRegist);
		input_money.setFilters(new InputFilter[]{lengthfilter});
		input_money.addTextChangedListener(mTextWatcher);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.validate).setOnClickListener(this);
		check_validate = (CheckBox) findViewById(R.id.check_validate);
		check_validate.setOnCheckedChangeListener(this);
		huode = (TextView) findViewById(R.id.huode);
		// Runs after the checked state has already flipped. Unchecking shows the first text and
		// checking shows the second, matching the texts getConfig picks from check.
		check_validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!check_validate.isChecked()){
					huode.setText("获得商圈资产权益");
				}else{
					huode.setText("获得商户额外专属权益");
				}
			}
		});
	}
	
	InputFilter lengthfilter = new InputFilter(){
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String dvalue = dest.toString();
            CharSequence slast=null ;
            // An empty source is a deletion and is always accepted.
            if(!"".equals(source.toString())){
                String[] vs = dvalue.split("\\.");
                if(vs.length>1){
                    int num = vs[1].length();
                    // Number of characters to drop from source so the part after the point stays
                    // at two digits; returning null accepts the input unchanged. With dest
                    // "12.34", num is 2 and diff is 1, so a typed "5" becomes an empty subsequence
                    // and is rejected; with "12.3", diff is 0 and the digit is kept. The check
                    // looks at dest as a whole, not at the cursor position.
                    int diff = num + 1-2;
                    if(diff>0){
                        slast = source.subSequence(start, end - diff);
                    }
                }
            }
            return slast;
        }
    };
    
    private TextWatcher mTextWatcher = new TextWatcher() {
    	@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			int index=input_money.getSelectionStart();
			//只输入了"."时不处理
			if(input_money.getText().toString().startsWith(".", 0)
					&& input_money.getText().toString().length() <= 1){
				return;
			}
				
			// Deleting the character before the cursor undoes the last keystroke. For example,
			// "12345678" has no point and length 8, so the 8 is removed; inserting a digit in
			// front of the point in "1234567." gives pointIndex 8, which is cut the same way.
			int pointIndex = input_money.getText().toString().indexOf(".");
			if(pointIndex > 7){
				s.delete(index - 1, index);
			}else if(s.length() > 7 && pointIndex == -1){
					s.delete(index - 1, index);
			}else if(input_money.getText().toString().startsWith(".", 0) && input_money.getText().toString().length() > 1){
				// setText re-enters this watcher. ".5" becomes "0.5", which matches no branch, so
				// the recursion stops, and the cursor then moves to the end.
				input_money.setText("0" + s);
				input_money.setSelection(input_money.getText().length());
			}
		}
	};
	private void getConfig(){
		if(task == null){
			task = new CustomerAsyncTask(this) {
				Response res;
				@Override
				public void doInBack() {
					try {
						PayInterface pi = new PayInterface();
						res = pi.getMainScanConfig(MainScanInputMoney.this, BaseApplication.baseUrl, BaseApplication.getLoginUserCustromID(), mPid);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 1;
						res.errorMsg = e.getMessage();
					}
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if(res.flag == 0){
						int code;
						try {
							code = new JSONObject(res.data.toString()).optJSONObject("Data").optInt("RegistType");
							// Code 0 hides both the registration notice and the validation
							// controls and sets check to false. Code 1 shows both and sets check
							// to true. Code 2 sets check to true but hides both. Any other code
							// keeps the previous check.
							switch (code) {
							case 0:	needRegist.setVisibility(View.INVISIBLE);
									check = false;
									setValidateVisible(check);
									break;
							case 1:	needRegist.setVisibility(View.VISIBLE);
									check = true;
									setValidateVisible(check);
									break;
							case 2:	check = true;
									needRegist.setVisibility(View.INVISIBLE);
									setValidateVisible(false);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						// Sets the checkbox to the inverse of check, which fires onCheckedChanged
						// and writes the same value back into check. A JSON error returns before
						// this point, leaving the checkbox and text unchanged.
						check_validate.setChecked(check?false:true);
						//对文字描述进行相应的修改
						if(check){
							huode.setText("获得商圈资产权益");
						}else{
							huode.setText("获得商户额外专属权益");
						}
					}
					else
						showMsg("获取会员信息失败!");
				}
			};
		}
		task.excute();
	}

	private void setValidateVisible(boolean visible){
		if(visible){
			check_validate.setVisibility(View.VISIBLE);
			validate_hint.setVisibility(View.VISIBLE);
		}else{
			check_validate.setVisibility(View.INVISIBLE);
			validate_hint.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			String amount = input_money.getText().toString();
			// The watcher allows a lone ".", so it is rejected here along with empty input.
			if (StringUtil.isEmpty(amount) || ".".equals(amount)) {
				showMsg("请输入金额");
				break;
			}
			if (Double.valueOf(amount) <= 0) {
				showMsg("输入金额必须大于0");
				break;
			}
			boolean isPermission = RequestPermissionProcess.getInstance(this).checkPermission(Manifest.permission.CAMERA);
			if(isPermission){
				//未勾选时先验证会员信息，否则直接扫码
				if(!check_validate.isChecked())
					ValidateMainScanActivity.launch(MainScanInputMoney.this, mPid, amount);
				else
					MipcaActivityCapture.launch(MainScanInputMoney.this,mPid, amount);
			}else{
				// Without camera permission, neither screen opens; instead, onCheckResult is
				// called with code 0 and the camera permission.
				onCheckResult(0, Manifest.permission.CAMERA);
			}
			break;
		case R.id.validate:
			if(index % 2 == 0 )
				setValidateVisible(false);
			else
				setValidateVisible(true);
			index +=1 ;
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		check = !isChecked;
	}

}
