/*
 * Collects an account and password, runs the login in a background task through PayManager, and on
 * success saves the user, opens the message connection on a separate thread, and forwards to a
 * target screen if one was given. The lanuch overloads pack the optional target class and bundle
 * into the intent. onCreate reads them back into targetClass and params, which only onLoginSuccess
 * uses, after the server reports success. An empty account or password stops at a toast, and no
 * request is sent.
 */
package com.teltalio.customer.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.message.MessageControll;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 商户登录. After a successful login the screen opens the target it was launched with, if any,
 * with the given bundle as extras, and closes.
 */
public class LoginActivity extends WeijinBaseActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPasswd;
    private Class targetClass;
    private Bundle params;

    public static void lanuch(Context context) {
        lanuch(context, null, null);
    }

    /**
     * Same as the full overload with no extras for the target.
     */
    public static void lanuch(Context context, Class targetClass) {
        lanuch(context, targetClass, null);
    }

    /**
     * targetClass may be null (just log in); params become the target's extras.
     */
    public static void lanuch(Context context, Class targetClass, Bundle params) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (targetClass != null) {
            intent.putExtra("targetClass", targetClass);
        }
        if (params != null) {
            intent.putExtra("params", params);
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK because there is no current task to start into.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setCenter(getString(R.string.login_title));
        setLeft(R.drawable.icon_arrow_left);
        // Both are null when the screen was launched without a target or bundle; onLoginSuccess
        // then just closes the screen.
        targetClass = (Class) getIntent().getSerializableExtra("targetClass");
        params = getIntent().getBundleExtra("params");
        etAccount = (EditText) findViewById(R.id.et_login_account);
        etPasswd = (EditText) findViewById(R.id.et_login_passwd);
        findViewById(R.id.bt_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_login) {
            // The account is trimmed but the password is kept exactly as typed, so spaces around
            // it count as part of the password.
            String account = etAccount.getText().toString().trim();
            String passwd = etPasswd.getText().toString();
            if (StringUtil.isEmpty(account)) {
                Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtil.isEmpty(passwd)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            login(account, passwd);
        }
    }

    private void login(final String account, final String passwd) {
        // A new task per attempt, so each one carries the account and password it was given.
        CustomerAsyncTask task = new CustomerAsyncTask(this) {
            Response res = null;

            @Override
            public void onPrepare() {
                setMessage("正在登录,请稍等...");
                super.onPrepare();
            }

            @Override
            public void doInBack() {
                try {
                    res = PayManager.getInstance(BaseApplication.baseUrl).login(LoginActivity.this, account, passwd);
                } catch (PayException e) {
                    e.printStackTrace();
                    // A thrown PayException becomes a Response with flag 0 and the exception's
                    // message, so onPosExcute shows that message rather than treating the attempt
                    // as a success.
                    res = new Response();
                    res.flag = 0;
                    res.errorMsg = e.getMessage();
                }
            }

            @Override
            public void onPosExcute() {
                super.onPosExcute();
                // flag 1 is the only success value; a null res falls through to the generic "登录失败"
                // toast.
                if (res != null && res.flag == 1) {
                    onLoginSuccess(account, (JSONObject) res.data);
                } else {
                    Toast.makeText(LoginActivity.this, res != null ? res.errorMsg : "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.excute();
    }

    private void onLoginSuccess(String account, JSONObject data) {
        BaseApplication.saveLoginUser(account, data);
        // The customer ID and application context are captured as finals because the thread body
        // may run after this method returns and the activity has finished.
        final String customerID = BaseApplication.getLoginUserCustromID();
        final Context appContext = getApplicationContext();
        // The message connection is opened off the main thread; the screen does not wait for it.
        new Thread() {
            @Override
            public void run() {
                MessageControll.getInstance(appContext).login(customerID, customerID);
            }
        }.start();
        // The bundle from lanuch is copied into the target's extras, so the target reads the keys
        // directly, not a nested "params" bundle.
        if (targetClass != null) {
            Intent intent = new Intent(this, targetClass);
            if (params != null) {
                intent.putExtras(params);
            }
            startActivity(intent);
        }
        // The screen finishes whether or not there is a target, so without one the user is
        // returned to the screen that opened the login.
        finish();
    }
}
