/*
 * Drives a withdrawal screen. Requests go out through the presenter's model, keyed by
 * ExtractionModelImp tags. Results come back in setData or showViewToast, which update shared
 * state and pass each event to every registered notice view. Product info fills the WeChat and
 * Alipay account lists and picks the default channel, and checkInfo holds the selected linked
 * account used for binding, eligibility checks and withdrawal. Adding an account runs in order:
 * initAuth fetches login info, setData starts the SDK auth, the listener stores authcode and posts
 * THIRD_AUTH, and bindRalation later sends it with the SMS code. setPresenter must run before any
 * request method.
 */
package com.teltalio.customer.account.extraction;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.R;
import com.teltalio.customer.basemvp.BaseMVPManger;
import com.teltalio.customer.basemvp.CurrencyPresenter;
import com.teltalio.customer.basemvp.CurrencyView;
import com.teltalio.customer.basemvp.ManagerInterface;
import com.teltalio.customer.enty.AuthLoginInfo;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.tools.SearchResultErrorActivity;
import com.teltalio.customer.view.TabAuthUserDialog;
import com.teltalio.thirdplat.alipay.AlipayListener;
import com.teltalio.thirdplat.alipay.AlipayManager;
import com.teltalio.thirdplat.alipay.AlipayParam;
import com.teltalio.thirdplat.alipay.AuthResult;
import com.teltalio.thirdplat.weixin.WeiXinListener;
import com.teltalio.thirdplat.weixin.WeiXinManager;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PutForWardManager extends BaseMVPManger implements CurrencyView,
        TabAuthUserDialog.OnCheckAuthUserListener {
    /**
     * Shared manager; onFinish sets it back to null so the next getInstance builds a fresh one
     * with the caller's context.
     */
    private static PutForWardManager instance;
    public static final String THIRD_AUTH = "thirdAuthTAG";
    private CurrencyPresenter presenter;
    /**
     * Static so start can store it before the activity and this manager exist; initProductInfo
     * later hands it to the model.
     */
    private static Product product;
    private ShowAuthType showAuthType = ShowAuthType.Wechat;
    DepositProductInfo bankInfo;
    /**
     * wechatInfo and aliInfo remember the last pick per channel so switching tabs restores it,
     * while checkInfo is the pick in use.
     */
    AuthUserInfo checkInfo, wechatInfo, aliInfo;
    AuthLoginInfo authLoginInfo;
    AuthUserInfo authUserInfo;
    TabAuthUserDialog authUserDialog;
    /**
     * Written by the SDK listeners on success and read by bindRalation.
     */
    String authcode;
    List<AuthUserInfo> wechatInfos = new ArrayList<AuthUserInfo>();
    List<AuthUserInfo> aliInfos = new ArrayList<AuthUserInfo>();
    AlipayManager mAlipayManager;
    WeiXinManager mWeiXinManager;
    /**
     * True from startAuth until a bind result arrives; while set, initProductInfo does nothing, so
     * product data cannot rerun initViewInfo and overwrite the channel and checkInfo.
     */
    boolean isAddAuth = false;

    public PutForWardManager(Context context) {
        super(context);
    }

    /**
     * The context from the first call is kept until onFinish; contexts passed to later calls are
     * ignored.
     */
    public static PutForWardManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PutForWardManager.class) {
                if (instance == null) {
                    instance = new PutForWardManager(context);
                }
            }
        }
        return instance;
    }

    public static void start(Context context, Product p) {
        setProduct(p);
        Intent intent = new Intent(context, PutForwardActivity.class);
        context.startActivity(intent);
    }
    public void setPresenter(CurrencyPresenter presenter) {
        this.presenter = presenter;
    }

    public static void setProduct(Product p) {
        product = p;
    }

    public List<AuthUserInfo> getWechatList() {
        return wechatInfos;
    }

    public List<AuthUserInfo> getAliList() {
        return aliInfos;
    }

    /**
     * Passes the static product to the model before requesting, since the model reads it when
     * building the PRODUCTINFO request.
     */
    public void initProductInfo() {
        if (!isAddAuth) {
            ((ExtractionModelImp) presenter.getModel()).setProduct(product);
            presenter.getData(ExtractionModelImp.PRODUCTINFO);
        }
    }

    public void initAuth() {
        presenter.getData(ExtractionModelImp.AUTHINFO);
    }

    public void queryAuth() {
        presenter.getData(ExtractionModelImp.QUERY);
    }

    public void sendRalationSms() {
        presenter.getData(ExtractionModelImp.SENDSMS);
    }
    /**
     * Sends the current checkInfo with the QSTP request; setData forwards the result to the views
     * unchanged.
     */
    public void queryWechatBAuth(){
        ((ExtractionModelImp) presenter.getModel()).setCheckUserInfo(checkInfo);
        presenter.getData(ExtractionModelImp.QSTP);
    }

    /**
     * Needs authLoginInfo from a successful initAuth and authcode from a finished SDK auth; for
     * BankCard no case matches and appId stays empty.
     */
    public void bindRalation(String smsCode) {
        String appId = "";
        switch (showAuthType) {
            case Wechat:
                appId = getAuthInfo().getWechatAppID();
                break;
            case ALi:
                appId = getAuthInfo().getAliAppID();
                break;
        }
        ((ExtractionModelImp) presenter.getModel()).setBindParam(appId, authcode, smsCode);
        ((ExtractionModelImp) presenter.getModel()).setSourceTypeParam(showAuthType);
        presenter.getData(ExtractionModelImp.BIND);
    }

    public void addAuth() {
        initAuth();
    }

    /**
     * Runs from setData once AuthLoginInfo arrives; with BankCard selected it still sets isAddAuth
     * but starts no SDK.
     */
    public void startAuth() {
        isAddAuth = true;
        switch (getShowAuthType()) {
            case Wechat:
                startWechatAuth();
                break;
            case ALi:
                startAliAuth();
                break;
        }
    }

    public ShowAuthType getShowAuthType() {
        return showAuthType;
    }

    /**
     * Switching channel reselects checkInfo; choosing BankCard leaves the previous checkInfo in
     * place.
     */
    public void setShowAuthType(ShowAuthType showAuthType) {
        this.showAuthType = showAuthType;
        onChangedCheckInfo();
    }
    /**
     * A named checkInfo is needed unless bank info exists and BankCard is selected. Example:
     * bankInfo present, BankCard gives false; bankInfo null, checkInfo with empty name gives true.
     */
    public boolean needAddThirdAuth(){
        boolean result = false;
        if (bankInfo==null){
            if (checkInfo==null || StringUtil.isEmpty(checkInfo.getName())){
                result=true;
            }
        }else{
            if (showAuthType!=ShowAuthType.BankCard){
                if (checkInfo==null || StringUtil.isEmpty(checkInfo.getName())){
                    result=true;
                }
            }
        }
        return result;
    }

    /**
     * For BankCard the dialog gets a new empty list.
     */
    public void showTabDialog() {
        List<AuthUserInfo> tabList = new ArrayList<AuthUserInfo>();
        if (getShowAuthType() == ShowAuthType.Wechat) {
            tabList = wechatInfos;
        }
        if (getShowAuthType() == ShowAuthType.ALi) {
            tabList = aliInfos;
        }
        authUserDialog = new TabAuthUserDialog(context, R.style.dialog, tabList, this);
        authUserDialog.setCheckInfo(checkInfo);
        if (!authUserDialog.isShowing()) {
            authUserDialog.show();
        }
    }

    /**
     * The Alipay manager is created and its callback registered only once; any exception is
     * dropped, so a failed start sends no notice to the views.
     */
    public void startAliAuth() {
        if (authLoginInfo != null) {
            try {
                AlipayParam param = new AlipayParam();
                param.payString = authLoginInfo.getAuthInfo();
                if (mAlipayManager == null) {
                    mAlipayManager = AlipayManager.getInstance(authLoginInfo.getAliAppID());
                    mAlipayManager.registCallBack(alipayListener);
                }
                mAlipayManager.auth(context, param);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Unlike Alipay, the WeChat manager is fetched and its callback registered again on every
     * call.
     */
    public void startWechatAuth() {
        if (authLoginInfo != null) {
            try {
                mWeiXinManager = WeiXinManager.getInstance(authLoginInfo.getWechatAppID());
                mWeiXinManager.registCallBack(weiXinListener);
                mWeiXinManager.auth(context);
            } catch (Exception e) {

            }
        }
    }

    public void unRelationUser(AuthUserInfo unRelation) {
        ((ExtractionModelImp) presenter.getModel()).setCheckUserInfo(unRelation);
        ((ExtractionModelImp) presenter.getModel()).setSourceTypeParam(showAuthType);
        presenter.getData(ExtractionModelImp.UNBIND);
    }

    /**
     * Blocks only a selected WeChat account whose state is not 1; a null checkInfo or another
     * channel returns true. Example: WeChat, state 0 gives false.
     */
    public boolean wxCanExtraction() {
        boolean canextiction = true;
        if (showAuthType == ShowAuthType.Wechat) {
            if (checkInfo != null) {
                if (checkInfo.getState() != 1) {
                    canextiction = false;
                }
            }
        }
        return canextiction;
    }

    /**
     * Bank card needs a non-empty card number; other channels need a selected account with state
     * 1, so a null checkInfo gives false.
     */
    public boolean canExtraction() {
        boolean canextiction = false;
        if (showAuthType == ShowAuthType.BankCard) {
            if (bankInfo != null && !StringUtil.isEmpty(bankInfo.getBankCardNumber())) {
                canextiction = true;
            }
        } else {
            if (checkInfo != null) {
                if (checkInfo.getState() == 1) {
                    canextiction = true;
                }
            }
        }
        return canextiction;
    }


    /**
     * Sends the selected account along with the password, amount and channel, so checkInfo must
     * match showAuthType.
     */
    public void extractionMoney(String pwd, String money) {
        ((ExtractionModelImp) presenter.getModel()).setCheckUserInfo(checkInfo);
        ((ExtractionModelImp) presenter.getModel()).setExtractionDepositParam(pwd, money, showAuthType);
        presenter.getData(ExtractionModelImp.EXTRACTION_DEPOSIT);
    }

    @Override
    public void toNoticeView(String TAG, Object o) {
        for (ManagerInterface listener : noticeViews) {
            listener.noticeView(TAG, o);
        }
    }

    /**
     * Type checks run before the tag checks, so a product or login payload is handled whatever its
     * tag.
     */
    @Override
    public void setData(String TAG, Object o) {
        if (o != null && o instanceof DepositProductInfo) {
            bankInfo = (DepositProductInfo) o;
            initExtractionAuthInfo();
            toNoticeView(TAG, bankInfo);
        }
        // Login info starts the SDK auth straight away, before the views are told.
        if (o != null && o instanceof AuthLoginInfo) {
            authLoginInfo = (AuthLoginInfo) o;
            startAuth();
            toNoticeView(TAG, o);
        }
        // Casts the payload without checking its type, so a QUERY result must be an AuthUserInfo
        // or null, and null fails in initAuthInfo.
        if (TAG.equals(ExtractionModelImp.QUERY)) {
            authUserInfo = (AuthUserInfo) o;
            initAuthInfo();
            toNoticeView(TAG, authUserInfo);
        }
        if (TAG.equals(ExtractionModelImp.SENDSMS)) {
            showToast("验证码已发送");
        }
        if (TAG.equals(ExtractionModelImp.UNBIND)) {
            showToast("已取消关联");
            toNoticeView(TAG, o);
        }
        // The newly bound account becomes the selection, and clearing isAddAuth lets product info
        // load again.
        if (TAG.equals(ExtractionModelImp.BIND)) {
            checkInfo = (AuthUserInfo) o;
            isAddAuth = false;
            toNoticeView(TAG, o);
        }
        if (TAG.equals(ExtractionModelImp.EXTRACTION_DEPOSIT)) {
            toNoticeView(TAG, o);
        }
        if (TAG.equals(ExtractionModelImp.QSTP)) {
            toNoticeView(TAG, o);
        }
    }

    /**
     * Replaces both lists but keeps checkInfo, wechatInfo and aliInfo as they were.
     */
    private void initAuthInfo() {
        wechatInfos = authUserInfo.getWechatAuthInfos();
        aliInfos = authUserInfo.getAliAuthInfos();
    }

    /**
     * Without auth channels the lists and channel keep their old values.
     */
    private void initExtractionAuthInfo() {
        if (bankInfo.getAuthChannels() != null) {
            wechatInfos = bankInfo.getAuthChannels().getWechatInfos();
            aliInfos = bankInfo.getAuthChannels().getAliInfos();
            initViewInfo();
        }
    }

    /**
     * Priority is WeChat, then Alipay, then bank card. Example: 0 WeChat and 2 Alipay entries
     * select the first Alipay entry with ALi.
     */
    private void initViewInfo() {
        if (wechatInfos.size() > 0) {
            checkInfo = wechatInfos.get(0);
            showAuthType = ShowAuthType.Wechat;
        } else if (wechatInfos.size() <= 0 && aliInfos.size() > 0) {
            checkInfo = aliInfos.get(0);
            showAuthType = ShowAuthType.ALi;
        } else if (wechatInfos.size() <= 0 && aliInfos.size() <= 0) {
            showAuthType = ShowAuthType.BankCard;
        }
    }

    /**
     * The first entry of a channel is cached the first time that tab is chosen, and the cache is
     * used after that; an empty list leaves checkInfo null.
     */
    private void onChangedCheckInfo() {
        switch (showAuthType) {
            case Wechat:
                if (wechatInfos.size() > 0 && wechatInfo == null) {
                    wechatInfo = wechatInfos.get(0);
                }
                checkInfo = wechatInfo;
                break;
            case ALi:
                if (aliInfos.size() > 0 && aliInfo == null) {
                    aliInfo = aliInfos.get(0);
                }
                checkInfo = aliInfo;
                break;
        }
    }

    public AuthLoginInfo getAuthInfo() {
        return authLoginInfo;
    }

    /**
     * Failure path for each request tag; SENDSMS and UNBIND only show a toast, while most others
     * also post a null payload so the views can reset.
     */
    @Override
    public void showViewToast(String TAG, String info) {
        if (TAG.equals(ExtractionModelImp.PRODUCTINFO)) {
            showToast("未获取到提现信息");
            toNoticeView(TAG, null);
        }
        if (TAG.equals(ExtractionModelImp.QUERY)) {
            showToast("未获取到关联账户信息");
            toNoticeView(TAG, null);
        }
        if (TAG.equals(ExtractionModelImp.SENDSMS)) {
            showToast("验证码发送失败");
        }
        if (TAG.equals(ExtractionModelImp.AUTHINFO)) {
            showToast("获取授权信息失败");
            toNoticeView(TAG, null);
        }
        // Clears the add flag so a later initProductInfo reloads.
        if (TAG.equals(ExtractionModelImp.BIND)) {
            isAddAuth = false;
            showToast(info);
        }
        if (TAG.equals(ExtractionModelImp.UNBIND)) {
            showToast(info);
        }
        // A failed withdrawal opens a separate error screen with the message instead of a toast.
        if (TAG.equals(ExtractionModelImp.EXTRACTION_DEPOSIT))
            SearchResultErrorActivity.open(context, info);
        if (TAG.equals(ExtractionModelImp.QSTP)){
            toNoticeView(TAG, null);
        }
    }

    @Override
    public void showProgress(String TAG) {

    }

    /**
     * Error and cancel both post an empty tag with null.
     */
    private WeiXinListener weiXinListener = new WeiXinListener() {
        @Override
        public void onError(int errorCode, String msg) {
            toNoticeView("", null);
        }

        @Override
        public void onCompelete(Object data) {
            // The result is taken as the auth code by its string form; a null result would throw
            // here.
            authcode = data.toString();
            toBindnext(PutForWardManager.THIRD_AUTH);
        }

        @Override
        public void onCancel() {
            toNoticeView("", null);
        }
    };

    /**
     * The empty-string payload with the THIRD_AUTH tag tells the views to move on to the SMS
     * binding step.
     */
    private void toBindnext(String tag) {
        toNoticeView(tag, "");
    }

    private AlipayListener alipayListener = new AlipayListener() {
        @Override
        public void onError(int errorCode, String msg) {
            toNoticeView("", null);
        }

        @Override
        public void onCompelete(Object data) {
            // A null result is ignored, and onCancel below posts nothing, unlike the WeChat
            // listener.
            if (data != null) {
                AuthResult authResult = (AuthResult) data;
                authcode = authResult.getAuthCode();
                toBindnext(PutForWardManager.THIRD_AUTH);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Closes the dialog, removes both SDK callbacks and clears the views before dropping the
     * singleton.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        if (authUserDialog != null)
            authUserDialog.dismiss();
        if (mWeiXinManager != null)
            mWeiXinManager.unRegistCallBack(weiXinListener);
        if (mAlipayManager != null)
            mAlipayManager.unRegistCallBack(alipayListener);
        if (noticeViews != null)
            noticeViews.clear();
        instance = null;
    }

    /**
     * Stores the pick for the current channel so onChangedCheckInfo restores it later, then tells
     * the views under the DIALOG tag.
     */
    @Override
    public boolean onCheckInfo(AuthUserInfo info) {
        if (showAuthType == ShowAuthType.ALi)
            aliInfo = info;
        if (showAuthType == ShowAuthType.Wechat)
            wechatInfo = info;
        checkInfo = info;
        toNoticeView("DIALOG", null);
        return false;
    }
}
