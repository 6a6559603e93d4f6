/*
 * Shows the logged-in customer's payment QR code and lets the user save it to the gallery or dial
 * a help number. onCreate reads the pid extra and then builds the views. The code text is put
 * together from the system config URL, the customer ID and pid, and ZXing encodes it into a
 * bitmap. After that, a background request fetches a scan config that can show a cashback line.
 * The save action draws the whole code layout to a bitmap, writes it as a JPEG and registers it
 * with MediaStore, and the header's right action leaves for the query screen.
 */
package com.teltalio.customer.qrcodepayment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.model.ProcessAction;
import com.teltalio.model.SystermConfig;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class QRcodePaymentActivity extends WeijinBaseActivity implements
		View.OnClickListener
{
	private TextView returnMoney;
	private LinearLayout rlView;

	/**
	 * MONTAGE and POSTFIX wrap the customer ID and pid in stitchingString.
	 */
	private final String MONTAGE = "/union/OCP/";
	private final String POSTFIX = "/.aspx";
	private ImageView ivQRcode;
	private Bitmap QRbmp = null;
	private Bitmap saveBitmap;
	private TextView customerName;
	private TextView scan_pay;
	private TextView sava_pic;
	private TextView tell;
	private TextView tell_hint;
	private String QRString = null;
	private String pid;
	/**
	 * Size of the encoded code in pixels, also used as the row stride of the pixel array in
	 * createQRImage, so both must match the bitmap dimensions.
	 */
	private final int QR_WIDTH = 600;
	private final int QR_HEIGHT = 640;

	/**
	 * Entry point for other screens; pas goes in as a Serializable extra, so the cast throws if
	 * the list implementation is not Serializable.
	 */
	public static void open(Context ctx, String pid, List<ProcessAction> pas)
	{
		Intent intent = new Intent(ctx, QRcodePaymentActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("ListPA", (Serializable) pas);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_payment);
		setCenter("二维码支付");
		setHeaderBackground(getResources().getColor(R.color.white));
		setLeft(R.drawable.icon_arrow_left);
		setRightSize(adaptableText(4), "查询结果");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// init must run before initView because the QR text built in initView needs pid; getConfig
		// sends pid too.
		init();
		initView();
		getConfig();
	}

	/**
	 * Converts a dp value to whole pixels with rounding, e.g. 4 at density 2.0 gives 4*2+0.5 =
	 * 8.5, truncated to 8.
	 */
	private int adaptableText(int textSize)
	{
		float density = getResources().getDisplayMetrics().density;
		return (int) (textSize * density + 0.5f);
	}
	
	private CustomerAsyncTask task;
	/**
	 * The task is created once and reused on later calls. doInBack turns a PayException into a
	 * Response with flag 1 and the error text, so onPosExcute only touches the cashback line when
	 * flag is 0.
	 */
	private void getConfig()
	{
		if(task==null)
		{
			task = new CustomerAsyncTask(this){

				com.teltalio.pay.http.Response res;
				@Override
				public void doInBack()
				{
					try
					{
						res = PayInterface.getMainScanConfig(QRcodePaymentActivity.this, 
								BaseApplication.baseUrl, 
								BaseApplication.getLoginUserCustromID(), 
								pid);
					}catch (PayException e)
					{
						e.printStackTrace();
						res = new com.teltalio.pay.http.Response();
						res.flag=1;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute()
				{
					super.onPosExcute();
					if(res.flag==0)
					{
						// On success the payload's "Data" object may carry SoloCreditPercent, e.g.
						// 5 shows the rebate sentence ending in "5%"; without it the line is
						// hidden.
						JSONObject data = (JSONObject) res.data;
						JSONObject json = data.optJSONObject("Data");
						if(json.has("SoloCreditPercent"))
						{//立返
							returnMoney.setText("立返支付总额的"+json.opt("SoloCreditPercent")+"%");
							returnMoney.setVisibility(View.VISIBLE);
						}else
						{
							returnMoney.setVisibility(View.GONE);
						}
					}
				}
				
			};
		}
		task.excute();
	}

	private void init()
	{
		pid = getIntent().getStringExtra("pid");
	}

	private void initView()
	{
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fzxs.TTF");
		rlView = (LinearLayout) findViewById(R.id.boday);
		ivQRcode = (ImageView) findViewById(R.id.ivQRcode);
		customerName = (TextView) findViewById(R.id.customerName);
		scan_pay = (TextView) findViewById(R.id.scan_pay);
		returnMoney = (TextView) findViewById(R.id.return_money);
		sava_pic = (TextView) findViewById(R.id.sava_pic);
		tell = (TextView) findViewById(R.id.tell);
		tell_hint = (TextView) findViewById(R.id.tell_hint);
		paymentTag();
		((TextView) findViewById(R.id.scan)).setTypeface(typeface);
		((TextView) findViewById(R.id.qrcoder)).setTypeface(typeface);
		((TextView) findViewById(R.id.finish_p)).setTypeface(typeface);
		scan_pay.setTypeface(typeface);
		returnMoney.setTypeface(typeface);
		customerName.setTypeface(typeface);
		tell_hint.setTypeface(typeface);
		tell.setTypeface(typeface);

		// The short name is preferred, and the full customer name is used when it is empty.
		if(StringUtil.isEmpty(BaseApplication.getLoginUser().getShortName()))
		{
			customerName.setText(BaseApplication.getLoginUser().getCustomerName());			
		}else
		{
			customerName.setText(BaseApplication.getLoginUser().getShortName());
		}
		tell.setText(getResources().getString(R.string.qa_num));
		// When no code can be built, the whole code layout is hidden.
		QRbmp = getQRBitmap();
		if (QRbmp != null)
		{
			Drawable drawable = bitmapToDrawable(QRbmp);
			ivQRcode.setBackground(drawable);
		} else
		{
			rlView.setVisibility(View.GONE);
		}
		// These text sizes go through the same dp rounding as the header label.
		scan_pay.setTextSize(adaptableText(8));
		returnMoney.setTextSize(adaptableText(9));
		sava_pic.setOnClickListener(this);
		findViewById(R.id.ll_tell).setOnClickListener(this);
	}

	/**
	 * 支付标识的显示
	 */
	private void paymentTag()
	{
		TextView wx = (TextView) findViewById(R.id.wx_tag);
		TextView qq = (TextView) findViewById(R.id.qq_tag);
		TextView ali = (TextView) findViewById(R.id.ali_tag);
		TextView bd = (TextView) findViewById(R.id.bd_tag);
		TextView jd = (TextView) findViewById(R.id.jd_tag);
		// Each payment logo is shown only when its integer resource is 0; any other value hides
		// it.
		if (getResources().getInteger(R.integer.qrcode_wx_tag) == 0){
			wx.setVisibility(View.VISIBLE);
		} else wx.setVisibility(View.GONE);
		if (getResources().getInteger(R.integer.qrcode_qq_tag) == 0){
			qq.setVisibility(View.VISIBLE);
		} else qq.setVisibility(View.GONE);
		if (getResources().getInteger(R.integer.qrcode_ali_tag) == 0){
			ali.setVisibility(View.VISIBLE);
		} else ali.setVisibility(View.GONE);
		if (getResources().getInteger(R.integer.qrcode_bd_tag) == 0){
			bd.setVisibility(View.VISIBLE);
		} else bd.setVisibility(View.GONE);
		if (getResources().getInteger(R.integer.qrcode_jd_tag) == 0){
			jd.setVisibility(View.VISIBLE);
		} else jd.setVisibility(View.GONE);
	}


	@Override
	protected void doRight()
	{
		// The right header label leads to the query screen.
		super.doRight();
		QRCodeQuery();
	}

	/** 将指定View绘制为Bitmap */
	public Bitmap createViewBitmap(View v)
	{
		// Draws the view at its current laid-out size, so it must be called after layout;
		// createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	private Bitmap getQRBitmap()
	{
		SystermConfig systemConfig = BaseApplication.getSystemConfig();
		// QRString stays null when there is no config or its OCP URL is empty, and createQRImage
		// then reports failure and returns null.
		if (systemConfig != null)
		{
			if (!StringUtil.isEmpty(systemConfig.getOPCURL()))
			{
				String OPCurl = systemConfig.getOPCURL();
				QRString = stitchingString(OPCurl);
			}
		}
		return createQRImage(QRString);
	}

	private String stitchingString(String OPCURL)
	{
		// Example: base B, customer ID C and pid P give "B/union/OCP/C/P/.aspx"; a null base or
		// pid gives null.
		return (OPCURL != null && pid != null) ? OPCURL + MONTAGE
				+ BaseApplication.getLoginUserCustromID() + "/" + pid
				+ POSTFIX : null;
	}

	@Override
	protected void doLeft()
	{
		super.doLeft();
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_tell:
			callPhone();
			break;
		case R.id.sava_pic:
			// The image saved is rlView, the layout holding the code and its labels, not the code
			// bitmap alone.
			if (ivQRcode != null)
			{
				saveBitmap = createViewBitmap(rlView);
				if (saveBitmap != null)
				{
					// downImage shows its own failure message, so only success is reported here.
					if (downImage(saveBitmap))
						showMsg("保存到本地图库");
				} else
				{
					showMsg("保存失败");
				}
			}
			break;
		default:
			break;
		}
	}

	/** 拨打电话 */
	public void callPhone()
	{
		try
		{
			// ACTION_DIAL only opens the dialer with the number from the tell label filled in; any
			// exception, such as having no dialer app, becomes a message.
			Uri uri = Uri.parse("tel:" + tell.getText().toString());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} catch (Exception e)
		{
			showMsg("该设备不支持拨号");
		}
	}

	private void QRCodeQuery()
	{
		// This screen finishes before the query screen starts, so going back from there does not
		// return here.
		finish();
		startActivity(new Intent(this, QRCodeQueryActivity.class));
	}

	private Drawable bitmapToDrawable(Bitmap bitmap)
	{
		return new BitmapDrawable(getResources(), bitmap);
	}

	/**
	 * 保存文件到本地相册
	 */
	private boolean downImage(Bitmap bmp)
	{
		// The file goes to <external storage>/<package name>/QR and is named after the customer,
		// so later saves for the same customer use the same path.
		File appDir = new File(Environment.getExternalStorageDirectory(), "/"
				+ getPackageName() + "/QR");
		if (!appDir.exists())
		{
			appDir.mkdirs();
		}
		String fileName = BaseApplication.getLoginUser().getCustomerName()
				+ ".jpg";
		File file = new File(appDir, fileName);
		if (file.exists())
		{
			file.deleteOnExit();
		}
		String path = file.getPath();
		// try-with-resources closes the stream on both success and failure; the JPEG is written at
		// quality 100.
		try (FileOutputStream fos = new FileOutputStream(file))
		{
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			showMsg("保存失败"); // 文件没找到
			return false;
		} catch (IOException e)
		{
			e.printStackTrace();
			showMsg("保存失败"); // IO流异常
			return false;
		}

		try
		{
			// Registering the written file with MediaStore makes it visible in the gallery; a
			// FileNotFoundException here also counts as failure.
			MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			showMsg("保存失败"); // 文件没找到
			return false;
		}
		return true;
	}

	/********************* 生成二维码图像 **************************/
	private Bitmap createQRImage(String url)
	{
		try
		{
			// Null or empty text skips encoding and shows a failure message.
			if (url == null || "".equals(url) || url.length() < 1)
			{
				showMsg("生成二维码失败");
				return null;
			}
			int width = QR_WIDTH, height = QR_HEIGHT;
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint lets non-ASCII characters in the text be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// One ARGB pixel per matrix cell, black for set and white for clear; with a row stride
			// of 600, x=5, y=2 is index 2*600+5 = 1205 of 384000.
			int[] pixels = new int[width * height];

			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					if (bitMatrix.get(x, y))
					{
						pixels[y * QR_WIDTH + x] = Color.BLACK;
					} else
					{
						pixels[y * QR_WIDTH + x] = Color.WHITE;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (WriterException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/********************** 生成二维码图像结束 ***********************/
}
