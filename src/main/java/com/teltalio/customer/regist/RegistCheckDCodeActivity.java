/*
 * Runs the first step of merchant registration: it shows agreement titles fetched from the server,
 * takes a phone number and, unless the launching intent marks the device as DTYPE_DV, an
 * activation or device code that can be typed or scanned. On the DTYPE_DV path, Next checks the
 * phone and goes straight to RegistActivity with the serial taken from the intent. On the other
 * path a background task checks the phone and code and sends them to the server, then parses the
 * reply into a Pos. It then has PluginManager sync plugins for the device model. When the plugin
 * listener reports no downloads, an error or that all downloads are done, toRegstNext picks the
 * next screen. Fields such as mPos, mobilePhone, dCodeString and deviceModel are written during
 * the check and read later by the listener callbacks, so the check must finish before the plugin
 * sync starts.
 */
package com.teltalio.customer.regist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.enty.AgreementContent;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.weixinpayment.MipcaActivityCapture;
import com.teltalio.model.Pos;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.plugin.Plugin;
import com.teltalio.plugin.PluginManager;
import com.teltalio.plugin.UpdateListener;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistCheckDCodeActivity extends ProcessBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private static final String TAG = "RegistCheckDCodeActivity";

    /**
     * Stores targetClass under "targetClass" and copies params only when the bundle is non-null
     * and non-empty. This screen itself reads the "dType" and "POSSerial" extras, so those have to
     * arrive through params.
     */
    public static void lanuch(Context context, Class targetClass, Bundle params) {
        Intent intent = new Intent(context, RegistCheckDCodeActivity.class);
        intent.putExtra("targetClass", targetClass);
        if (params != null && params.size() > 0) {
            intent.putExtras(params);
        }
        context.startActivity(intent);
    }

    /**
     * Adds no extras, so dType stays null and the screen takes the activation-code path.
     */
    public static void lanuch(Context context) {
        Intent intent = new Intent(context, RegistCheckDCodeActivity.class);
        context.startActivity(intent);
    }

    private Button btnNext;

    private EditText etMobilePhone;
    private EditText etJiHuoCode;      // 传统设备相关的控件展示区域
    private CheckBox check_agree;
    private ImageView imgDelPho;
    private ImageView imgDelJhuo;
    private ImageView ivScan;

    private String POSSerial;
    /**
     * Compared with the "dType" extra: only DTYPE_DV changes behaviour, and any other value, null
     * included, leads to the code check.
     */
    public static final String DTYPE_DV = "0";  //联网
    public static final String DTYPE_NODV = "1";//非联网

    /**
     * Stays null until a code check succeeds and asyncPliginInfo runs, which is why onDestroy
     * tests it.
     */
    private PluginManager pm = null;

    private String dType;
    String model;
    String POSType;
    /**
     * Filled by the check task's doInBack and read again by toRegstNext once the plugin sync ends.
     */
    String mobilePhone;
    String dCodeString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProcessController.createController("regsit");
        ProcessController.addCache(this);
        setContentView(R.layout.activity_regist);
        initView();
        // Must run after initView, because its callback calls notifyDataSetChanged on the adapter
        // that initView creates.
        getAgreement();
    }


    private void initView() {
        setCenter("商户注册");
        setLeft(R.drawable.icon_arrow_left);

        ListView listView = findViewById(R.id.agreeme_list);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        etMobilePhone = findViewById(R.id.regist_eidt_phone);
        etJiHuoCode = findViewById(R.id.regist_eidt_jihuo);
        btnNext = findViewById(R.id.regist_bt_next);
        check_agree = findViewById(R.id.check_agree);
        imgDelPho = findViewById(R.id.regist_img_phone_del);
        imgDelJhuo = findViewById(R.id.regist_img_jihuo_del);
        ivScan = findViewById(R.id.regist_img_jihuo_scan);
        Intent it = getIntent();
        dType = it.getStringExtra("dType");
        // For networked devices the code field is hidden and the serial comes from the intent, but
        // the phone number is still required on Next.
        if (DTYPE_DV.equals(dType)) {//针对联网设备隐藏无用的界面
            etJiHuoCode.setVisibility(View.GONE);
            POSSerial = it.getStringExtra("POSSerial");
        }
        btnNext.setOnClickListener(this);
        imgDelPho.setOnClickListener(this);
        imgDelJhuo.setOnClickListener(this);
        ivScan.setOnClickListener(this);

        // Both watchers show the clear icon only while their field has text, and hide it again
        // when it is emptied.
        etMobilePhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = etMobilePhone.getText().toString();
                if (StringUtil.isEmpty(str)) {
                    imgDelPho.setVisibility(View.GONE);
                } else {
                    imgDelPho.setVisibility(View.VISIBLE);
                }
            }
        });

        etJiHuoCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = etJiHuoCode.getText().toString();
                if (StringUtil.isEmpty(str)) {
                    imgDelJhuo.setVisibility(View.GONE);
                } else {
                    imgDelJhuo.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_bt_next:
                // The agreement checkbox is checked before any field, so an unticked box hides
                // every input error.
                if (!check_agree.isChecked()) {
                    showMsg("请同意注册协议");
                } else {
                    // This path validates the phone here, while the code path validates inside the
                    // background task.
                    if (DTYPE_DV.equals(dType)) {
                        String mobilePhone = etMobilePhone.getText().toString();
                        if (StringUtil.isEmpty(mobilePhone)) {
                            showMsg("请输入手机号码");
                            return;
                        }
                        if (!StringUtil.isPhoneNumber(mobilePhone)) {
                            showMsg("请输入正确的手机号码");
                            return;
                        }
                        startRegistActivity(mobilePhone, POSSerial);
                    } else {
                        checkActCode();
                    }
                }
                break;
            case R.id.regist_img_phone_del:
                etMobilePhone.setText("");
                break;
            case R.id.regist_img_jihuo_scan:
                //权限判断
                if (RequestPermissionProcess.getInstance(RegistCheckDCodeActivity.this).checkPermission(Manifest.permission.CAMERA)) {
                    MipcaActivityCapture.launch(RegistCheckDCodeActivity.this, 1);
                } else {
                    onCheckResult(0, Manifest.permission.CAMERA);
                }
                break;
            case R.id.regist_img_jihuo_del:
                etJiHuoCode.setText("");
                break;
            default:
                break;
        }

    }

    /**
     * Starts empty, so the list shows no rows until the agreement reply arrives; the reply
     * replaces this list as a whole.
     */
    List<AgreementContent.TreatyConfigs> treatyConfigses = new ArrayList<>();
    CustomerAsyncTask agreementTask;

    MyAdapter adapter;

    private void getAgreement() {
        String agreeUrl = getResources().getString(R.string.regist_agreement_url);
        // onStart and onError do nothing, so a failed request just leaves the agreement list
        // empty.
        PayInterface.regsitAgreement(this, agreeUrl, new BeanListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onError(String tag, String errorCode, String errorMsg) {

            }

            @Override
            public void onCompelete(String tag, Object result) {
                try {
                    // The result is parsed from its toString form; any exception is printed and
                    // the list keeps its earlier content.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    AgreementContent agreementContent = new AgreementContent(jsonObject);
                    treatyConfigses = agreementContent.getTreatyConfigses();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    CustomerAsyncTask checkCodeTask;

    private void checkActCode() {
        // The task is built once and reused, so its tag is set only on the first click and each
        // later click only calls excute again.
        if (checkCodeTask == null) {
            checkCodeTask = new CustomerAsyncTask(this) {
                Response res = null;

                @Override
                public void onPrepare() {
                    super.onPrepare();
                    setMessage("正在验证激活码或设备号，请稍等...");
                }

                @Override
                public void doInBack() {
                    try {
                        // Kept in fields rather than locals because toRegstNext later passes these
                        // same values to the next screen.
                        mobilePhone = etMobilePhone.getText().toString();
                        dCodeString = etJiHuoCode.getText().toString().trim();
                        if (StringUtil.isEmpty(mobilePhone)) {
                            throw new PayException("请输入手机号码");
                        }
                        if (!StringUtil.isPhoneNumber(mobilePhone)) {
                            throw new PayException("请输入正确的手机号码");
                        }
                        if (StringUtil.isEmpty(dCodeString)) {
                            throw new PayException("请输入激活码或设备码");
                        }
                        // Accepts one or more hex digits in either case: "0A1f" passes, "0G1"
                        // fails; the empty string was already rejected above.
                        Pattern p = Pattern.compile("^[0-9a-fA-F]+$");
                        Matcher m = p.matcher(dCodeString);
                        if (!m.matches()) {
                            throw new PayException("请输入正确激活码0到9、A到F");
                        }
                        res = PayInterface.CheckActCode(RegistCheckDCodeActivity.this, BaseApplication.baseUrl, mobilePhone, dCodeString);
                    } catch (PayException e) {
                        // Each validation failure and any PayException from CheckActCode becomes a
                        // flag 0 response carrying the message, which onPosExcute shows.
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // Flag 0 means failure; any other flag shows success and treats data as the
                    // JSON describing the device.
                    if (res.flag == 0) {
                        showMsg(res.errorMsg);
                    } else {
                        showMsg("验证成功");
                        JSONObject jsonObject = (JSONObject) res.data;
                        parsJson(jsonObject);
                    }
                }
            };
            checkCodeTask.setTag(getString(R.string.mall_text_loading_up));
        }
        checkCodeTask.excute();
    }

    private Pos mPos = null;

    protected void parsJson(JSONObject jsonObject) {
        // If Pos.parse returns null, nothing further happens after the success message and no
        // plugin sync starts.
        mPos = Pos.parse(jsonObject);
        if (mPos != null) {
            // The "DeviceModel" value becomes the key for the plugin sync and the listener's
            // getKeys.
            model = jsonObject.optString("DeviceModel");
            asyncPliginInfo(model);
        }
    }

    /**
     * @param mPos
     * @描述 (跳转下个界面，这里需要针对不通的注册方式，进行界面跳转，最终状态是去填写注册信息界面)
     */
    private void toRegstNext(Pos mPos) {
        // Detaches the listener before navigating; every path that ends the plugin sync comes
        // through here.
        pm.unRegistListener(mUpdateListener);
        String posType = mPos.getPosType();
        // Type "5" goes straight to RegistActivity with the typed code as serial; any other type
        // goes to RegistReadSwiperActivity with the Pos and phone number.
        if ("5".equals(posType)) {//类型为5的设备直接跳转到注册界面
            startRegistActivity(mobilePhone, dCodeString);
        } else {
            Intent intent = new Intent(this, RegistReadSwiperActivity.class);
            intent.putExtra("pos", mPos);
            intent.putExtra("phoneNum", mobilePhone);
            startActivity(intent);
        }

    }


    private UpdateListener mUpdateListener = new UpdateListener() {

        @Override
        public String[] getKeys() {
            // Returns the model that asyncPliginInfo stores before it registers this listener.
            return new String[]{deviceModel};
        }

        @Override
        public void onStartUpdatInfo(String key) {
            showProgress("正在同步驱动信息");
        }

        // index counts plugin downloads started and is never reset, so a second code check in the
        // same activity keeps counting from the last number.
        int index = 0;
        long fileSize = 0;

        @Override
        public void onStartDownloadPlugin(String key, Plugin p, long size) {
            fileSize = size;
            index++;
            showProgress("正在更新本地所需驱动");
            LogUtil.log(TAG, "开始更新第" + index + "个本地驱动");
        }

        @Override
        public void onStartDownload(String key, int size) {
            // A size of zero or less means nothing needs downloading, so registration continues at
            // once.
            if (size > 0) {
                showProgress("共" + size + "个驱动需要更新");
            } else {
                cancelProgress();
                toRegstNext(mPos);
            }
        }

        // A sync error still lets registration go on, without the plugins.
        @Override
        public void onError(String key, String msg) {
            cancelProgress();
            toRegstNext(mPos);
        }

        @Override
        public void onDownloading(String key, Plugin p, long size) {
            // Share of the current file: 512 of 2048 bytes gives 0.25 * 100 = 25; when fileSize is
            // unknown (0) the percentage stays 0.
            int percent = 0;
            if (fileSize > 0) {
                percent = (int) ((double) size / fileSize * 100);
            }

            showProgress("正在更新第" + index + "个本地驱动  " + percent + "%");
        }

        @Override
        public void onDownloadError(String key, Plugin p, String msg) {
            // A single failed plugin only changes the progress text; navigation waits for
            // onAllDownloadCompelete or onError.
            showProgress("更新第" + index + "驱动失败!" + msg);
        }

        @Override
        public void onDownloadCompelete(String key, Plugin p) {
            showMsg("第" + index + "驱动更新完成!");
        }

        @Override
        public void onAllDownloadCompelete(String key) {
            cancelProgress();
            showMsg("所有驱动更新完成");
            toRegstNext(mPos);
        }
    };

    /**
     * Assigned in asyncPliginInfo before the listener is registered, so getKeys never sees a stale
     * model from before the check.
     */
    private String deviceModel;

    private void asyncPliginInfo(String model) {
        deviceModel = model;
        // The URL and listener are set before updatePlugin so callbacks fired by the update reach
        // mUpdateListener.
        pm = PluginManager.getInstance(this);
        pm.setUrl(BaseApplication.serverIP);
        pm.registListener(mUpdateListener);
        pm.updatePlugin(model);
    }

    /**
     * dCodeStr goes under "POSSerial": it holds the intent's serial on the networked path and the
     * typed code for type "5" devices.
     */
    void startRegistActivity(String mobilePh, String dCodeStr) {
        Intent intent = new Intent(this, RegistActivity.class);
        intent.putExtra("phoneNum", mobilePh);
        intent.putExtra("POSSerial", dCodeStr);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK is handled; the scanned text is read from the
        // "ScanCode" extra and ignored when empty.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            //回调成功
            //获取回调的数据内容
            String str = data.getStringExtra("ScanCode");
            if (!StringUtil.isEmpty(str)) {
                subScanCode(str);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void subScanCode(String str) {
        // Takes the text between the last '/' before the first ".aspx" and that ".aspx", for
        // example "a/b/12AB.aspx" gives "12AB".
        if (str.contains(".aspx") && str.contains("/")) {
            int end = str.indexOf(".aspx");
            // head begins at 0 and ends at the last '/' before ".aspx"; with no such slash the
            // result starts at index 1, so "ab.aspx/y" gives "b". Text lacking ".aspx" or '/'
            // leaves the field unchanged.
            int head = 0;
            for (int i = 0; i < end; i++) {
                if (str.charAt(i) == '/') {
                    head = i;
                }
            }
            etJiHuoCode.setText(str.substring(head + 1, end));
        }
    }

    String tcUrl ;
    String tcTitle = "";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes treatyConfigses directly, since the adapter's row count is that list's
        // size.
        tcUrl = treatyConfigses.get(position).getTcUrl();
        if(StringUtil.isEmpty(tcUrl)){
            showToast("没有获取到协议信息");
        }else {
            // The page URL is the regist_agreement_show_url string with tcUrl appended.
            String url = getResources().getString(R.string.regist_agreement_show_url)+tcUrl;
            AgreementActivity.open(this, url);
        }
    }

    /**
     * Reads the activity's treatyConfigses field on each call, so a list swapped in by
     * getAgreement shows up after notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return treatyConfigses.size();
        }

        @Override
        public Object getItem(int position) {
            return treatyConfigses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ItemHolder holder = null;
            // A row view is inflated only when none is recycled; its TextView is cached in the tag
            // so reused rows skip the lookup.
            if (convertView == null) {
                holder = new ItemHolder();
                LayoutInflater inflater = LayoutInflater.from(RegistCheckDCodeActivity.this);
                convertView = inflater.inflate(R.layout.agreement_list_item, null);
                holder.agreementHint = convertView.findViewById(R.id.agreement_hint);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // The title is wrapped in double angle brackets, so "Service" shows as "<<Service>>".
            holder.agreementHint.setText("<<" + treatyConfigses.get(position).getTcTitle() + ">>");
            return convertView;
        }
    }

    class ItemHolder {
        public TextView agreementHint;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pm exists only if a code check reached asyncPliginInfo; the listener is detached so no
        // callback reaches a destroyed screen.
        if (pm != null) {
            pm.unRegistListener(mUpdateListener);
        }
    }
}
