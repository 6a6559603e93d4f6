/*
 * Process-wide singleton between the write-off screens and a CurrencyPresenter. Screens call
 * verification, getRecord and getEncrptKey, which set parameters on the WriteOffModelImp behind
 * the presenter and request data by tag. setData and showViewToast receive results by tag, store
 * them and forward them to views through toNoticeView. init must run before any request, and a
 * GETKEY reply must have stored a key before verification, which reads writeOffKey. onFinish
 * clears the cache tag and the singleton, so the next getInstance builds a fresh manager.
 */
package com.teltalio.customer.writeoff;

import android.app.Activity;
import android.content.Context;

import com.teltalio.customer.basemvp.BaseMVPManger;
import com.teltalio.customer.basemvp.CurrencyPresenter;
import com.teltalio.customer.basemvp.CurrencyView;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteOffManager extends BaseMVPManger implements CurrencyView {
    /**
     * Set to ALL in the constructor, which getRecordType maps to an empty status.
     */
    public RecordType recordType;
    static WriteOffManager instance;
    final String CACHE_TAG="writeoff";
    CurrencyPresenter P;
    WriteOffResult writeOffResult;
    WriteOffRecord writeOffRecord;
    WriteOffKey writeOffKey;
    String startTime,endTime;
    String resultErrorInfo;

    public WriteOffManager(Context context) {
        super(context);
        recordType=RecordType.ALL;
    }

    /**
     * The context of the first caller is kept until onFinish resets the field; later contexts are
     * ignored.
     */
    public static WriteOffManager getInstance(Context context)
    {
        if(instance==null)
        {
            synchronized(WriteOffManager.class)
            {
                if(instance==null)
                {
                    instance=new WriteOffManager(context);
                }
            }
        }
        return instance;
    }

    public void addCache(Activity activity)
    {
        ProcessController.createController(CACHE_TAG);
        ProcessController.addCache(activity);
    }

    public void init(CurrencyPresenter P)
    {
        this.P=P;
    }

    /**
     * P must be a presenter whose model is a WriteOffModelImp, or the cast throws.
     */
    public void verification(String no)
    {
        ((WriteOffModelImp)P.getModel()).setVerificationNum(no,writeOffKey.getMbsSystemRsapublicKey());
        P.getData(WriteOffModelImp.WRITE_OFF);
    }

    public void getRecord(int destpage)
    {
        ((WriteOffModelImp)P.getModel()).setRecordParam(getRecordType(),getStartTime(),getEndTime(),destpage);
        P.getData(WriteOffModelImp.RECORD);
    }

    public void getEncrptKey()
    {
        P.getData(WriteOffModelImp.GETKEY);
    }




    public WriteOffResult getWriteOffInfo()
    {
        return writeOffResult;
    }

    public WriteOffRecord getWriteOffRecord()
    {
        return writeOffRecord;
    }

    public WriteOffKey getWriteOffKey()
    {
        return writeOffKey;
    }



    public String getErrorInfo()
    {
        return resultErrorInfo;
    }

    @Override
    public void setData(String TAG, Object o) {
        // A WRITE_OFF reply that is not a WriteOffResult still reaches the views but leaves the
        // stored result unchanged.
        if(WriteOffModelImp.WRITE_OFF.equals(TAG))
        {
            if(o instanceof WriteOffResult)
            {
                writeOffResult=(WriteOffResult) o;
            }
            toNoticeView(TAG, o);
        }
        if(WriteOffModelImp.RECORD.equals(TAG))
        {
            writeOffRecord=(WriteOffRecord)o;
            toNoticeView(TAG, o);
        }
        // The key is only stored; views are not notified of GETKEY.
        if(WriteOffModelImp.GETKEY.equals(TAG))
        {
            if(o instanceof  WriteOffKey)
            {
                writeOffKey=(WriteOffKey)o;
            }
        }

    }

    /**
     * Converts two-digit-year dotted dates to four-digit-year dashed dates; input that does not
     * parse is returned unchanged.
     */
    public String resetDate2String(String str)
    {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat inputFormatter = new SimpleDateFormat("yy.MM.dd");
            Date date = inputFormatter.parse(str);
            str = formatter.format(date);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }



    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime()
    {
        // Today's date is written into the field, so later calls keep that day until setStartTime
        // replaces it.
        if(StringUtil.isEmpty(startTime)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            startTime = formatter.format(curDate);
        }
        return  startTime;
    }

    public String getEndTime()
    {
        if(StringUtil.isEmpty(endTime)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            endTime = formatter.format(curDate);
        }
        return  endTime;
    }

    public void setRecordType(RecordType type)
    {
        recordType=type;
    }

    /**
     * SUCCESS maps to "0", ERROR to "1" and ALL to an empty string, which is sent as the status
     * parameter.
     */
    public String getRecordType()
    {
        String t="";
        switch(recordType)
        {
            case SUCCESS:
            {
                t="0";
                break;
            }
            case ERROR:{
                t="1";
                break;
            }
            case ALL:{
                t="";
                break;
            }
        }
        return t;
    }

    @Override
    public void showProgress(String TAG) {
    }

    @Override
    public void showViewToast(String TAG,String info) {
        // A failed write-off clears the previous result and stores the message for getErrorInfo;
        // other tags only forward the message.
        if(WriteOffModelImp.WRITE_OFF.equals(TAG))
        {
            writeOffResult=null;
            resultErrorInfo=info;
        }
        toNoticeView(TAG,info);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Resetting instance makes the next getInstance create a manager with ALL and no dates,
        // key or results.
        ProcessController.clearController(CACHE_TAG);
        instance=null;
    }
}
