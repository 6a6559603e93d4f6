/*
 * Routes a product code to the screen that handles it. Each call first ends any running flow
 * through ProcessController.exitProcess. It then reads, through SharedPreferenceUtils, the stored
 * process string for the logged-in customer and the code; only code "7", code "62" and the
 * "89"/"90" group parse that string into ProcessActions for their screens. Codes are compared as
 * exact strings, so a combined code such as "2,72" needs its own case. Codes without a branch, or
 * with an empty one, do nothing.
 */
package com.teltalio.customer.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.account.credit.CreditCardPayment;
import com.teltalio.customer.account.extraction.PutForWardManager;
import com.teltalio.customer.account.transfer.TransferPaymentMainActivity;
import com.teltalio.customer.customer.fragment.PayActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.customer.qrcodepayment.QRcodePaymentActivity;
import com.teltalio.customer.tools.QueryCardBalanceActivity;
import com.teltalio.customer.tools.charge.ChargeInputActivity;
import com.teltalio.customer.tools.collection.CollectionActivity;
import com.teltalio.customer.tools.fastrecharge.FastpaymentActivity;
import com.teltalio.customer.tools.flightticket.FlightTicketActivity;
import com.teltalio.customer.tools.gamecharge.GameChargeActivity;
import com.teltalio.customer.tools.lifepayment.LifePaymentActivity;
import com.teltalio.customer.tools.trainticket.TrainTicketActivity;
import com.teltalio.customer.weixinpayment.MainScanInputMoney;
import com.teltalio.model.ProcessAction;
import com.teltalio.util.SharedPreferenceUtils;
import com.teltalio.util.StringUtil;

import java.util.List;

/**
 * 产品处理控制类
 * 此类通过客户的产品配置,以及产品处理流程,按照给定的标识识别来
 * 跳转到相应的产品处理界面
 */
public class ProductProcessController {


    /**
     * pcode is dereferenced at once and must not be null. p is read for its PID in the "22"/"25",
     * "7", "62" and "89"/"90" branches, and content reaches only PayActivity.
     */
    public static void process(Context context, String pcode, Product p, List<Object> data, String content) {
        //清除过去的流程,开始新的流程
        ProcessController.exitProcess();
        // Fetched before branching, even for codes that never use it.
        String process = SharedPreferenceUtils.getCustomerProductsProcess(context, BaseApplication.getLoginUserCustromID(), pcode);
        //根据场景码跳转
        //查询卡余额
        if (pcode.equals("8")) {

            ResponseLogin mLoginUser = BaseApplication.getLoginUser();
            // An empty device model in the login record blocks the screen with a short toast, the
            // same gate the shortcut grid applies.
            if (TextUtils.isEmpty(mLoginUser.getDeviceModel())) {
                Toast.makeText(context, "该功能不支持该用户的设备", Toast.LENGTH_SHORT).show();
            } else {
                QueryCardBalanceActivity.open(context, p);
            }
        } else if (pcode.equals("6")) {
            // 不做处理
        } else if (pcode.equals("2") ||
                pcode.equals("72") ||
                pcode.equals("2,72")) {
            // The shortcut grid sends "2,72" as one code, which matches here as well as each part
            // on its own.
            PutForWardManager.start(context, p);
        } else if (pcode.equals("18")) {
            // 不做处理
        } else if (pcode.equals("17") ||
                pcode.equals("26")) {
            FastpaymentActivity.open(context, data, p);
            //游戏充值
        } else if (pcode.equals("3")) {

            GameChargeActivity.open(context, p, data);
            //手机充值
        } else if (pcode.equals("4")) {

            ChargeInputActivity.open(context, p);
        } else if (pcode.equals("5") ||
                pcode.equals("10") ||
                pcode.equals("80") ||
                pcode.equals("13") ||
                pcode.equals("5,13")) {
            // Any of these single codes, or the pair "5,13", leads to PayActivity with content
            // passed on, after the same device-model gate.
            ResponseLogin mLoginUser = BaseApplication.getLoginUser();
            if (TextUtils.isEmpty(mLoginUser.getDeviceModel())) {
                Toast.makeText(context, "该功能不支持该用户的设备", Toast.LENGTH_SHORT).show();
            } else {
                PayActivity.open(context, p, content);
            }
        } else if (pcode.equals("11")) {

            LifePaymentActivity.open(context, p);
        } else if (pcode.equals("1")) {
            // 不做处理
        } else if (pcode.equals("14")) {

            FlightTicketActivity.open(context, p);
        } else if (pcode.equals("15")) {

            TrainTicketActivity.open(context, p);
        } else if (pcode.equals("19")) {//卡号归集

            CollectionActivity.open(context, p, data);
        } else if (pcode.equals("22") ||
                pcode.equals("22,25") ||
                pcode.equals("25")) {//扫码

            // This screen gets only the product's PID rather than the whole Product.
            MainScanInputMoney.open(context, p.getPID(), data);
        } else if (pcode.equals("7")) {//信用卡还款
            // This branch alone checks for an empty stored process before parsing it; when it is
            // empty, a toast is shown and nothing opens.
            if (StringUtil.isEmpty(process)) {
                Toast.makeText(context, "没有可执行的流程", Toast.LENGTH_SHORT).show();
            } else {
                CreditCardPayment.open(context, p.getPID(), ProcessAction.onParse(process));
            }
        } else if (pcode.equals("62")) {//终端转账
            TransferPaymentMainActivity.open(context, p.getPID(), ProcessAction.onParse(process));
        } else if (pcode.equals("89,90") ||
                pcode.equals("89") ||
                pcode.equals("90")) {//二维码付款
            QRcodePaymentActivity.open(context, p.getPID(), ProcessAction.onParse(process));
        }
    }

}
