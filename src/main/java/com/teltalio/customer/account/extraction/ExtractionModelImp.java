/*
 * Runs the network requests of the withdrawal flow: deposit product info, third-party account
 * relation query, authorization config, SMS code, bind, unbind, deposit and single third-party
 * status query. A caller first fills the request fields through the setters, then calls getData
 * with one of the tag constants. getData starts the matching background task and returns the base
 * model's value; the result arrives later through listener.onCompelete or listener.onError with
 * the same tag. Each task is created once, kept in its own field and re-run on later calls, and it
 * reads the shared fields only when its background step runs.
 */
package com.teltalio.customer.account.extraction;

import android.content.Context;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.account.ResponseDeposit;
import com.teltalio.customer.basemvp.BaseModel;
import com.teltalio.customer.enty.AuthLoginInfo;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;

import org.json.JSONObject;

public class ExtractionModelImp extends BaseModel {

    /**
     * Tag values accepted by getData. Each one selects one request and is handed back unchanged to
     * the listener, so the caller can tell which request finished.
     */
    public static final String PRODUCTINFO = "getdepositproductinfo";

    public static final String QUERY = "Queryrelation";

    public static final String AUTHINFO = "AuthInfo";

    public static final String SENDSMS = "SendSMS";

    public static final String BIND = "BindRelation";

    public static final String UNBIND = "UnBindRelation";

    public static final String QSTP = "QuerySingleThirdParty";

    public static final String EXTRACTION_DEPOSIT = "deposit";

    public ExtractionModelImp(Context context) {
        super(context);
    }

    private Product product;

    /**
     * One cached task per request kind, created on the first request of that kind and re-executed
     * afterwards. getAuthInfo keeps its task in wechatTask.
     */
    private CustomerAsyncTask balanceTask;

    private CustomerAsyncTask wechatTask;

    private CustomerAsyncTask queryTask;

    private CustomerAsyncTask bindTask;

    private CustomerAsyncTask unBindTask;

    private CustomerAsyncTask sendCodeTask;

    private CustomerAsyncTask depositTask;

    private CustomerAsyncTask qstpTask;

    /**
     * authCode, phonecode and appid are set through setBindParam and read only by bindRelation.
     */
    String authCode;

    String phonecode;

    /**
     * Written only by setSourceTypeParam, for Wechat and ALi, and sent by bindRelation and
     * unBindRelation. A BankCard selection leaves the previous value in place, which is null if it
     * was never set.
     */
    String source;

    String appid;

    /**
     * password and extractionMoney are set through setExtractionDepositParam and read only by
     * extractionDeposit.
     */
    String password;

    String extractionMoney;

    /**
     * Account relation chosen by the caller through setCheckUserInfo. Its third-party user ID is
     * sent by the unbind, deposit and single third-party query requests.
     */
    AuthUserInfo authUserInfo;

    String withdrawalType;  //提现方式

    /**
     * Stores the given product, which the balance and deposit requests need, and returns it.
     */
    public Product setProduct(Product product) {
        return this.product = product;
    }

    /**
     * Call before getData(BIND), because the bind task reads these fields when it runs, not when
     * it is created.
     */
    public void setBindParam(String appid, String authCode, String phonecode) {
        this.appid = appid;
        this.authCode = authCode;
        this.phonecode = phonecode;
    }

    /**
     * Also sets source and withdrawalType from the chosen account type, so the deposit sends the
     * matching withdrawal type; call before getData(EXTRACTION_DEPOSIT).
     */
    public void setExtractionDepositParam(String password, String extractionMoney, ShowAuthType showAuthType) {
        this.password = password;
        this.extractionMoney = extractionMoney;
        setSourceTypeParam(showAuthType);
    }

    public void setCheckUserInfo(AuthUserInfo authUserInfo) {
        this.authUserInfo = authUserInfo;
    }

    /**
     * Maps the account type to the string codes the requests send. For example, ALi gives source
     * "3" and withdrawalType "2", while BankCard gives withdrawalType "1" but keeps the earlier
     * source. Any other value changes nothing.
     */
    public void setSourceTypeParam(ShowAuthType st) {
        switch (st) {
            case Wechat:
                source = "1";
                withdrawalType = "3";
                break;
            case ALi:
                source = "3";//参与方类型
                withdrawalType = "2";
                break;
            case BankCard:
                withdrawalType = "1";
                break;
            default:
                break;
        }
    }

