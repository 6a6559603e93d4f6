/*
 * Model behind the write-off presenter: it holds request parameters set by WriteOffManager and, on
 * getData, starts one of three server calls chosen by tag, namely card verification, record paging
 * or merchant key loading. Each call goes to BaseApplication.serverIP plus a fixed path with the
 * logged-in user's ID, converts the Response's JSONObject data into a WriteOffResult,
 * WriteOffRecord or WriteOffKey, and hands it to the inherited listener under the same tag.
 * Parameters must be set before getData, since the calls read the fields when they start.
 */
package com.teltalio.customer.writeoff;

import android.content.Context;

import com.teltalio.bean.BeanListener;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.basemvp.BaseModel;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;

import org.json.JSONObject;

public class WriteOffModelImp extends BaseModel{
    String number;
    String key;
    int pagesize,destpage;
    public static final String WRITE_OFF="WRITE_OFF";
    public static final String RECORD="RECORD";
    /**
     * GETKEY's value differs from its name; tags are compared by value, so callers must pass these
     * constants.
     */
    public static final String GETKEY="WRITE_OFF_KEY";
    String startTime,endTime,statue;
    CustomerAsyncTask detailsTask;

    public WriteOffModelImp(Context context) {
        super(context);
    }

    public void setVerificationNum(String number,String key){
        this.number=number;
        this.key=key;
    }

    public void setRecordParam(String statue,String startTime,String endTime,int destpage)
    {
        this.statue=statue;
        // Dates arrive as yyyy-MM-dd; the suffixes stretch them to times, so equal start and end
        // dates span that day from midnight to 23:59:00.
        this.startTime=startTime+" 00:00:00";
        this.endTime=endTime+" 23:59:00";
        // Page size is fixed at 10 per request; destpage selects which page.
        this.pagesize=10;
        this.destpage=destpage;
    }

    @Override
    public Object getData(String TAG) {
        // Each branch only starts an asynchronous request whose result reaches the listener later;
        // the value returned here comes from the base class.
        if(TAG.equals(WRITE_OFF)){
            verification(TAG);
        }
        if(TAG.equals(GETKEY))
        {
            getKey(TAG);
        }
        if(TAG.equals(RECORD))
        {
            getRecord(RECORD);
        }

        return super.getData(TAG);
    }

    private void getKey(final String TAG)
    {
        PayInterface.getWriteOffKey(context, BaseApplication.serverIP + "/digitalcard/merchantController/loadMerchantSecretKey", BaseApplication.getLoginUserCustromID(), new BeanListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onError(String s, String errorCode, String errorMsg) {
                // Server errors are passed on under this model's tag, not the request string s.
                listener.onError(TAG, errorCode, errorMsg);
            }

            @Override
            public void onCompelete(String s, Object o) {
                // A reply that is not a Response holding a JSONObject is logged and reported to
                // the listener as an error.
                try {
                    Response res = (Response) o;
                    WriteOffKey writeOffKey=new WriteOffKey((JSONObject)res.data);
                    listener.onCompelete(TAG,writeOffKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(TAG, "", "返回数据格式错误");
                }
            }
        });
    }

    private void getRecord(final String TAG)
    {
        PayInterface.getWriteOffRecord(context, BaseApplication.serverIP + "/digitalcard/digitalcardVerificationRecordController/queryPage", BaseApplication.getLoginUserCustromID(), startTime,endTime,statue,destpage,pagesize,new BeanListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onError(String s, String errorCode, String errorMsg) {
                listener.onError(TAG, errorCode, errorMsg);
            }

            @Override
            public void onCompelete(String s, Object o) {
                try {
                    Response res = (Response) o;
                    // WriteOffRecord accepts null data and then yields an empty list rather than
                    // failing.
                    listener.onCompelete(TAG,new WriteOffRecord((JSONObject)res.data));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(TAG, "", "返回数据格式错误");
                }
            }
        });
    }

    private void verification(final String TAG){
        // number and key come from setVerificationNum, so it must run first; key is the RSA public
        // key string from WriteOffKey.
        PayInterface.writeOffVeraction(context, BaseApplication.serverIP + "/digitalcard/digitalCardController/cardVerification", BaseApplication.getLoginUserCustromID(),number,key, new BeanListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onError(String s, String errorCode, String errorMsg) {
                listener.onError(TAG, errorCode, errorMsg);
            }

            @Override
            public void onCompelete(String s, Object o) {
                try {
                    Response res = (Response) o;
                    WriteOffResult result=WriteOffResult.onParse((JSONObject)res.data);
                    listener.onCompelete(TAG,result);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(TAG, "", "返回数据格式错误");
                }
            }
        });
    }

}
