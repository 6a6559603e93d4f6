/*
 * Settings screen showing the message-push connection state, speech and print toggles and version
 * info, with actions for sign-in, parameter update and logout. The message module and speech
 * manager are singletons, and both receive one lazily built UpdateListener that reports plugin
 * download progress keyed MS or TTS. The state callback registered in onCreate keeps the
 * connection label current. Toggles persist through PreferencesUtil, the sign-in actions run in
 * reusable CustomerAsyncTask instances, and onDestroy removes the callback and the listener.
 */
package com.teltalio.customer.tools;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.permission.BaseRequestPermissionActivity;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.PreferencesUtil;
import com.teltalio.customer.utils.Update;
import com.teltalio.message.MessageControll;
import com.teltalio.message.MessageNotifyCallBack;
import com.teltalio.message.MessageState;
import com.teltalio.message.MessageType;
import com.teltalio.pay.http.Response;
import com.teltalio.plugin.Plugin;
import com.teltalio.plugin.PluginManager;
import com.teltalio.plugin.UpdateListener;
import com.teltalio.speechmanager.SpeechManager;
import com.teltalio.util.LogUtil;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseRequestPermissionActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Plugin key for the message-push driver, used in onAllDownloadCompelete to tell its
     * completion apart from the speech driver's.
     */
    private static final String UPDATE_MS = "MS";

    /**
     * Plugin key for the speech driver; only progress under this key is written to the progress
     * label.
     */
    private static final String UPDATE_TTS = "TTS";

    private Update mUpdate;

    private TextView messageStatus;

    private CheckBox setting_text2speech;

    private CheckBox print_charge;

    private Context mContext;

    private SpeechManager speechManager;

    private TextView progress;

    private MessageControll messageControll;

    /**
     * Created on the first sign-in tap and kept, so later taps execute the same task object again.
     */
    CustomerAsyncTask mTask = null;

    /**
     * Created on the first update tap and kept for later taps in the same way as mTask.
     */
    CustomerAsyncTask mICTask = null;

    private TextView deviceName;

    private TextView bindEquipment;

    private String strBingEquipment;

    private RelativeLayout rlBind;

    /**
     * Counts speech-driver completion events and starts at 1, so only the first one speaks the
     * confirmation.
     */
    private int index_TTS = 1;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mContext = this;
        speechManager = SpeechManager.getInstance(this);
        messageControll = MessageControll.getInstance(this);
        // Paired with unRegistMessageCallBack in onDestroy so the singleton stops calling into
        // this screen once it is destroyed.
        messageControll.registMessageCallBack(callBack);

        sp = getSharedPreferences("BINDEQUIPMENT", Context.MODE_PRIVATE);
        // Key is the logged-in customer ID plus _Device, e.g. customer 42 reads 42_Device; an
        // empty string comes back when nothing is stored.
        strBingEquipment = sp.getString(BaseApplication.getLoginUser().getCustomerID() + "_Device", "");
        initView();
    }

    private void initView() {
        setCenter(getString(R.string.setting));
        setLeft(R.drawable.icon_arrow_left);

        findViewById(R.id.item_setting_tuisong).setOnClickListener(this);
        findViewById(R.id.setting_icparam_update).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
        findViewById(R.id.setting_sign).setOnClickListener(this);

        // 消息推送状态
        messageStatus = (TextView) findViewById(R.id.setting_tuisong_status);
        progress = (TextView) findViewById(R.id.progress);
        // A speech manager that is not ready means no driver is installed, and the progress label
        // says so until a download reports otherwise.
        if (!speechManager.isReady()) {
            progress.setText("未安装驱动");
        }
        // Besides setting the label, this also attempts a message login when the module is ready
        // and a user is logged in.
        setMessageStatusText();

        // 版本信息
        mUpdate = new Update(this);
        putVeresionInfo();
        this.setting_text2speech = (CheckBox) findViewById(R.id.setting_text2speech);
        this.print_charge = (CheckBox) findViewById(R.id.print_charge);

        LogUtil.log("SYSTTS", "speechManager.isReady------------" + speechManager.isReady());
        LogUtil.log("SYSTTS",
                "PreferencesUtil.getInstance------"
                + ((Boolean) PreferencesUtil.getInstance(this).getData("print_charge", false)).booleanValue());
        // The speech checkbox reflects the saved tts_charge flag (default on) only when the driver
        // is ready; otherwise it shows off whatever the preference holds.
        if (speechManager.isReady()) {
            this.setting_text2speech.setChecked((Boolean) PreferencesUtil.getInstance(this).getData("tts_charge", true));
        } else {
            this.setting_text2speech.setChecked(false);
        }
        this.print_charge.setChecked((Boolean) PreferencesUtil.getInstance(this).getData("print_project", false));
        // Listeners are attached after the initial setChecked calls, so restoring saved state does
        // not fire onCheckedChanged, re-save or speak.
        this.setting_text2speech.setOnCheckedChangeListener(this);
        this.print_charge.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        if (messageControll != null) {
            messageControll.unRegistMessageCallBack(callBack);
        }
        // The listener exists only if a plugin init was started from this screen.
        if (mUpdateListener != null) {
            PluginManager.getInstance(this).unRegistListener(mUpdateListener);
        }
        super.onDestroy();
    }

    /**
     * 版本更新信息
     */
    private void putVeresionInfo() {
        TextView tv = (TextView) findViewById(R.id.setting_verson_update);
        String message = tv.getText().toString();
        // A pending version comes from Update.UpdateVerion; when it is absent or needInstall is
        // false, the installed version is shown instead.
        updateVerion = Update.UpdateVerion.get();
        boolean hasNewVersion = false;
        if (updateVerion != null) {
            hasNewVersion = updateVerion.needInstall(this);
        }
        if (hasNewVersion) {
            // The click listener is attached only in this branch, so the setting_verson_update
            // case in onClick is reached only when an install is pending.
            tv.setOnClickListener(this);
            tv.setText(" 新版本:" + updateVerion.ver.getVersion() + " 点击安装");
        } else {
            tv.setText(" 当前已是最新版本:" + mUpdate.getOldVersion().getVersion());
        }

    }

    private UpdateListener mUpdateListener;

    private Update.UpdateVerion updateVerion;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.setting_sign:
                sysInit();
                break;
            case R.id.setting_icparam_update:
                sysICInit();
                break;
            case R.id.item_setting_tuisong:
                LogUtil.log("TTS", "(messageControll.isReady()------------" + messageControll.isReady());
                // With the module not ready or no user logged in, the plugin download starts; its
                // completion is handled under key MS in onAllDownloadCompelete.
                if (!messageControll.isReady() || !BaseApplication.isLogin()) {
                    messageControll.init(getUpdateListener());
                } else {
                    // Refreshing the label already tries one login; a second login is attempted
                    // only when that reports not connected.
                    if (!setMessageStatusText()) {
                        messageLogin();
                    }
                }
                break;

            case R.id.setting_verson_update:
                mUpdate.LocalUpdate();
                break;

            case R.id.setting_logout:
                showLogoutDialog();

                break;
            default:
                break;
        }
    }

    private boolean messageLogin() {
        // The logged-in customer ID is passed as both login arguments.
        return messageControll.login(BaseApplication.getLoginUserCustromID(), BaseApplication.getLoginUserCustromID());
    }

    /**
     * Returns false when not logged in, when the module is not ready or when the login fails. After
     * a successful login it returns the reported connection state. The label always matches the
     * returned value.
     */
    private boolean setMessageStatusText() {
        boolean flag = BaseApplication.isLogin();
        if (flag) {
            if (messageControll.isReady()) {
                if (messageControll.login(BaseApplication.getLoginUserCustromID(),
                        BaseApplication.getLoginUserCustromID())) {
                    flag = messageControll.isConnected(BaseApplication.getLoginUserCustromID());
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }
        }
        String str = "";
        if (flag) {
            str = "已连接";
        } else {
            str = "未连接";
        }
        messageStatus.setText(str);
        return flag;
    }

    private void sysInit() {
        if (mTask == null) {
            mTask = new CustomerAsyncTask(this) {
                Response res;
                boolean flag = false;

                @Override
                public void onPrepare() {
                    setMessage("正在签到...");
                    super.onPrepare();
                }

                @Override
                public void doInBack() {
                    // Any exception from signIn counts as failure; the outcome reaches onPosExcute
                    // through flag.
                    try {
                        SystemSettingActivity.this.getApi()
                                .signIn(SystemSettingActivity.this, BaseApplication.getLoginUser().getCustomerID());
                        flag = true;
                    } catch (Exception e) {
                        flag = false;
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    if (flag) {
                        SystemSettingActivity.this.showToast("签到成功");
                        return;
                    }
                    SystemSettingActivity.this.showToast("签到失败");
                }

            };
        }
        mTask.excute();
    }

    @Override
    protected void doLeft() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen directly, without going through doLeft.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Runs signIn for the logged-in customer in the background, reporting progress and the result
     * with update texts.
     */
    private void sysICInit() {
        if (mICTask == null) {
            mICTask = new CustomerAsyncTask(this) {
                boolean flag = false;

                @Override
                public void onPrepare() {
                    setMessage("正在更新...");
                    super.onPrepare();
                }

                @Override
                public void doInBack() {
                    try {
                        SystemSettingActivity.this.getApi()
                                .signIn(SystemSettingActivity.this, BaseApplication.getLoginUser().getCustomerID());
                        flag = true;
                    } catch (Exception e) {
                        flag = false;
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    if (flag) {
                        SystemSettingActivity.this.showToast("更新成功");
                        return;
                    }
                    SystemSettingActivity.this.showToast("更新失败");

                }

            };
        }
        mICTask.excute();
    }

    private void showLogoutDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The custom layout is set after show() so it replaces the content AlertDialog installs
        // when it is shown.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_style_1);

        TextView message = (TextView) window.findViewById(R.id.dialog_message);
        message.setText(getString(R.string.logout_hint));
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // logOut clears the stored user and finishes the screen; the message module is
                // then logged out and the dialog dismissed.
                logOut();
                MessageControll.getInstance(SystemSettingActivity.this).loginOut();
                dlg.cancel();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    private void logOut() {
        BaseApplication.delLoginUser();
        // Switches the main screen's tab host before finishing, so the user lands on that tab.
        MainActivity.getmTabHost().setCurrentTab(3);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_text2speech:
                // The preference is saved and the driver used only while storage-write permission
                // is held; otherwise the request goes to onCheckResult and the checkbox change is
                // not saved.
                if (RequestPermissionProcess.getInstance(this)
                        .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PreferencesUtil.getInstance(this).saveData("tts_charge", isChecked);
                    if (speechManager.isReady()) {
                        LogUtil.log("TTS", "speechManager.isReady()==========");
                        if (isChecked) {
                            speechManager.speech("已开启语音播报");
                        } else {
                            speechManager.speech("已关闭语音播报");
                        }
                    } else {
                        // Turning speech on without a ready driver starts the TTS plugin download,
                        // whose completion speaks the confirmation; turning it off needs nothing
                        // more.
                        if (isChecked) {
                            speechManager.init(getUpdateListener());
                        }
                    }
                } else {
                    onCheckResult(0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                break;
            case R.id.print_charge:
                // The print toggle needs no permission and is saved as print_project, the key
                // initView reads back.
                PreferencesUtil.getInstance(this).saveData("print_project", isChecked);
                break;
        }
    }


    private UpdateListener getUpdateListener() {
        // Built once and handed to both init calls, so onDestroy can unregister the single
        // instance.
        if (mUpdateListener == null) {
            mUpdateListener = new UpdateListener() {
                @Override
                public void onError(String key, String error) {
                    setShowText(key, "");
                    showMsg(error);
                }

                @Override
                public void onStartUpdatInfo(String key) {
                    setShowText(key, "正在同步驱动信息");
                }

                @Override
                public void onStartDownload(String key, int i) {
                    // A count of zero or less means nothing to download; it is reported as an
                    // error, which clears the label and shows the message.
                    if (0 >= i) {
                        this.onError(key, "没有需要下载的插件");
                    }
                }

                @Override
                public void onStartDownloadPlugin(String key, Plugin plgin, long max) {
                }

                @Override
                public void onDownloading(String key, Plugin plgin, long now) {
                    setShowText(key, "正在加载驱动...");
                }

                @Override
                public void onDownloadCompelete(String key, com.teltalio.plugin.Plugin plgin) {
                }

                @Override
                public void onAllDownloadCompelete(String key) {
                    setShowText(key, "");
                    // Once the message driver is done and the module is ready with a user logged
                    // in, the status is refreshed (one login) and then a second login follows.
                    if (key.equals(UPDATE_MS)) {
                        if (messageControll.isReady() && BaseApplication.isLogin()) {
                            setShowText(UPDATE_MS, "正在连接...");
                            setMessageStatusText();
                            messageLogin();
                        }
                        showMsg("消息通知驱动更新完成");
                    } else if (key.equals(UPDATE_TTS)) {
                        // index_TTS starts at 1, so the first speech completion speaks (1 <= 1)
                        // and raises it to 2; later completions only show the message.
                        if (index_TTS <= 1) {
                            speechManager.speech("已开启语音播报");
                        }
                        showMsg("语音播报驱动更新完成");
                        index_TTS++;
                    }
                }

                @Override
                public void onDownloadError(String key, Plugin plgin, String error) {
                    setShowText(key, "加载驱动失败");
                }

                @Override
                public String[] getKeys() {
                    // Limits this listener to the two plugin keys this screen handles.
                    return new String[]{UPDATE_MS, UPDATE_TTS};
                }
            };
        }
        return mUpdateListener;
    }

    /**
     * Only TTS updates reach the progress label; calls with MS change nothing.
     */
    private void setShowText(String TAG, String str) {
        if (TAG.equals(UPDATE_TTS)) {
            progress.setText(str);
        }
    }

    private MessageNotifyCallBack callBack = new MessageNotifyCallBack() {

        @Override
        public MessageType[] getMessageTypes() {
            // Subscribes only to connection-state messages, which is why onReceive can cast the
            // payload to MessageState.
            return new MessageType[]{MessageType.State};
        }

        @Override
        public void onReceive(MessageType type, Object o) {
            MessageState state = (MessageState) o;
            LogUtil.log(UPDATE_TTS, "onReceive==========" + state);
            // Any state other than CONNECTED is shown as not connected.
            if (state.equals(MessageState.CONNECTED)) {
                setShowText(UPDATE_MS, "");
                messageStatus.setText("已连接");
            } else {
                messageStatus.setText("未连接");
            }
        }
    };

}
