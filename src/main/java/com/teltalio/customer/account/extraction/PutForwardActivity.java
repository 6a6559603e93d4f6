/*
 * Runs the withdrawal screen: it loads product data through the shared PutForWardManager, lets the
 * user pick a Wechat, ALi or BankCard destination, previews the fee while an amount is typed, and
 * submits after a pay-password dialog. onResume gives the manager the presenter and requests
 * product info, whose answer reaches noticeView and fills the views. The radio group,
 * toNoticeInitView and toSetCheckInfo all read the destination type and account data held by the
 * manager. The amount captured in toExtraction waits until the password keyboard completes, then
 * goes to the manager, and the deposit result closes this screen.
 */
package com.teltalio.customer.account.extraction;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.R;
import com.teltalio.customer.account.ExtractionSuccessActivity;
import com.teltalio.customer.account.ResponseDeposit;
import com.teltalio.customer.basemvp.BaseMvpActivity;
import com.teltalio.customer.basemvp.CurrencyPresenter;
import com.teltalio.customer.basemvp.CurrencyView;
import com.teltalio.customer.basemvp.MVPModel;
import com.teltalio.customer.basemvp.ManagerInterface;
import com.teltalio.customer.utils.imag.MyImageView;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.text.DecimalFormat;

/**
 * Acts as the MVP host and as the listener for clicks, the radio group, the password keyboard and
 * avatar cropping, so every user action and callback lands in a method of this class.
 */
public class PutForwardActivity extends BaseMvpActivity<MVPModel,CurrencyView, CurrencyPresenter> implements ManagerInterface, View.OnClickListener, RadioGroup.OnCheckedChangeListener, BaseViewListener, ImageUtils.NeedCutBitmapListener {
    TextView explain;
    TextView allBalance;
    TextView bindCardNum;
    TextView timeToAccount;
    EditText inputMoney;
    DecimalFormat decimal;
    /**
     * Null until the first product info reaches noticeView; extractionHint does nothing while it
     * is null.
     */
    DepositProductInfo depositProductInfo;
    /**
     * Singleton shared with RelationPhoneActivity, so the destination type, account lists and bank
     * data held here are also seen there.
     */
    PutForWardManager manager;
    TextView auth_tab;
    TextView auth_name;
    RelativeLayout add_auth_rl;
    MyImageView myImageView;
    TextView addHint;
    TextView bank_card_number;

