/*
 * Robolectric tests of the share screen. Each test logs in, builds ShareActivity and waits until
 * its QR image is drawn. It then reads the promotion texts and checks the intents that the two
 * share buttons start. The first test decodes the saved QR picture with ZXing to prove it encodes
 * ADDRESS, then drives ShareModelActivity with the same intent. The second test changes the served
 * merchant's PromotionInfo before opening, so the zero case is shown.
 */
package com.teltalio.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * NATIVE graphics mode gives Bitmaps real pixels, so the saved PNG can be read back and decoded as
 * a QR code.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest extends StandInTest {

	/**
	 * The port comes from the standin.port system property, falling back to
	 * StandInServer.DEFAULT_PORT, so it matches the server the tests talk to.
	 */
	private static final String ADDRESS = "http://127.0.0.1:" + Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT)
			+ "/union/apppromotion.html?PromotionID=TG20160001&BusinessAreaID=0931&CustomerID=C20160001";

	private static ShareActivity open() throws Exception {
		login();
		final ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// The QR drawable is set asynchronously; waiting for it lets callers read the screen and
		// click the share buttons straight away.
		waitFor(() -> ((ImageView) a.findViewById(R.id.profile_qr)).getDrawable() != null);
		return a;
	}

	private static String text(ShareActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Copies the ARGB pixels row by row into one array (180 by 180 gives 32400 entries for the
	 * saved picture), binarizes them and decodes them; the reader throws if it finds no QR code.
	 */
	private static String decode(Bitmap bm) throws Exception {
		int[] pixels = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/**
	 * Clicks the button, checks the extras both share buttons must carry, and returns the intent
	 * so the caller can check type and picture.
	 */
	private static Intent share(ShareActivity a, int id) {
		a.findViewById(id).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareModelActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("我的推广人号码:TG20160001", intent.getStringExtra("text"));
		assertEquals(ADDRESS, intent.getStringExtra("url"));
		assertEquals("wx5f2a9c01d3e4b678", intent.getStringExtra("appID"));
		return intent;
	}

	@Test
	public void qrCodeHoldsTheShareAddressAndBothSharesHandItOn() throws Exception {
		ShareActivity a = open();
		// The profit text can arrive after the QR image, so the test waits for the "¥" prefix
		// before reading any numbers.
		waitFor(() -> text(a, R.id.promotion_profit).startsWith("¥"));
		assertEquals("3人", text(a, R.id.promotion_member));
		assertEquals("¥12.5", text(a, R.id.promotion_profit));

		Intent friends = share(a, R.id.share_friends);
		assertEquals("wechatShare0", friends.getStringExtra("type"));
		byte[] png = Files.readAllBytes(new File(friends.getStringExtra("picturePath")).toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(180, saved.getWidth());
		assertEquals(180, saved.getHeight());
		assertEquals(ADDRESS, decode(saved));
		// The same intent is fed into ShareModelActivity, so the send tap sees exactly the extras
		// the share screen handed on.
		ShareModelActivity model = Robolectric.buildActivity(ShareModelActivity.class, friends).setup().get();
		model.findViewById(R.id.share_send).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(model.isFinishing());
		assertEquals("wechatShare1", share(a, R.id.share_circle).getStringExtra("type"));
	}

	@Test
	public void noPromotionYetShowsTheTwoEncouragements() throws Exception {
		JSONObject info = StandInServer.platform().merchant(ACCOUNT).getJSONObject("info");
		// This is changed before open(), so the screen loads a total and profit of zero.
		info.put("PromotionInfo", new JSONObject().put("Total", 0).put("Profit", 0));
		ShareActivity a = open();
		assertEquals("好可惜，还没有好友喔!", text(a, R.id.promotion_member));
		assertEquals("加把劲，胜利就在前方!", text(a, R.id.promotion_profit));
	}
}
