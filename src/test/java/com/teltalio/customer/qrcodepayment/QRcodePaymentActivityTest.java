/*
 * Tests QRcodePaymentActivity, opened the way a user opens it: from the home grid cell, through
 * ProductsActivity. The test then waits through reflection until the screen's scan-config task
 * stops running. It checks the merchant name, the QR image (decoded with ZXing back to the payment
 * address), the rebate text and the payment tags. Other tests cover falling back when fields are
 * missing, saving the image to the gallery, the dial row, and a payment made by posting to the
 * decoded address, which QRCodeQueryActivity then lists. browse plays the payer's browser against
 * the local server.
 */
package com.teltalio.customer.qrcodepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.model.ProcessAction;
import com.teltalio.payplugin.PayManager;

import com.teltalio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class QRcodePaymentActivityTest extends StandInTest {

	private static final String ADDRESS = "http://127.0.0.1:" + Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT)
			+ "/union/OCP/C20160001/P8901/.aspx";

	/** Opens the screen as the home grid's 二维码扫码付 does, through the product list. */
	private static QRcodePaymentActivity openFromHome() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View cell = null;
		// Searches at most the first two pages and stops after the page where the cell is found,
		// so the cell must be on one of these pages.
		for (int page = 0; cell == null && page < 2; page++) {
			ViewGroup grid = (ViewGroup) main.findViewById(R.id.main_home_grid);
			for (int r = 0; r < grid.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) grid.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++) {
					if ("二维码扫码付".contentEquals(((TextView) row.getChildAt(c).findViewById(R.id.app_name)).getText())) {
						cell = row.getChildAt(c);
					}
				}
			}
			main.findViewById(R.id.main_home_next).performClick();
		}
		cell.performClick();
		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// ProductsActivity starts the QR screen only after its own work, so the test waits until a
		// launch has been recorded.
		waitFor(() -> shadowOf(products).peekNextStartedActivity() != null);
		return configured(Robolectric.buildActivity(QRcodePaymentActivity.class,
				shadowOf(products).getNextStartedActivity()).setup().get());
	}

	/** Waits until the screen's scan-config request has been answered. */
	private static QRcodePaymentActivity configured(QRcodePaymentActivity activity) throws Exception {
		// task and running are private fields, read through reflection; the screen counts as
		// configured once the task's running flag is false.
		Field task = QRcodePaymentActivity.class.getDeclaredField("task");
		Field running = CustomerAsyncTask.class.getDeclaredField("running");
		task.setAccessible(true);
		running.setAccessible(true);
		waitFor(() -> {
			try {
				return !running.getBoolean(task.get(activity));
			} catch (IllegalAccessException e) {
				// Checked exceptions cannot leave the lambda, so this one is wrapped.
				throw new RuntimeException(e);
			}
		});
		return activity;
	}

	private static String decode(QRcodePaymentActivity activity) throws Exception {
		// The QR code is the background of ivQRcode. Its pixels are copied row by row with the
		// width as stride and binarized before QRCodeReader decodes them.
		Bitmap b = ((BitmapDrawable) activity.findViewById(R.id.ivQRcode).getBackground()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}

	private static String text(QRcodePaymentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The payer's browser: GET, or POST a form when one is given; returns the page. */
	private static String browse(String address, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// Without a form this is a GET; setDoOutput turns the request into a POST whose body is
		// the form in UTF-8.
		if (form != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theScreenShowsTheNameTheCodeOfTheAddressTheRebateAndTheTags() throws Exception {
		QRcodePaymentActivity activity = openFromHome();
		// The title bar's background must be plain white.
		assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.title_view).getBackground()).getColor());
		assertEquals("明珠商贸", text(activity, R.id.customerName));
		// The code must hold exactly ADDRESS.
		assertEquals(ADDRESS, decode(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.return_money).getVisibility());
		// The rebate text comes from the merchant's SoloCreditPercent; the next test removes that
		// value and the row is hidden.
		assertEquals("立返支付总额的50%", text(activity, R.id.return_money));
		// Each pair links a tag view to an integer resource; a resource value of 0 means the tag
		// is shown and any other value hides it. For example, qrcode_wx_tag = 0 makes wx_tag
		// VISIBLE.
		int[][] tags = { { R.id.wx_tag, R.integer.qrcode_wx_tag }, { R.id.ali_tag, R.integer.qrcode_ali_tag },
				{ R.id.qq_tag, R.integer.qrcode_qq_tag }, { R.id.bd_tag, R.integer.qrcode_bd_tag },
				{ R.id.jd_tag, R.integer.qrcode_jd_tag } };
		for (int[] tag : tags) {
			assertEquals(activity.getResources().getInteger(tag[1]) == 0 ? View.VISIBLE : View.GONE,
					activity.findViewById(tag[0]).getVisibility());
		}
	}

	@Test
	public void withoutShortNameOrRebateOrOpcurlTheScreenSaysSo() throws Exception {
		// The user JSON is fetched through a real login, then ShortName and OPCURL are removed and
		// saved back. SoloCreditPercent is removed from the server's scan config.
		JSONObject user = (JSONObject) PayManager.getInstance(BaseApplication.baseUrl)
				.login(RuntimeEnvironment.getApplication(), ACCOUNT, PASSWORD).data;
		user.remove("ShortName");
		user.getJSONObject("SystemConfig").remove("OPCURL");
		StandInServer.platform().merchant(ACCOUNT).getJSONObject("memberPay").getJSONObject("scanConfig").remove("SoloCreditPercent");
		BaseApplication.saveLoginUser(ACCOUNT, user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRcodePaymentActivity.class)
				.putExtra("pid", "P9999").putExtra("ListPA", new ArrayList<ProcessAction>());
		// Only create() is called, so the test can make the rebate row visible before the config
		// answer arrives and prove that the answer hides it.
		QRcodePaymentActivity activity = Robolectric.buildActivity(QRcodePaymentActivity.class, intent).create().get();
		activity.findViewById(R.id.return_money).setVisibility(View.VISIBLE);
		configured(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.return_money).getVisibility());
		// Without ShortName the full customer name is shown.
		assertEquals("兰州明珠商贸有限公司", text(activity, R.id.customerName));
		// Without OPCURL the body is hidden and the QR failure toast is shown.
		assertEquals(View.GONE, activity.findViewById(R.id.boday).getVisibility());
		assertEquals("生成二维码失败", ShadowToast.getTextOfLatestToast());
	}

	/** insertImage decodes the file: real graphics. */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void saveWritesTheBodyAsAJpegNamedAfterTheMerchantIntoTheGallery() throws Exception {
		QRcodePaymentActivity activity = openFromHome();
		activity.findViewById(R.id.sava_pic).performClick();
		// The picture is stored under the package name's QR folder and named after the customer's
		// full name.
		File file = new File(Environment.getExternalStorageDirectory(),
				activity.getPackageName() + "/QR/兰州明珠商贸有限公司.jpg");
		try (InputStream in = new FileInputStream(file)) {
			// 0xFF 0xD8 is the start marker that begins every JPEG file.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		// The image is also inserted into the MediaStore external images table.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals("保存到本地图库", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePhoneRowOpensTheDialer() throws Exception {
		QRcodePaymentActivity activity = openFromHome();
		activity.findViewById(R.id.ll_tell).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial number is the qa_num string resource.
		assertEquals("tel:" + activity.getString(R.string.qa_num), dial.getDataString());
	}

	@Test
	public void aPaymentThroughTheCodeIsListedByTheQuery() throws Exception {
		QRcodePaymentActivity activity = openFromHome();
		String address = decode(activity);
		// A GET of the address returns the payer's page, which shows the merchant's short name.
		assertTrue(browse(address, null).contains("明珠商贸"));
		// The merchant's balance must rise by exactly the paid amount; for example, 100.00 before
		// becomes 125.00.
		BigDecimal before = StandInServer.platform().balance(ACCOUNT);
		assertTrue(browse(address, "money=25.00&authCode=134567890123456789").contains("支付成功"));
		assertEquals(before.add(new BigDecimal("25.00")), StandInServer.platform().balance(ACCOUNT));

		// The header's right button opens the query screen and finishes this screen.
		activity.findViewById(R.id.tvHeaderRight).performClick();
		assertTrue(activity.isFinishing());
		QRCodeQueryActivity query = Robolectric.buildActivity(QRCodeQueryActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = (ListView) query.findViewById(R.id.payment_history_list);
		// The history loads asynchronously, and the merchant's only listed payment is the one just
		// made.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("25.00", ((TextView) row.findViewById(R.id.payment_money)).getText().toString());
		assertEquals("查询结果", ((TextView) query.findViewById(R.id.tvHeaderCenter)).getText().toString());
	}
}
