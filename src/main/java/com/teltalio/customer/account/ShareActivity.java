/*
 * Builds the promotion screen: a QR code for a share link, the user's promoted-member count and
 * profit, and share buttons that hand the text, link and saved QR image to ShareModelActivity.
 * onCreate starts two requests. getWXInfo fetches the WeChat app id and key, and on success
 * parsJson stores them and calls init; only then are the promotion ID, QR file path, share URL and
 * QR image set up. getHistory fetches account information and redraws count and profit through
 * showData, so those views show whichever response arrives last.
 */
package com.teltalio.customer.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.R;
import com.teltalio.customer.enty.CustomerInfo;
import com.teltalio.customer.permission.BaseRequestPermissionActivity;
import com.teltalio.model.SystermConfig;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.QRCUtil;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class ShareActivity extends BaseRequestPermissionActivity implements View.OnClickListener{
	private static final String TAG = "ShareActivity";
	private static String QRName = "shareQR.png";
	private static String bmFilePath = "";

	private ImageView iv_qr;
	/**
	 * Side length in pixels of the generated QR code; initView replaces this default with the
	 * screen width before any code is drawn.
	 */
	private int w = 720;
	private Bitmap bm = null;
	private String selfPromotionID = null;

	/**
	 * A fixed 180 by 180 bitmap, created on the first save and reused for every later save.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Cached SMS download text; it stays empty until a system config with at least one URL is
	 * found.
	 */
	private String promotionString = "";
	private TextView promotion_member;
	private TextView promotion_profit;
	private String androidUrl;
	private String iosUl;
	private String shareUrl = "";
	private String dataKey = null;
	private CustomerAsyncTask historyTask = null;
	private String WXAppID = null;
	private String WXAppKey = null;
	private CustomerAsyncTask task = null;
	private TextView profile_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		profile_text = (TextView) this.findViewById(R.id.profile_text);
		dataKey = StringUtil.getHexString(8);
		initView();
		getWXInfo();
		getHistory();
	}
	
	private void getHistory(){
		
		// The task object is created once and reused, but excute runs on every call.
		if(historyTask == null){
			historyTask = new CustomerAsyncTask(this){
				Response res = null;
				@Override
				public void onPrepare() {
					this.setMessage("正在获取数据...");
					super.onPrepare();
				}
				@Override
				public void doInBack() {
					
					try {
						res = ShareActivity.this.getApi().getMerchant_Account_Information(ShareActivity.this,BaseApplication.getLoginUser().getCustomerID());
					} catch (PayException e) {
						e.printStackTrace();
						// A failure becomes a response with flag 1 and the exception text, so
						// onPosExcute shows the error instead of reading data.
						res = new com.teltalio.pay.http.Response();
						res.flag = 1;
						res.errorMsg = e.getMessage();
					}
				}
				
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// Flag 0 means success; only then is data cast to a JSONObject and parsed.
					if(res.flag == 0){
						JSONObject jsonObject = (JSONObject)res.data;
						parsJsons(jsonObject);
					}else{
						ShareActivity.this.showMsg(res.errorMsg);
					}
				}
				
			};
		}historyTask.excute();
	}
	
	private void parsJsons(JSONObject jsonObject) {
		CustomerInfo customerInfo = null;
		// A null object leaves customerInfo null, so the views keep their current text.
		if(jsonObject != null){
			CustomerInfo.getCustomerInfos(jsonObject);
			customerInfo = new CustomerInfo(jsonObject);
		}
		if(customerInfo != null){
			showData(customerInfo);
		}
	}
	
	/**
	 * A positive total shows the number with a suffix in the dark color, and anything else shows a
	 * gray hint. Profit follows the same rule with a currency sign in front, so 12.5 shows as
	 * ¥12.5.
	 */
	private void showData(CustomerInfo customerInfo){
		if(customerInfo.getPromotionInfo().getTotal() > 0){
			promotion_member.setTextColor(this.getResources().getColor(R.color.black_light));
			promotion_member.setText(customerInfo.getPromotionInfo().getTotal()+"人");
		}else{
			promotion_member.setTextColor(this.getResources().getColor(R.color.text_gray_hint));
			promotion_member.setText("好可惜，还没有好友喔!");
		}
		if(customerInfo.getPromotionInfo().getProfit() > 0){
			promotion_profit.setTextColor(this.getResources().getColor(R.color.black_light));
			promotion_profit.setText("¥"+customerInfo.getPromotionInfo().getProfit());
		}else{
			promotion_profit.setTextColor(this.getResources().getColor(R.color.text_gray_hint));
			promotion_profit.setText("加把劲，胜利就在前方!");
		}
		
	}
	private void initView(){
		this.setCenter("我要推广");
		setLeft(R.drawable.icon_arrow_left);
		iv_qr = (ImageView) findViewById(R.id.profile_qr);
		w = Config._ScreenWidth;
		promotion_member = (TextView) findViewById(R.id.promotion_member);
		promotion_profit = (TextView) findViewById(R.id.promotion_profit);
		this.findViewById(R.id.share_friends).setOnClickListener(this);
		this.findViewById(R.id.share_circle).setOnClickListener(this);
	}
	
	

	/**
	 * Runs from parsJson once the WeChat info has arrived, not from onCreate.
	 */
	protected void init(){
		selfPromotionID = BaseApplication.getLoginUser().getPromotionID();
		// Without a promotion ID the screen closes at once, before any file path or QR code is
		// set.
		if(StringUtil.isEmpty(selfPromotionID)){
			showToast("未获取到推广人号码");
			finish();
			return;
		}
		// The image goes to the external storage root when it is mounted, otherwise to the app's
		// private files directory, named shareQR.png in both cases.
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			bmFilePath = Environment.getExternalStorageDirectory() + "/"+ QRName;
		} else {
			bmFilePath = this.getApplicationContext()
					.getFilesDir().getAbsolutePath() +"/"+ QRName;
		}
		setBitmap();
		// Same display rule as showData, but using the login user's cached promotion info.
		if(BaseApplication.getLoginUser().getPromotionInfo().getTotal() > 0){
			promotion_member.setTextColor(this.getResources().getColor(R.color.black_light));
			promotion_member.setText(BaseApplication.getLoginUser().getPromotionInfo().getTotal()+"人");
		}else{
			promotion_member.setTextColor(this.getResources().getColor(R.color.text_gray_hint));
			promotion_member.setText("好可惜，还没有好友喔!");
		}
		if(BaseApplication.getLoginUser().getPromotionInfo().getProfit() > 0){
			promotion_profit.setTextColor(this.getResources().getColor(R.color.black_light));
			promotion_profit.setText("¥"+BaseApplication.getLoginUser().getPromotionInfo().getProfit());
		}else{
			promotion_profit.setTextColor(this.getResources().getColor(R.color.text_gray_hint));
			promotion_profit.setText("加把劲，胜利就在前方!");
		}
	}
	
	private void setBitmap(){
		// The share URL and QR code are built only once WXAppID has been set.
		if(WXAppID != null){
		// The link joins the share_url resource with a fixed page path and three query parameters:
		// PromotionID, BusinessAreaID and CustomerID.
		shareUrl = getString(R.string.share_url) + "/union/apppromotion.html?PromotionID=" + BaseApplication.getLoginUser().getPromotionID()
						+ "&BusinessAreaID=" + BaseApplication.getBusinessAreaID()
						+ "&CustomerID=" + BaseApplication.getLoginUserCustromID();
					LogUtil.log(TAG, "shareUrl;"+shareUrl+";WXAppID:"+WXAppID);
					// The code is saved to file first, then passed with radius 10 to
					// QRCUtil.rectRoundBitmap for display in iv_qr.
					bm = QRCUtil.CreateQRCCode(shareUrl, w, w);
			
					saveBtimap(bm);
					QRCUtil.rectRoundBitmap(this, bm, iv_qr, 10f);
		}
	}

	// Scales the QR code onto a white 180x180 bitmap and saves it for sharing
	private void saveBtimap(Bitmap bm) {
		if(mBitmap == null)
			mBitmap = Bitmap.createBitmap(180, 180, Bitmap.Config.RGB_565);
        // Because the bitmap is reused across calls, clearing it to white first removes the
        // previous image.
        mBitmap.eraseColor(Color.WHITE);

        Canvas mCanvas = new Canvas(mBitmap);
        // The source is the whole QR image and the target is the whole 180-pixel square, so a
        // 720-pixel code is scaled by 0.25.
        mCanvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
        BMapUtil.saveAsFile(mBitmap, bmFilePath);
	}
	
	
	@Override
	public void onClick(View v) {
		// selfPromotionID, shareUrl and bmFilePath are only filled after init, so sharing earlier
		// sends empty or null values.
		String shareText = "我的推广人号码:" + selfPromotionID;
		switch (v.getId()) {
			// The two buttons differ only in the tag passed as the fourth argument, wechatShare0
			// or wechatShare1.
			case R.id.share_friends:
				ShareModelActivity.launch(this, shareText, shareUrl, "wechatShare0", "", bmFilePath,WXAppID,WXAppKey);
				break;
			case R.id.share_circle:
				ShareModelActivity.launch(this, shareText, shareUrl, "wechatShare1", "", bmFilePath, WXAppID, WXAppKey);
				break;
		}
	}	
	
	private String packPromotionString() {
		// The text is built only while it is empty; a missing system config returns an empty
		// string without caching, so the next call tries again.
		if(StringUtil.isEmpty(promotionString)){
			
			SystermConfig SystermConfig = BaseApplication.onGetSystemConfig();
			if(SystermConfig == null)
				return "";
			
			androidUrl = SystermConfig.getUrl();
			iosUl = SystermConfig.getIosUrl();
			// The header line is added only when both URLs exist; each URL that is present is then
			// appended on its own line.
			if(!StringUtil.isEmpty(androidUrl) && !StringUtil.isEmpty(iosUl))
				promotionString += "下面是应用下载地址,请点击下载";
			if(!StringUtil.isEmpty(androidUrl))
				promotionString += "\n安卓版应用下载地址:"+ androidUrl;
			if(!StringUtil.isEmpty(iosUl))
				promotionString += "\n苹果版应用下载地址:"+iosUl;
			
		}	
		return promotionString;
	}
	
	/**
	 * Opens the SMS composer with the promotion number followed by the download text from
	 * packPromotionString.
	 */
	public void messageShare(){
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(
				Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", "我的推广号："+selfPromotionID+"\n"+packPromotionString());
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}
	
	private void getWXInfo(){
		if(task == null){
			try {
				task = new CustomerAsyncTask(this){

					com.teltalio.model.response.Response res;
					@Override
					public void onPrepare() {
						super.onPrepare();
						ShareActivity.this.showProgress("正在获取微信信息...");
					}

					@Override
					public void doInBack() {
						try {
							res = new UnionApi(ShareActivity.this,
									BaseApplication.unionBaseUrl).getCustomerOfficialAccounts(BaseApplication.getLoginUserCustromID());
						} catch (PayException e) {
							e.printStackTrace();
							res = new com.teltalio.model.response.Response();
							res.flag = com.teltalio.model.response.Response.FLAG.FAIL;
							res.errorMessage = e.getMessage();
						}
					}

					@Override
					public void onPosExcute() {
						super.onPosExcute();
						// The progress dialog is closed before the result is checked, so it goes
						// away on success, on failure and on a null result.
						ShareActivity.this.cancelProgress();
						// A PayException is turned into a FAIL response, so its message is shown.
						if(res == null) {
							return;
						}
						if(res.flag == com.teltalio.model.response.Response.FLAG.FAIL) {
							ShareActivity.this.showMsg(res.errorMessage);
						} else {
							JSONObject jsonObject = (JSONObject)res.data;
							ShareActivity.this.parsJson(jsonObject);
						}
					}
				};
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		task.excute();
	}

	/**
	 * Reads APPID and APPKEY, as empty strings when they are absent, then runs init; this is the
	 * only call to init in this class.
	 */
	protected void parsJson(JSONObject jsonObject) {
		WXAppID = jsonObject.optString("APPID");
		WXAppKey = jsonObject.optString("APPKEY");
		init();
	}
}
