/*
 * Collects bank card details and three card photos, uploads each photo, then binds the card to the
 * customer passed in by lanuch. A click on a photo slot records which slot in ImageFlag and starts
 * the camera. onActivityResult decodes the captured file and hands it to setImage, which uploads
 * it with a slot tag. The upload listener moves each photo's tag field through picked, success or
 * error states. The confirm button checks every field in a fixed order and, only when all three
 * photos are in the success state, runs doRegist. A successful bind closes this screen and opens
 * the login screen.
 */
package com.teltalio.customer.regist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.customer.BankActivity;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Bank;
import com.teltalio.customer.enty.BindBankCard;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ImageHelper;
import com.teltalio.customer.utils.ui.CameraUtil;
import com.teltalio.customer.utils.ui.DropDownPopupWindow;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayFileUpLoadListener;
import com.teltalio.pay.http.Response;
import com.teltalio.systemdefine.Define;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistBankActivity extends WeijinBaseActivity implements View.OnClickListener {
    private EditText etCardNumber;
    private EditText etHolderName;
    private EditText etHolderIDs, etHolderPhone;
    /**
     * Branch name. It is copied into the card but is the one text field that confirm lets stay
     * empty.
     */
    private EditText etBankFenName;// 分行名称
    private EditText etBankZhiName;// 支行名称
    private TextView tvBankName;// 开户银行
    private TextView tvBankArea;// 开户区域
    // 开户账户类型:公有/私有
    private RadioGroup rgAccountTypes;

    private View pbBankFont, pbBankBack, pbHoldBank;
    private ImageView ivBankFont, ivBankBack, ivHoldBank;
    /**
     * Built up field by field as confirm validates input. Province and city are filled in earlier,
     * when an area is picked.
     */
    private BindBankCard bankcard;
    private Customer customer;
    private Context mContext;

    /**
     * The customer goes in as a serializable extra; initView reads it back, and doRegist sends its
     * customer ID in the bind request.
     */
    public static void lanuch(Context context, Customer customer) {
        Intent in = new Intent(context, RegistBankActivity.class);
        in.putExtra("customer", customer);
        context.startActivity(in);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.regist_bank);
        setLeft(R.drawable.icon_arrow_left, "");
        // The same "regsit" key is passed again when the back key closes the popup and in
        // onDestroy, so all three spellings must stay in step.
        ProcessController.createController("regsit");
        ProcessController.addCache(this);
        mContext = this;
        setCenter("绑定银行卡");
        initView();
    }

    private void initView() {
        customer = (Customer) getIntent().getSerializableExtra("customer");

        etCardNumber = (EditText) findViewById(R.id.et_cardNumber);
        etHolderName = (EditText) findViewById(R.id.et_holderName);

        //绑定手机号码
        etHolderPhone = (EditText) findViewById(R.id.holderPhone);
        etHolderIDs = (EditText) findViewById(R.id.et_holderIds);

        etBankFenName = (EditText) findViewById(R.id.et_fenhangname);
        etBankZhiName = (EditText) findViewById(R.id.et_zhihangname);

        tvBankName = (TextView) findViewById(R.id.tv_bankname);
        tvBankArea = (TextView) findViewById(R.id.tv_area);

        rgAccountTypes = (RadioGroup) findViewById(R.id.rgAccountType);
        // Personal account is preselected, so confirm always finds one radio button checked.
        rgAccountTypes.check(R.id.rbAccountTypePerson);

        tvBankArea.setOnClickListener(this);
        tvBankName.setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        if (bankcard == null) {
            bankcard = new BindBankCard();
        }
        findViewById(R.id.bankfont).setOnClickListener(this);
        findViewById(R.id.bankback).setOnClickListener(this);
        pbBankFont = findViewById(R.id.pbBankFont);
        pbBankBack = findViewById(R.id.pbBankBack);
        // 手持银行卡
        pbHoldBank = findViewById(R.id.pbHoldBank);
        ivBankFont = (ImageView) findViewById(R.id.ivBankFont);
        ivBankBack = (ImageView) findViewById(R.id.ivBankBack);
        ivHoldBank = (ImageView) findViewById(R.id.ivHoldBank);
        // 手持银行卡
        ivHoldBank.setOnClickListener(this);
        // 调整ImageView
        int ivW = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int ivH = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measures the front image view with no size limits to get its natural size. That width
        // and height are then pinned on all three photo views, so they show at the same size
        // whatever thumbnail they later hold.
        ivBankFont.measure(ivW, ivW);
        int height = ivBankFont.getMeasuredHeight();
        int width = ivBankFont.getMeasuredWidth();
        ivBankFont.getLayoutParams().width = width;
        ivBankFont.getLayoutParams().height = height;
        ivBankBack.getLayoutParams().width = width;
        ivBankBack.getLayoutParams().height = height;

        // 手持银行卡
        ivHoldBank.getLayoutParams().width = width;
        ivHoldBank.getLayoutParams().height = height;
    }

    /**
     * Photo slot for the next camera result: 0 is front, 1 is back, 2 is the hand-held photo. It
     * is set just before the camera starts and read in setImage when the picture returns.
     */
    private int ImageFlag = 0;
    /**
     * Each photo state field starts as a placeholder and becomes the upload tag once a photo is
     * chosen. It then becomes "...Success" or "...Error" from the upload callbacks. Confirm
     * accepts only the "...Success" values.
     */
    String bankFontPhotoTag = "1"; //银行卡正面
    String bankBackPhotoTag = "2"; //银行卡反面
    String holdBankPhotoTag = "3"; //手持银行卡


    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bankfont) {
            ImageFlag = 0;
            CameraUtil.startCamera(this);
        } else if (id == R.id.bankback) {
            ImageFlag = 1;
            CameraUtil.startCamera(this);
        } else if (id == R.id.ivHoldBank) {
            ImageFlag = 2;
            CameraUtil.startCamera(this);
        } else if (id == R.id.tv_bankname) {
            Intent in = new Intent(this, BankActivity.class);
            startActivityForResult(in, 1);
        } else if (id == R.id.confirm) {
            // The checks run in screen order and stop at the first failure. Values that already
            // passed stay set on bankcard, and a later confirm overwrites them.
            String bankCardNumber = etCardNumber.getText().toString();
            if (StringUtil.isEmpty(bankCardNumber)) {
                showEditTextErrorMsg(etCardNumber, "请输入银行卡号");
                return;
            } else {
                boolean isbank = isBankCard(bankCardNumber);
                if (!isbank) {
                    showEditTextErrorMsg(etCardNumber, "请输入正确的银行卡卡号");
                    return;
                }
            }
            bankcard.setCardNumber(bankCardNumber);
            String holdName = etHolderName.getText().toString();
            if (StringUtil.isEmpty(holdName)) {
                showEditTextErrorMsg(etHolderName, "请输入持卡人名称");
                return;
            }
            bankcard.setHolderName(holdName);
            String holderIDs = etHolderIDs.getText().toString();
            if (StringUtil.isEmpty(holderIDs)) {
                showToast("请输入身份证号");
                return;
            }
            // Only an 18-character ID number reaches the StringUtil.isIDs check. For example, a
            // 15-character entry fails with the format message first.
            if (holderIDs.length() != 18) {
                showToast("您输入的身份证号格式不正确");
                return;
            } else {
                boolean isIDs = StringUtil.isIDs(holderIDs);
                if (isIDs == false) {
                    showToast("请输入正确的身份证号");
                    return;
                }
            }
            bankcard.setHolderIDs(holderIDs);
            String holdPhone = etHolderPhone.getText().toString();
            if (StringUtil.isEmpty(holdPhone)) {
                showEditTextErrorMsg(etHolderPhone, "请输入开卡绑定手机号");
                return;
            }
            // The length is taken from the EditText itself, so the phone number must be exactly 11
            // characters.
            if (etHolderPhone.length() != 11) {
                showEditTextErrorMsg(etHolderPhone, "您输入的开卡绑定手机号格式不正确");
                return;
            }
            bankcard.setBankMobilePhone(holdPhone);
            String bankName = tvBankName.getText().toString();
            if (StringUtil.isEmpty(bankName)) {
                showToast("请选择开户银行");
                return;
            }
            bankcard.setBankName(bankName);
            String fenHangName = etBankFenName.getText().toString();
            bankcard.setFenHangName(fenHangName);
            String zhiHangName = etBankZhiName.getText().toString();
            if (StringUtil.isEmpty(zhiHangName)) {
                showToast("请输入支行名称");
                return;
            }
            bankcard.setZhiHangName(zhiHangName);
            String bankArea = tvBankArea.getText().toString();
            if (StringUtil.isEmpty(bankArea)) {
                showToast("请选择开户地区");
                return;
            }
            // Each photo must have finished uploading with a nonzero response flag. A photo that
            // is still uploading or has failed keeps its "...Photo" or "...Error" state and blocks
            // the bind.
            if (!bankFontPhotoTag.equals("ivBankFontPhotoSuccess")) {
                showToast("请添加银行卡正面照片");
                return;
            }
            if (!holdBankPhotoTag.equals("ivHoldBankPhotoSuccess")) {
                showToast("请添加手持银行卡照片");
                return;
            }
            if (!bankBackPhotoTag.equals("ivBankBackPhotoSuccess")) {
                showToast("请添加银行卡反面照片");
                return;
            }
            // 银行卡账户类型
            Define.AccountType accountType;
            // Reads only the second child of the group and infers the type from whether it is
            // checked. If that child is the company button, checked means PUBLIC and unchecked
            // means PRIVATE; any other button reverses the mapping. With the default personal
            // choice and the company button second, the result is PRIVATE.
            RadioButton rb = (RadioButton) rgAccountTypes.getChildAt(1);
            if (rb.getId() == R.id.rbAccountTypeCompany) {
                if (rb.isChecked()) {
                    accountType = Define.AccountType.PUBLIC;
                } else {
                    accountType = Define.AccountType.PRIVATE;
                }
            } else {
                if (rb.isChecked()) {
                    accountType = Define.AccountType.PRIVATE;
                } else {
                    accountType = Define.AccountType.PUBLIC;
                }
            }
            bankcard.setAccountType(Define.getBankAccountType(accountType));

            doRegist();
        } else if (id == R.id.tv_area) {
            Intent pro = new Intent(this, ProviceActivity.class);
            startActivityForResult(pro, 2);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is treated as a camera result. The picture is read from the fixed file
        // path, and if that file is missing the result is dropped.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                File destination = new File("/sdcard/customer/customer.png");
                FileInputStream in = null;
                try {
                    in = new FileInputStream(destination);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder to sample the photo at roughly one tenth of its width and
                // height. This keeps the bitmap held in memory and later uploaded small.
                options.inSampleSize = 10;
                Bitmap bitmap = BitmapFactory.decodeStream(in, null,
                        options);
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setImage(bitmap);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                // The chosen bank comes back under the "result" extra, and only its name is shown.
                // Confirm later reads that name from the text view.
                Bank bank = (Bank) data.getSerializableExtra("result");
                tvBankName.setText(bank.getName());
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                Province province = (Province) data
                        .getSerializableExtra("province");
                City city = (City) data.getSerializableExtra("city");
                // Province and city go straight into bankcard here, while the text view shows them
                // as "Province-City". Confirm checks only that this text is not empty.
                bankcard.setBankProvince(province.getName());
                bankcard.setBankCity(city.getName());
                tvBankArea.setText(province.getName() + "-" + city.getName());
            }
        }
    }

    private void setImage(Bitmap bm) {
        ImageView imageView = null;
        String type = null;
        String tag = null;
        // Picks the view, upload type and tag for the current slot, and moves that slot's state to
        // the tag. The listener later matches on that tag. An unknown slot returns without
        // uploading or showing anything.
        switch (ImageFlag) {
            case 0:
                imageView = ivBankFont;
                type = "BankCard";
                tag = "ivBankFontPhoto";
                bankFontPhotoTag = tag;
                break;
            case 1:
                imageView = ivBankBack;
                type = "BankCard";
                tag = "ivBankBackPhoto";
                bankBackPhotoTag = tag;
                break;
            // 手持银行卡 开户照片
            case 2:
                imageView = ivHoldBank;
                type = "Customer";
                tag = "ivHoldBankPhoto";
                holdBankPhotoTag = tag;
                break;
            default:
                return;
        }
        // The full decoded bitmap is uploaded, and only a thumbnail built from it is shown in the
        // slot.
        uploadPhoto(tag, type, bm);
        Bitmap tbm = ImageHelper.getThumbBitmap(bm, 80);
        imageView.setImageBitmap(tbm);
    }

    private void uploadPhoto(String tag, String type, Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality value of 100 has no effect on the bytes. The whole
            // image is sent as one byte array, with the tag that routes the callbacks.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] datas = baos.toByteArray();

            getApi().uploadPhoto(this, type, datas, tag, mUploadListener);
        } catch (Exception e) {
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private PayFileUpLoadListener mUploadListener = new PayFileUpLoadListener() {

        @Override
        public void onTransferred(String tag, long progress) {
            // Passes -1 as the maximum because only the current progress is known here.
            putUploadProgress(tag, -1, progress);
        }

        @Override
        public void onStart(String tag, long maxProgress) {
            putUploadProgress(tag, maxProgress, 0);
        }

        @Override
        public void onError(String tag, String msg) {
            putUploadError(tag, msg);
        }

        @Override
        public void onCompelete(String tag, Response result) {
            // Moves the finished "...Photo" tag to the "...Success" state that confirm requires,
            // unless the upload response flag is 0.
            if(result.flag != 0 && tag.equals(bankFontPhotoTag)){//银行卡正面
                bankFontPhotoTag = "ivBankFontPhotoSuccess";
            }
            if(result.flag != 0 && tag.equals(bankBackPhotoTag)){//银行卡反面
                bankBackPhotoTag = "ivBankBackPhotoSuccess";
            }
            if(result.flag != 0 && tag.equals(holdBankPhotoTag)){//手持银行卡
                holdBankPhotoTag = "ivHoldBankPhotoSuccess";
            }
            putUploadCompelete(tag, result);
        }
    };

    private void putUploadProgress(String tag, long maxProgress, long progress) {
        // Maps an upload tag to its progress view and makes that view visible if it is hidden.
        // Tags other than the three photo tags are ignored.
        View v;
        if (tag.equals("ivBankFontPhoto")) {
            v = pbBankFont;
        } else if (tag.equals("ivBankBackPhoto")) {
            v = pbBankBack;
        }
        // 手持银行卡 开户照片
        else if (tag.equals("ivHoldBankPhoto")) {
            v = pbHoldBank;
        } else {
            return;
        }
        if (v.getVisibility() == View.GONE)
            v.setVisibility(View.VISIBLE);
    }

    private void putUploadError(String tag, String errorMsg) {
        View v;
        String photoLabel = null;
        if (tag.equals("ivBankFontPhoto")) {
            v = pbBankFont;
            // Marking the slot as "...Error" keeps confirm blocked until the user takes a new
            // photo and that upload succeeds.
            bankFontPhotoTag = "ivBankFontPhotoError";
            photoLabel = "银行卡正面";
        } else if (tag.equals("ivBankBackPhoto")) {
            v = pbBankBack;
            bankBackPhotoTag = "ivBankBackPhotoError";
            photoLabel = "银行卡反面";
        }
        // 手持银行卡
        else if (tag.equals("ivHoldBankPhoto")) {
            v = pbHoldBank;
            photoLabel = "手持银行卡";
            holdBankPhotoTag = "ivHoldBankPhotoError";
        } else {
            return;
        }
        v.setVisibility(View.GONE);
        showMsg(photoLabel + "上传失败！" + errorMsg);
    }

    private void putUploadCompelete(String tag, Response result) {
        View v;
        String photoName;

        // A flag of 0 stores an empty photo name. Otherwise the name comes from the "name" field
        // of the JSON object in the response data.
        if (result.flag == 0) {
            photoName = "";
        } else {
            JSONObject json = (JSONObject) result.data;
            photoName = json.optString("name");
        }
        String photoLabel = null;
        if (tag.equals("ivBankFontPhoto")) {
            v = pbBankFont;
            bankcard.setBankFontPhoto(photoName);
            photoLabel = "银行卡正面照片";
        } else if (tag.equals("ivBankBackPhoto")) {
            v = pbBankBack;
            bankcard.setBankBackPhoto(photoName);
            photoLabel = "银行卡反面照片";
        }
        //  手持银行卡 开户照片
        else if (tag.equals("ivHoldBankPhoto")) {
            v = pbHoldBank;
            bankcard.setHoldBankCardPhoto(photoName);
            photoLabel = "手持银行卡照片";
        } else
            return;
        v.setVisibility(View.GONE);
        showMsg(photoLabel + (result.flag == 0 ? "上传失败！" : "上传成功！"));
    }

    public static boolean isBankCard(String cardNo) {
        // Accepts 16 to 19 digits, 6 digits plus 10 to 13 digits, or four groups of 4, 4, 4 and 4
        // to 7 digits. Parts may be joined by a dash or space. For example "1234 5678 9012 3456"
        // matches, while "12345" and "1234-5678" do not.
        Pattern p = Pattern.compile("^\\d{16,19}$|^\\d{6}[- ]\\d{10,13}$|^\\d{4}[- ]\\d{4}[- ]\\d{4}[- ]\\d{4,7}$");
        Matcher m = p.matcher(cardNo);
        return m.matches();
    }

    private CustomerAsyncTask mRegistTask = null;

    private void doRegist() {
        // The task is created on the first confirm and reused by later confirms. It reads bankcard
        // and customer when it runs, so it always sends the latest values.
        if (mRegistTask == null) {
            mRegistTask = new CustomerAsyncTask(this) {
                Response res = null;

                // 已是网络地址的照片不再提交
                private String getPhotoName(String photoName) {
                    // Empty names are returned unchanged, and any name containing "http" is sent
                    // as empty. Only names from this session's uploads are submitted.
                    if (StringUtil.isEmpty(photoName))
                        return photoName;
                    if (photoName.contains("http"))
                        return "";
                    else
                        return photoName;
                }

                @Override
                public void onPrepare() {
                    setMessage("正在绑定...请稍后");
                    super.onPrepare();
                }

                public void doInBack() {
                    try {
                        res = RegistBankActivity.this.getApi().bindBankCard(RegistBankActivity.this, customer.getCustomerID()
                                , customer.getCustomerID()
                                , bankcard.getCardNumber()
                                , bankcard.getHolderName()
                                , bankcard.getHolderIDs()
                                , bankcard.getAccountType()
                                , bankcard.getBankMobilePhone()
                                , bankcard.getBankProvince()
                                , bankcard.getBankCity()
                                , bankcard.getBankName()
                                , bankcard.getBankAllName()
                                , bankcard.getFenHangName()
                                , bankcard.getZhiHangName()
                                , bankcard.getUnionNumber()
                                , getPhotoName(bankcard.getBankFontPhoto())
                                , getPhotoName(bankcard.getBankBackPhoto())
                                , getPhotoName(bankcard.getHoldBankCardPhoto()));
                    } catch (PayException e) {
                        e.printStackTrace();
                        // A PayException becomes a response with flag 0 and the exception message.
                        // onPosExcute then shows that message instead of reporting success.
                        res = new Response();
                        res.flag = 0;
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    if (res.flag == 0) {
                        RegistBankActivity.this.showMsg(res.errorMsg);
                    } else {
                        RegistBankActivity.this.showMsg("绑定成功!");
                        // On success this screen closes and the login screen opens with the
                        // activity context kept in mContext.
                        RegistBankActivity.this.finish();
                        LoginActivity.lanuch(mContext);
                    }
                }
            };
        }
        mRegistTask.excute();
    }

    private void showEditTextErrorMsg(EditText et, String msg) {
        // The error is shown on the field and focus moves there, so the user lands on the input
        // that failed.
        et.setError(msg);
        et.requestFocus();
    }

    DropDownPopupWindow mPopupWindow = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the popup is showing, the back key only closes it and is consumed. Otherwise the
        // base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow != null
                && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            ProcessController.createController("regsit");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessController.createController("regsit");
    }


}
