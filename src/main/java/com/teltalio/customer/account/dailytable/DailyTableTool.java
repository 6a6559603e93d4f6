/*
 * Decides once per calendar day whether the daily report should be fetched again. It compares
 * today's date string with the one stored in the default SharedPreferences. Callers ask
 * checkIfNeedRefreshData first and call saveCurrentRefreshDate after a refresh. Until that save
 * runs, every check on the same day keeps answering true.
 */
package com.teltalio.customer.account.dailytable;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teltalio.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <pre>
 *     desc   : 用于检测每日报表数据是否要刷新
 * </pre>
 */
public class DailyTableTool {

    private Context mContext;

    public DailyTableTool(Context context) {
        mContext = context;
    }

    /**
     * 检查每日报表数据是否需要刷新
     * @return true 表示需要刷新
     *         false 表示不刷新，显示当前本地已经保存的数据
     */
    public Boolean checkIfNeedRefreshData() {
        String currentDay = getCurrentDay();
        String lastDay = getLastRefreshDate();
        LogUtil.log("checkIfNeedRefreshData currentDay", "checkIfNeedRefreshData-currentDay: " + currentDay);
        LogUtil.log("checkIfNeedRefreshData lastDay", "checkIfNeedRefreshData-lastDay: " + lastDay);
        // A plain string match of two yyyy-MM-dd values. When nothing was ever saved, the stored
        // value is the empty string, which never equals a formatted day, so the first check ever
        // returns true.
        if (currentDay.equals(lastDay)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 保存本次刷新的日期时间
     */
    public void saveCurrentRefreshDate() {
        String currentDay = getCurrentDay();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("zyhtribaobiao_currentDay", currentDay);
        // commit writes synchronously, so a check made right after this call already sees today's
        // date and returns false.
        editor.commit();

    }

    /**
     * 获取上次刷新日期
     */
    public String getLastRefreshDate() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString("zyhtribaobiao_currentDay", "");
    }

    /**
     * 获取当前的年月日
     */
    private String getCurrentDay() {
        Date date = new Date();
        // Formats in the device's default time zone, so the day boundary follows the local clock.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        return df.format(date);
    }
}
