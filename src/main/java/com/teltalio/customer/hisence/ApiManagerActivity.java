package com.teltalio.customer.hisence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.weixinpayment.ManualInputNumberActivity;
import com.teltalio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Started by another app on the terminal to take a payment (extras pid, money, flowId). The
 * result comes back through NotifyResult and is returned to that app with extras success,
 * message and json.
 */
public class ApiManagerActivity extends WeijinBaseActivity {
    /**
     * Screens waiting for a result, by flowId.
     */
    private static Map<String, ApiManagerActivity> waiting = new HashMap<String, ApiManagerActivity>();
    private String flowId;

    /**
     * Called when a payment started with flowId ends; a flowId no screen waits for is ignored.
     */
    public static void NotifyResult(Context context, String flowId, boolean success, String message, String json) {
        ApiManagerActivity activity = waiting.remove(flowId);
        if (activity != null) {
            activity.returnResult(success, message, json);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String pid = intent.getStringExtra("pid");
        String money = intent.getStringExtra("money");
        flowId = intent.getStringExtra("flowId");
        if (StringUtil.isEmpty(flowId)) {
            flowId = UUID.randomUUID().toString();
        }
        if (!BaseApplication.isLogin()) {
            returnResult(false, "请先登录", "");
        } else if (StringUtil.isEmpty(pid) || StringUtil.isEmpty(money)) {
            returnResult(false, "参数错误", "");
        } else {
            waiting.put(flowId, this);
            ManualInputNumberActivity.launch(this, pid, money, flowId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input screen sets no result; reaching here before NotifyResult means the payment was
        // left without being made.
        if (requestCode == 0 && !isFinishing() && waiting.get(flowId) == this) {
            waiting.remove(flowId);
            returnResult(false, "交易取消", "");
        }
    }

    private void returnResult(boolean success, String message, String json) {
        Intent data = new Intent();
        data.putExtra("success", success);
        data.putExtra("message", message);
        data.putExtra("json", json);
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waiting.get(flowId) == this) {
            waiting.remove(flowId);
        }
    }
}
