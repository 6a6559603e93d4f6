/*
 * Base screen for the app's activities, giving each a title-less window, a reusable progress
 * dialog, toast helpers, back-key listeners and accessors for the pay and mall API clients. Back
 * key events go to registered listeners first, and only reach the default handling when none
 * consumes them. The progress dialog and the background sign-in task are each kept in a field
 * after their first creation and reused by later calls. isAppOnForeground queries running
 * processes for the app's own package.
 */
package com.teltalio.customer;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ui.CustomProgressDialog;
import com.teltalio.pay.http.MallApi;
import com.teltalio.pay.http.PayException;
import com.teltalio.payplugin.PayManager;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Created lazily by showProgress and kept for the activity's lifetime; cancelProgress
     * dismisses it but does not clear it.
     */
    protected CustomProgressDialog mProgress;
    /**
     * Built on the first chekIsSign call with a non-empty ID and then reused, so later calls run
     * the same task object.
     */
    CustomerAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复已保存的状态
        super.onCreate(null);
        // Must run before any content view is set, which is why it sits directly after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    //返回键监听===========================================================
    private ArrayList<BackPressListener> backPressListeners = new ArrayList<>();

    /**
     * 监听返回键的接口
     */
    public interface BackPressListener {
        boolean onBackPress();
    }

    /**
     * 注册返回键监听器
     * @param listener 监听器
     */
    public void registerBackPressListener(BackPressListener listener) {
        // Listeners are asked in registration order; adding the same listener twice makes it run
        // twice per key event.
        backPressListeners.add(listener);
    }

    /**
     * 移除返回键监听器
     * @param listener
     */
    public void removeBackPressListener(BackPressListener listener) {
        backPressListeners.remove(listener);
    }

    // Progress ==================================================================
    protected void showProgress(String msg) {
        // The dialog is built once, so a second showProgress call reuses it and only shows it
        // again.
        if (mProgress == null) {
            mProgress = CustomProgressDialog.createDialog(this);
            mProgress.setCanceledOnTouchOutside(false);
        }
        if (mProgress != null) {
            mProgress.show();
        }
        // A null or empty message leaves whatever text the dialog showed last, since it is set
        // only after show.
        if (msg != null && msg.length() > 0) {
            mProgress.setMessage(msg);
        }

    }

    protected void cancelProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // No key action is checked, so listeners run for both the down and the up event of
                // one press; the first to return true stops the rest and the default handling.
                for (BackPressListener listener : backPressListeners) {
                    if (listener.onBackPress())
                        return true;
                }
                break;

        }
        return super.dispatchKeyEvent(event);
    }

    protected void showMsg(String msg) {
        if (msg != null && msg.length() > 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showMsg(int id) {
        String msg = getString(id);
        if (msg != null && msg.length() > 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showMsg(String msg, int time) {
        if (msg != null && msg.length() > 0) {
            Toast mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            // The time argument replaces LENGTH_SHORT; Toast expects LENGTH_SHORT or LENGTH_LONG
            // here.
            mToast.setDuration(time);
            mToast.show();
        }
    }

    protected PayManager getNewApi() {
        // Both the getInstance argument and setUrl take baseUrl, so the returned manager is set to
        // that URL on every call; getApi does the same.
        PayManager instance = PayManager.getInstance(BaseApplication.baseUrl);
        instance.setUrl(BaseApplication.baseUrl);
        return instance;
    }

    protected PayManager getApi() {
        PayManager instance = PayManager.getInstance(BaseApplication.baseUrl);
        instance.setUrl(BaseApplication.baseUrl);
        return instance;
    }

    protected PayManager getApiForMall() {
        // Same pattern as getApi but with mallBaseUrl.
        PayManager instance = PayManager.getInstance(BaseApplication.mallBaseUrl);
        instance.setUrl(BaseApplication.mallBaseUrl);
        return instance;
    }

    protected MallApi getMallApi() {
        return MallApi.getInstance(this, BaseApplication.mallBaseUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 在后台为该用户调用 signIn
     *
     * @param customerID 用户ID
     */
    public void chekIsSign(String customerID) {
        if (!StringUtil.isEmpty(customerID)) {
            if (task == null) {
                // The anonymous task captures customerID from the first call, so later calls with
                // another ID still sign in the first one.
                task = new CustomerAsyncTask(this) {
                    @Override
                    public void doInBack() {
                        try {
                            PayManager
                                    .getInstance(BaseApplication.baseUrl)
                                    .signIn(BaseActivity.this.getApplicationContext(),
                                            customerID);
                        } catch (PayException e) {
                            // A PayException is only printed, so a failed sign-in is never
                            // reported to the caller.
                            e.printStackTrace();
                        }
                    }
                };
            }
            task.excute();
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeybo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a focused view with a window token; without either there is no keyboard to
        // dismiss.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 判断程序是否在前台
     *
     * @return 程序进程在前台时为 true
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null list means no process data is available, which is treated as not in the
        // foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

}
