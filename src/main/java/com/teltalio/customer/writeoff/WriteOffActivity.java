package com.teltalio.customer.writeoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.teltalio.customer.R;
import com.teltalio.customer.basemvp.BaseMvpActivity;
import com.teltalio.customer.basemvp.CurrencyPresenter;
import com.teltalio.customer.basemvp.CurrencyView;
import com.teltalio.customer.basemvp.MVPModel;
import com.teltalio.customer.basemvp.ManagerInterface;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.weixinpayment.MipcaActivityCapture;
import com.teltalio.util.StringUtil;

/**
 * 卡券核销: takes a coupon number typed or scanned and writes it off with the merchant's key.
 */
public class WriteOffActivity extends BaseMvpActivity<MVPModel, CurrencyView, CurrencyPresenter> implements View.OnClickListener,
        ManagerInterface {
    WriteOffManager manager;
    EditText etNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_off);
        setCenter("卡券核销");
        setLeft(R.drawable.bg_header_left);
        // Same order as WriteOffRecordActivity: listener and presenter first, then the key request.
        manager = WriteOffManager.getInstance(this);
        manager.registManagerInterface(this);
        manager.init(presenter);
        // In the writeoff cache, so the result screen's go_home closes this screen too.
        manager.addCache(this);
        initView();
        manager.getEncrptKey();
    }

    private void initView() {
        etNumber = (EditText) findViewById(R.id.et_write_off_no);
        findViewById(R.id.write_off_scan).setOnClickListener(this);
        findViewById(R.id.write_off_confirm).setOnClickListener(this);
        findViewById(R.id.write_off_hint).setOnClickListener(this);
        findViewById(R.id.write_off_understand).setOnClickListener(this);
    }

    @Override
    public MVPModel createModel() {
        return new WriteOffModelImp(this);
    }

    @Override
    public CurrencyView createView() {
        return WriteOffManager.getInstance(this);
    }

    @Override
    public CurrencyPresenter createPresenter() {
        return new CurrencyPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.write_off_scan:
                MipcaActivityCapture.launch(this, 1);
                break;
            case R.id.write_off_confirm:
                verification(etNumber.getText().toString().trim());
                break;
            case R.id.write_off_hint:
                // The hint screen opens this screen again from its next button.
                startActivity(new Intent(this, WriteOffHintActivity.class));
                finish();
                break;
            case R.id.write_off_understand:
                startActivity(new Intent(this, UnderstandWriteOffActivity.class));
                break;
        }
    }

    /**
     * The number is encrypted with the key asked for on start; without it the key is asked for
     * again and the number is not sent.
     */
    private void verification(String no) {
        if (StringUtil.isEmpty(no)) {
            showMsg("请输入券码");
            return;
        }
        if (manager.getWriteOffKey() == null || StringUtil.isEmpty(manager.getWriteOffKey().getMbsSystemRsapublicKey())) {
            showMsg("正在获取核销密钥，请稍后再试");
            manager.getEncrptKey();
            return;
        }
        // A reply without data must not show the previous write-off as this one's result.
        manager.writeOffResult = null;
        showProgress("正在核销...");
        manager.verification(no);
    }

    @Override
    public void noticeView(String TAG, Object o) {
        if (WriteOffModelImp.WRITE_OFF.equals(TAG)) {
            cancelProgress();
            etNumber.setText("");
            startActivity(new Intent(this, WriteOffResultActivity.class));
        } else if (WriteOffModelImp.GETKEY.equals(TAG)) {
            // Only a failed key request is noticed; o is its error text.
            showMsg("获取核销密钥失败" + (o == null ? "" : ":" + o));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String code = data.getStringExtra("ScanCode");
            if (!StringUtil.isEmpty(code)) {
                etNumber.setText(code);
                verification(code.trim());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.unRegistManagerInterface(this);
        ProcessController.removeCache(this);
    }
}