    @Override
    public Object getData(String TAG) {
        // The checks are separate ifs, but all tags differ, so one call starts at most one
        // request. An unknown tag starts none and only reaches the base implementation.
        if (TAG.equals(QUERY)) {
            queryrelation(TAG);
        }
        if (TAG.equals(PRODUCTINFO)) {
            getDepositProductInfo(TAG);
        }

        if (TAG.equals(AUTHINFO)) {
            getAuthInfo(TAG);
        }
        if (TAG.equals(SENDSMS)) {
            sendSmscode(TAG);
        }
        if (TAG.equals(BIND)) {
            bindRelation(TAG);
        }
        if (TAG.equals(UNBIND)) {
            unBindRelation(TAG);
        }
        if (TAG.equals(EXTRACTION_DEPOSIT)) {
            extractionDeposit(TAG);
        }
        if (TAG.equals(QSTP)) {
            querySingleThirdParty(TAG);

        }


        // Returns the base model's value right away; request results never come back through this
        // return, only through the listener.
        return super.getData(TAG);
    }


    //查詢餘額
    private void getDepositProductInfo(final String TAG) {
        // The task is built once and keeps the TAG of the first call, which holds because this
        // method is only called with PRODUCTINFO.
        if (balanceTask == null) {
            balanceTask = new CustomerAsyncTask(context) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        // Requires setProduct to have been called with a non-null product. Only
                        // PayException is caught, so a missing product ends this task with a
                        // NullPointerException instead of an onError call.
                        res = getApi().getCardInfo(context, BaseApplication.getLoginUser().getCustomerID(), product.getPID());
                    } catch (PayException e) {
                        e.printStackTrace();
                        // A failed call becomes a Response with flag 1 and the exception message,
                        // so onPosExcute reports it through onError; errorCode is not set here.
                        res = new Response();
                        res.flag = 1;
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // flag 0 means completion here; the data is cast to JSONObject and parsed into
                    // DepositProductInfo.
                    if (res.flag == 0) {
                        listener.onCompelete(TAG, DepositProductInfo.onParse((JSONObject) res.data));
                    } else
                        listener.onError(TAG, res.errorCode, res.errorMsg);

                }
            };
        }
        balanceTask.excute();
    }

    //查詢授權信息
    private void queryrelation(final String TAG) {
        if (queryTask == null) {
            queryTask = new CustomerAsyncTask(context) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        // Queries the logged-in customer's third-party relations, with an empty
                        // last argument.
                        res = new PayInterface().queryRelation(context, BaseApplication.unionBaseUrl, BaseApplication.getLoginUserCustromID(), "");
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
                    if (res.flag == 0) {
                        // A fresh AuthUserInfo is filled from the response and sent to the
                        // listener. The model's own authUserInfo field is left unchanged, so the
                        // chosen relation must be passed back through setCheckUserInfo.
                        AuthUserInfo authUserInfo = new AuthUserInfo();
                        authUserInfo.getLsit((JSONObject) res.data);
                        listener.onCompelete(TAG, authUserInfo);
                    } else
                        listener.onError(TAG, res.errorCode, res.errorMsg);
                }
            };
        }
        queryTask.excute();
    }

    /**
     * 绑定账户
     */
    private void bindRelation(final String TAG) {
        if (bindTask == null) {
            bindTask = new CustomerAsyncTask(context) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        // Sends the earlier set appid, source and authCode, together with the
                        // logged-in user's customer ID, mobile phone, the SMS code in phonecode
                        // and the promotion ID.
                        res = new PayInterface().bindRelation(context, BaseApplication.unionBaseUrl, appid, source, authCode, BaseApplication.getLoginUserCustromID(),
                                BaseApplication.getLoginUser().getMobilePhone(), phonecode, BaseApplication.getLoginUser().getPromotionID());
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
                    if (res.flag == 0) {
                        // Unlike queryrelation, the result is built with the static
                        // AuthUserInfo.onParse.
                        listener.onCompelete(TAG, AuthUserInfo.onParse((JSONObject) res.data));
                    } else
                        listener.onError(TAG, res.errorCode, res.errorMsg);
                }
            };
        }
        bindTask.excute();
    }

    /**
     * 解绑账户
     */
    private void unBindRelation(final String TAG) {
        if (unBindTask == null) {
            unBindTask = new CustomerAsyncTask(context) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        // Reads source and the stored relation's third-party user ID, so
                        // setSourceTypeParam (directly or through setExtractionDepositParam) and
                        // setCheckUserInfo are expected to run first.
                        res = new PayInterface().unRelation(context, BaseApplication.unionBaseUrl, BaseApplication.getLoginUserCustromID(), source, authUserInfo.getThirdUserID());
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
                    if (res.flag == 0) {
                        // Completion carries no data; the listener gets an empty string.
                        listener.onCompelete(TAG, "");
                    } else
                        listener.onError(TAG, res.errorCode, res.errorMsg);
                }
            };
        }
        unBindTask.excute();
    }

    /**
     * 获取授权信息 getAuthInfo
     */
    private void getAuthInfo(final String TAG) {
        if (wechatTask == null) {
            wechatTask = new CustomerAsyncTask(context) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        res = new PayInterface().getAuthConfig(context, BaseApplication.unionBaseUrl, BaseApplication.getLoginUserCustromID(), "");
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
                    // Here only flag 1 counts as an error. Any other flag value is treated as
                    // completion, and the data is wrapped in AuthLoginInfo.
                    if (res.flag == 1) {
                        listener.onError(TAG, res.errorCode, res.errorMsg);
                    } else
                        listener.onCompelete(TAG, new AuthLoginInfo((JSONObject) res.data));
                }
            };
        }
        wechatTask.excute();
    }


    /**
     * 发送验证码 sendcode
     */
    private void sendSmscode(final String TAG) {
        if (sendCodeTask == null) {
            sendCodeTask = new CustomerAsyncTask(context) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        // Requests an SMS code for the logged-in user's mobile phone, the same
                        // number bindRelation sends along with phonecode.
                        res = new PayInterface().relationSendSmscode(context, BaseApplication.unionBaseUrl, BaseApplication.getLoginUserCustromID(),
                                BaseApplication.getLoginUser().getMobilePhone());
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
                    // As in getAuthInfo, only flag 1 is an error, and completion passes an empty
                    // string.
                    if (res.flag == 1) {
                        listener.onError(TAG, res.errorCode, res.errorMsg);
                    } else
                        listener.onCompelete(TAG, "");
                }
            };

        }
        sendCodeTask.excute();
    }

    /**
     * 提现存款 deposit
     */
    private void extractionDeposit(final String TAG) {
        if (depositTask == null) {
            depositTask = new CustomerAsyncTask(context) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        // Unlike the other requests, this one goes to BaseApplication.baseUrl
                        // rather than unionBaseUrl, and it sends withdrawalType from
                        // setSourceTypeParam.
                        try {
                            // A NullPointerException when authUserInfo was never set is caught
                            // below and the deposit is sent with an empty third-party user ID.
                            res = new PayInterface().deposit(context, BaseApplication.baseUrl, BaseApplication.getLoginUserCustromID(), password, product.getPID(), extractionMoney, authUserInfo.getThirdUserID(), withdrawalType);

                        } catch (NullPointerException e) {
                            // A failure of this call is not caught here and falls through to the
                            // outer PayException handler.
                            res = new PayInterface().deposit(context, BaseApplication.baseUrl, BaseApplication.getLoginUserCustromID(), password, product.getPID(), extractionMoney, "", withdrawalType);
                        }

                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        // This handler sets flag 0, which the check in onPosExcute routes to
                        // onError.
                        res.flag = 0;
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // For this request flag 1 reports completion, wrapped in ResponseDeposit, and
                    // any other value goes to onError. Example: a PayException leaves flag 0 with
                    // the exception message, so the listener receives onError carrying that
                    // message.
                    if (res.flag == 1) {
                        listener.onCompelete(TAG, new ResponseDeposit(res));
                    } else
                        listener.onError(TAG, res.errorCode, res.errorMsg);
                }
            };
        }
        depositTask.excute();
    }

    /**
     * Queries the status of the stored relation's third-party user, with a fixed second argument,
     * and reports the Status string from the response.
     */
    private void querySingleThirdParty(final String TAG) {
        if (qstpTask == null) {
            qstpTask = new CustomerAsyncTask(context) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        res = new PayInterface().querySingleThirdParty(context, BaseApplication.unionBaseUrl, authUserInfo.getThirdUserID(), "2");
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
                    // On completion the response data is a JSONObject whose nested Data object
                    // holds Status. optString yields an empty string when Status is absent.
                    if (res.flag == 0) {
                        JSONObject jsonObject = (JSONObject) res.data;
                        JSONObject dataObject = jsonObject.optJSONObject("Data");
                        String Status = dataObject.optString("Status");
                        listener.onCompelete(TAG, Status);
                    } else
                        listener.onError(TAG, res.errorCode, res.errorMsg);
                }
            };
        }
        qstpTask.excute();
    }


}
