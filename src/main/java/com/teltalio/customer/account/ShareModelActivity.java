/*
 * Shows a preview of a WeChat web-page share and sends it when the send button is tapped. launch
 * puts the share fields into the intent, and onCreate reads them back into fields. onCreate then
 * fills the title, text, link and optional picture views, and picks the screen title from the
 * type. onClick hands the same fields to WeiXinShare with either the chat scene or the
 * friends'-circle scene. A successful share closes the screen; a failed one keeps it open.
 */
package com.teltalio.customer.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.thirdplat.weixin.WeiXinShare;
import com.teltalio.util.StringUtil;

/**
 * Shows what is shared to WeChat (text, link and picture) and shares it on the button.
 */
public class ShareModelActivity extends WeijinBaseActivity implements View.OnClickListener {
    private String text, url, type, title, picturePath, appID;

    /**
     * type "wechatShare1" shares to the friends' circle, anything else to a chat. appKey belongs
     * to the WeChat sign-in; sharing needs the app id only.
     */
    public static void launch(Context context, String text, String url, String type, String title,
                              String picturePath, String appID, String appKey) {
        Intent intent = new Intent(context, ShareModelActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("picturePath", picturePath);
        intent.putExtra("appID", appID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_model);
        setLeft(R.drawable.icon_arrow_left, "");
        Intent intent = getIntent();
        text = intent.getStringExtra("text");
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
        picturePath = intent.getStringExtra("picturePath");
        appID = intent.getStringExtra("appID");
        // An empty or missing title falls back to the app name, so the title view and the shared
        // page both get one.
        if (StringUtil.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        setCenter(isTimeline() ? "分享到朋友圈" : "分享给微信好友");
        ((TextView) findViewById(R.id.share_title)).setText(title);
        ((TextView) findViewById(R.id.share_text)).setText(text);
        ((TextView) findViewById(R.id.share_url)).setText(url);
        // The picture is decoded only when a path was given; otherwise the image view keeps
        // whatever its layout shows.
        if (!StringUtil.isEmpty(picturePath)) {
            ((ImageView) findViewById(R.id.share_picture)).setImageBitmap(BitmapFactory.decodeFile(picturePath));
        }
        findViewById(R.id.share_send).setOnClickListener(this);
    }

    /**
     * Both the screen title and the share scene use this check, so the two always agree.
     */
    private boolean isTimeline() {
        return "wechatShare1".equals(type);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_send) {
            int scene = isTimeline() ? WeiXinShare.SCENE_TIMELINE : WeiXinShare.SCENE_SESSION;
            // The boolean from shareWebPage decides the outcome: true shows success and finishes,
            // false shows failure and stays so the user can send again.
            if (new WeiXinShare(appID).shareWebPage(scene, title, text, url, picturePath)) {
                showMsg("分享成功");
                finish();
            } else {
                showMsg("分享失败");
            }
        }
    }
}