    AlertDialog pwdDialog;
    InputPayPasswd keyBoard;
    /**
     * Amount read in toExtraction and kept until the password dialog completes, when it is sent to
     * the manager.
     */
    String extractionMoney;
    TextView extraction_now;
    RadioGroup selectType;
    RadioButton rbWx, rbAli, rbBank;
    LinearLayout noneAuth,thirdAuth,bankAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_put_forward);
        // Registering before the first request lets the manager's answers reach noticeView.
        manager = PutForWardManager.getInstance(this);
        manager.registManagerInterface(this);
        initView();
        // The progress indicator stays until noticeView runs, which cancels it as its first step.
        showProgress("正在获取提现信息");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, before initProductInfo, so the manager has the presenter when it
        // fetches; coming back from a linking screen fetches product info again.
        manager.setPresenter(presenter);
        //获取产品信息
        manager.initProductInfo();
    }

    private void initView() {
        setCenter("提现");
        setLeft(R.drawable.bg_header_left);
        // Always prints two decimals and at least one integer digit, e.g. 2.6 becomes 2.60 and .5
        // becomes 0.50.
        decimal = new DecimalFormat("######0.00");
        selectType = (RadioGroup) findViewById(R.id.extraction_type);
        rbWx = (RadioButton) selectType.findViewById(R.id.auth_wechat);
        rbAli = (RadioButton) selectType.findViewById(R.id.auth_ali);
        rbBank = (RadioButton) selectType.findViewById(R.id.auth_bank);

        noneAuth = (LinearLayout) findViewById(R.id.none_auth);
        thirdAuth = (LinearLayout) findViewById(R.id.third_auth);
        bankAuth = (LinearLayout) findViewById(R.id.bank_auth);
        add_auth_rl = (RelativeLayout) findViewById(R.id.add_auth);
        allBalance = (TextView) findViewById(R.id.all_balance);
        myImageView = (MyImageView) findViewById(R.id.auth_title);
        addHint = (TextView) findViewById(R.id.add_auth_hint);
        timeToAccount = (TextView) findViewById(R.id.time_toaccount);
        bank_card_number = (TextView) findViewById(R.id.bank_card_number);
        explain = (TextView) findViewById(R.id.explain);
        // Same view id as bank_card_number, so both fields point at one TextView; whichever of
        // toSetCheckInfo or toSetProductInfo writes last wins.
        bindCardNum = (TextView) findViewById(R.id.bank_card_number);
        auth_name = (TextView) findViewById(R.id.auth_name);
        auth_tab = (TextView) findViewById(R.id.auth_tab);
        extraction_now = (TextView) findViewById(R.id.extraction_now);
        inputMoney = (EditText) findViewById(R.id.tixian_size_edit);
        inputMoney.setFilters(new InputFilter[]{StringUtil.lengthfilter});
        // Each edit re-runs extractionHint so the fee preview follows the amount.
        inputMoney.addTextChangedListener(textWatcher);
        findViewById(R.id.all_extraction).setOnClickListener(this);
        findViewById(R.id.auth_tag_none).setOnClickListener(this);
        findViewById(R.id.auth_tag).setOnClickListener(this);
        auth_tab.setOnClickListener(this);
        extraction_now.setOnClickListener(this);
        selectType.setOnCheckedChangeListener(this);
    }

    @Override
    protected void doLeft() {
        super.doLeft();
        finish();
    }

    @Override
    public MVPModel createModel() {
        return new ExtractionModelImp(this);
    }

    @Override
    public CurrencyView createView() {
        // The manager singleton doubles as the MVP view, so presenter results go to the manager
        // rather than to this activity, which hears about them through noticeView.
        return PutForWardManager.getInstance(this);
    }

    @Override
    public CurrencyPresenter createPresenter() {
        return new CurrencyPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss the dialog and release the keyboard here so the password dialog does not outlive
        // the activity, then tell the manager this screen is done.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        if (keyBoard != null) {
            keyBoard.onDestory();
        }
        if (manager != null) {
            manager.onFinish();
        }
    }

    /**
     * Handles every manager notification; several tags are checked for one call, and the
     * product-info branch keys off the object's type rather than the tag.
     */
    @Override
    public void noticeView(String TAG, Object o) {
        cancelProgress();
        if (o != null && o instanceof DepositProductInfo) {
            //获取到productInfo的时候，进行第一次数据初始化
            depositProductInfo = (DepositProductInfo) o;
            // Checking a button fires onCheckedChanged only when the checked id actually changes,
            // which is why toNoticeInitView is still called explicitly afterwards.
            switch (manager.getShowAuthType()) {
                case Wechat:
                    selectType.check(R.id.auth_wechat);
                    break;
                case ALi:
                    selectType.check(R.id.auth_ali);
                    break;
                case BankCard:
                    selectType.check(R.id.auth_bank);
                    break;
                default:
                    break;
            }
            toNoticeInitView();
            // Runs after toNoticeInitView, so the card number from the product info overwrites the
            // one toSetCheckInfo just wrote.
            toSetProductInfo(depositProductInfo);
        }
        // DIALOG refreshes avatar, name and card number from the manager's current data.
        if (TAG.equals("DIALOG")) {
            toSetCheckInfo(manager.checkInfo);
        }
        // Linking a third-party account needs phone verification first, so RelationPhoneActivity
        // is opened.
        if (TAG.equals(PutForWardManager.THIRD_AUTH)) {
            showProgress("");
            cancelProgress();
            Intent intent = new Intent(this, RelationPhoneActivity.class);
            startActivity(intent);
        }
        // Finishes this screen and opens the success screen with the deposit response carried by
        // o.
        if (TAG.equals(ExtractionModelImp.EXTRACTION_DEPOSIT)) {
            finish();
            ExtractionSuccessActivity.open(this, (ResponseDeposit) o);
        }
    }


    /**
     * Rebuilds the fee preview from the typed amount. The fee follows getRT: 1 is amount × getR, 2
     * is the flat getF, 12 is amount × getR + getF, and any other value keeps getServiceCharge.
     * E.g. rt 12, r 0.006, F 2 and 100 typed gives 0.6 + 2 = 2.60. The computed fee is shown when
     * the free quota is zero or below or the amount exceeds it; otherwise the fee reads 0, e.g.
     * quota 500 and 300 typed.
     */
    private void extractionHint(Editable s) {
        if (depositProductInfo == null) {
            return;
        }
        // An emptied field falls back to the plain quota line.
        if (s.length() <= 0) {
            showFeeFreeQuota(depositProductInfo.getMaxFree());
            return;
        }
        double rt = depositProductInfo.getRT();//手续费方式
        double r = depositProductInfo.getR();
        double F = depositProductInfo.getF();
        double serviceCharge = depositProductInfo.getServiceCharge();
        double inputvalue = 0;
        // inputvalue is read from the field and inputM from s; both hold the same text, since s is
        // this field's Editable.
        if (!TextUtils.isEmpty(inputMoney.getText().toString())) {
            inputvalue = Double.parseDouble(inputMoney.getText().toString());
        }
        if (rt == 1) {
            serviceCharge = inputvalue * r;
        }
        if (rt == 2) {
            serviceCharge = F;
        }
        if (rt == 12) {
            serviceCharge = inputvalue * r + F;
        }
        String hintHtml = "";
        double MaxFree = depositProductInfo.getMaxFree();
        double inputM = 0;
        if (!StringUtil.isEmpty(s.toString())) {
            inputM = Double.valueOf(s.toString());
        }
        if (MaxFree <= 0) {
            hintHtml = "<font color='#C1C1C8'><b>当前免于手续费提现额度为:</b></font> <font color='#1F99E5'><b>" + decimal.format(MaxFree) + "元</b></font>\n  "
                    + "<font color='#C1C1C8'><b>本次提现金额为</b></font> <font color='#1F99E5'><b>" + decimal.format(inputM) + "元</b></font> "
                    + "<font color='#C1C1C8'><b>,提现手续费:</b></font> <font color='#1F99E5'><b>" + decimal.format(serviceCharge) + "元</b></font>";
        } else if (inputvalue>MaxFree && MaxFree > 0) {
            hintHtml = "<font color='#C1C1C8'><b>当前免于手续费提现额度为</b></font> <font color='#1F99E5'><b>" + decimal.format(MaxFree) + "元</b></font>\n  "
                    + "<font color='#C1C1C8'><b>本次提现金额为</b></font> <font color='#1F99E5'><b>" + decimal.format(inputM) + "元</b></font> "
                    + "<font color='#C1C1C8'><b>,提现手续费:</b></font> <font color='#1F99E5'><b>" + decimal.format(serviceCharge) + "元</b></font>";
        } else if (inputvalue<=MaxFree && MaxFree > 0) {
            hintHtml = "<font color='#C1C1C8'><b>当前免于手续费提现额度为</b></font> <font color='#1F99E5'><b>" + decimal.format(MaxFree) + "元</b></font>\n  "
                            + "<font color='#C1C1C8'><b>本次提现金额为</b></font> <font color='#1F99E5'><b>" + decimal.format(inputM) + "元</b></font> "
                            + "<font color='#C1C1C8'><b>,提现手续费:</b></font> <font color='#1F99E5'><b>0元</b></font>";
        }
        // Html.fromHtml turns the font and bold tags into coloured, bold spans.
        explain.setText(Html.fromHtml(hintHtml));
    }

    /**
     * Shows the selected account's avatar and name only when no third-party link is still needed,
     * and always rewrites the card number line, falling back to a contact-support prompt when the
     * manager has no bank number.
     */
    private void toSetCheckInfo(AuthUserInfo checkInfo) {
        if (!manager.needAddThirdAuth()) {
            if (checkInfo != null) {
                // The image is loaded at 480x800 with the logo as placeholder and error image;
                // cutBitmap then rounds it.
                ImageUtils.getInstace(this).displaycut(myImageView, checkInfo.getHeadImage(), 480, 800, R.drawable.customer_logo, R.drawable.customer_logo, this);
                auth_name.setText(checkInfo.getName());
            }
        }
        if (manager.bankInfo != null && !StringUtil.isEmpty(manager.bankInfo.getBankCardNumber())) {
            bank_card_number.setText(manager.bankInfo.getBankCardNumber());
        }else{
            bank_card_number.setText("还没有绑定提现卡,请联系客服!");
        }
    }

    /**
     * Shows one of the three panels: the add-account panel when a link is still needed, else the
     * bank panel for BankCard or the third-party panel for the other types. It then sets the add
     * hint, and shows the switch tab only when the selected type has more than one linked account,
     * e.g. two ALi accounts.
     */
    private void toNoticeInitView() {
        if(manager.needAddThirdAuth()){
            noneAuth.setVisibility(View.VISIBLE);
            thirdAuth.setVisibility(View.GONE);
            bankAuth.setVisibility(View.GONE);
        }else{
            if(manager.getShowAuthType()==ShowAuthType.BankCard){
                noneAuth.setVisibility(View.GONE);
                thirdAuth.setVisibility(View.GONE);
                bankAuth.setVisibility(View.VISIBLE);
            }else{
                noneAuth.setVisibility(View.GONE);
                thirdAuth.setVisibility(View.VISIBLE);
                bankAuth.setVisibility(View.GONE);
            }
        }
        switch (manager.getShowAuthType()) {
            case ALi:
                addHint.setText("还没有关联支付宝账号哦");
                add_auth_rl.setVisibility(View.VISIBLE);
                if (manager.getAliList().size() > 1) {
                    auth_tab.setVisibility(View.VISIBLE);
                } else {
                    auth_tab.setVisibility(View.GONE);
                }
                break;
            case Wechat:
                addHint.setText("还没有关联微信账号哦");
                add_auth_rl.setVisibility(View.VISIBLE);
                if (manager.getWechatList().size() > 1) {
                    auth_tab.setVisibility(View.VISIBLE);
                } else {
                    auth_tab.setVisibility(View.GONE);
                }
                break;
            case BankCard:
                // For BankCard the add row is hidden; the hint text only changes when the manager
                // has no bank info.
                if (manager.bankInfo == null) {
                    addHint.setText("还没有绑定提现卡,请联系客服!");
                }
                add_auth_rl.setVisibility(View.GONE);
                break;
        }
        // Ends by refreshing avatar, name and card number for the newly selected type.
        toSetCheckInfo(manager.checkInfo);
    }


    /**
     * Fills card number, balance and settlement time from the product info; the balance is
     * formatted to two decimals with the unit appended.
     */
    private void toSetProductInfo(DepositProductInfo depositProductInfo) {
        bindCardNum.setText(depositProductInfo.getBankCardNumber());
        allBalance.setText(StringUtil.formatMoneyNoFlag(depositProductInfo.getDepositAbleMoney(), 2) + "元");
        timeToAccount.setText(depositProductInfo.getSettleTime() + "前");
        // Resets the explain line to the plain quota until an amount is typed.
        showFeeFreeQuota(depositProductInfo.getMaxFree());
    }


    /**
     * Writes the fee-free quota into explain; any exception while formatting is only printed,
     * leaving the old text.
     */
    public void showFeeFreeQuota(double maxFree) {
        try {
            String hintHtml = "";
            if (maxFree <= 0) {
                hintHtml = "<font color='#C1C1C8'><b>当前免于手续费提现额度为</b></font> <font color='#1F99E5'><b>" + decimal.format(maxFree) + "元</b></font>";
            } else {
                hintHtml = "<font color='#C1C1C8'><b>当前免于手续费提现额度为</b></font> <font color='#1F99E5'><b>" + decimal.format(maxFree) + "元</b></font>";
            }
            explain.setText(Html.fromHtml(hintHtml));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_extraction:
                // Fills the field with the whole withdrawable amount only when it is present and
                // positive, then puts the cursor at the end; setting the text also triggers the
                // fee preview.
                if (depositProductInfo.getDepositAbleMoney() != null && Double.valueOf(depositProductInfo.getDepositAbleMoney()) > 0) {
                    inputMoney.setText(StringUtil.formatMoneyNoFlag(depositProductInfo.getDepositAbleMoney(), 2));
                    inputMoney.setSelection(inputMoney.getText().length());
                }
                break;
            case R.id.extraction_now:
                toExtraction();
                break;
            case R.id.auth_tag_none:
            case R.id.auth_tag:
                // Progress stays until the manager answers through noticeView.
                showProgress("正在获取授权信息");
                manager.addAuth();
                break;
            case R.id.auth_tab:
                manager.showTabDialog();
                break;
        }
    }

    /**
     * Checks run in order: a usable account, a non-empty amount, withdrawable money on the bank
     * info, and an amount not above it; only then is the password asked. Amounts are compared as
     * floats, e.g. 150.00 against 100 gives the not-enough message.
     */
    private void toExtraction() {
        if (!manager.canExtraction()) {
            // A Wechat account that cannot withdraw sends the user to the bind hint screen instead
            // of showing a message.
            if (manager.getShowAuthType() == ShowAuthType.Wechat && !manager.wxCanExtraction()) {
                Intent intent = new Intent(this, BindWechatHintActivity.class);
                startActivity(intent);
            } else {
                showMsg("还没添加提现账户");
            }
        } else {
            extractionMoney = inputMoney.getText().toString();
            if (StringUtil.isEmpty(extractionMoney) || extractionMoney.length() <= 0) {
                showMsg("请输入提现金额");
            } else {
                float inputAmount = Float.valueOf(extractionMoney);
                if (StringUtil.isEmpty(manager.bankInfo.getDepositAbleMoney()) || manager.bankInfo.getDepositAbleMoney().length() <= 0) {
                    showMsg("提现金额不足");
                } else {
                    float bankMoney = Float.valueOf(manager.bankInfo.getDepositAbleMoney());
                    if (inputAmount > bankMoney) {
                        showMsg("提现金额不足");
                    } else {
                        showInputPwdDialog();
                    }
                }
            }
        }
    }

    /**
     * show() runs before the content is added so the dialog's window exists; the keyboard view is
     * sized to screen width minus 50 and half the screen height plus 120.
     */
    private void showInputPwdDialog() {
        pwdDialog = new AlertDialog.Builder(this).create();
        pwdDialog.show();
        Window window = pwdDialog.getWindow();
        // Passing this as listener routes keyboard results to onError, onCompelete and onCancel.
        keyBoard = getNewApi().getInputPayPasswd(this, BaseApplication.getLoginUser().getCustomerID(), this);
        window.addContentView(keyBoard.getContentView(), new RelativeLayout.LayoutParams(Config._ScreenWidth - 50, Config._ScreenHeight / 2 + 120));

        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.log("TEST", (checkedId == R.id.auth_wechat) + "," + (checkedId == R.id.auth_ali) + "," + (checkedId == R.id.auth_bank));
        if (checkedId == R.id.auth_wechat) {
            manager.setShowAuthType(ShowAuthType.Wechat);
            toNoticeInitView();
        } else if (checkedId == R.id.auth_ali) {
            manager.setShowAuthType(ShowAuthType.ALi);
            toNoticeInitView();
        } else if (checkedId == R.id.auth_bank) {
            manager.setShowAuthType(ShowAuthType.BankCard);
            toNoticeInitView();
        }
    }

    @Override
    public void onError(Object o) {
        showToast(o.toString());
    }

    @Override
    public void onCompelete(Object o) {
        pwdDialog.dismiss();
        manager.extractionMoney(o.toString(), extractionMoney);
    }

    @Override
    public void onCancel(Object o) {
        pwdDialog.dismiss();
    }

    /**
     * Only afterTextChanged acts, once per edit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            extractionHint(s);
        }
    };

    @Override
    public void cutBitmap(View view, Bitmap orgin, String path) {
        Bitmap cutImage = BMapUtil.toRoundBitmap(orgin);
        ((ImageView) view).setImageBitmap(cutImage);
    }

    @Override
    public void cutBitmapError(View view, int type) {

    }
}
