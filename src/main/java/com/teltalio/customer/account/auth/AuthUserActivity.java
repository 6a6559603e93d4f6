/*
 * Shows which WeChat and Alipay accounts are linked to the customer account and lets the user link
 * new ones or unlink existing ones. A shared PutForWardManager is registered with this activity,
 * serves as the MVP view for the presenter, holds the fetched account lists, and reports results
 * back through noticeView with a tag. Each time the screen resumes it queries the linked accounts.
 * The results fill two lists capped at three rows, with a "more" entry when there are further
 * accounts. Unlinking records the tapped row index and the current platform first, so that the
 * later UNBIND notice removes the right row from the right list.
 */
package com.teltalio.customer.account.auth;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.account.extraction.AuthUserInfo;
import com.teltalio.customer.account.extraction.BindRelationSuccessActiviy;
import com.teltalio.customer.account.extraction.ExtractionModelImp;
import com.teltalio.customer.account.extraction.PutForWardManager;
import com.teltalio.customer.account.extraction.RelationPhoneActivity;
import com.teltalio.customer.account.extraction.ShowAuthType;
import com.teltalio.customer.basemvp.BaseMvpActivity;
import com.teltalio.customer.basemvp.CurrencyPresenter;
import com.teltalio.customer.basemvp.CurrencyView;
import com.teltalio.customer.basemvp.MVPModel;
import com.teltalio.customer.basemvp.ManagerInterface;
import com.teltalio.customer.utils.imag.MyImageView;
import com.teltalio.customer.view.CommomDialog;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：认证用户列表,分别提供用户列表列出微信用户和支付宝用户绑定关系
 **/
public class AuthUserActivity extends BaseMvpActivity<MVPModel, CurrencyView, CurrencyPresenter> implements ManagerInterface, View.OnClickListener, ImageUtils.NeedCutBitmapListener {
    /**
     * Labels set to "已关联" (linked) or "未关联" (not linked) according to whether each platform's list
     * is non-empty.
     */
    TextView wx_auth_hint, ali_auth_hint;

    /**
     * Entries made visible only when the manager's list for that platform holds more than three
     * accounts; tapping one opens the full list page.
     */
    LinearLayout wx_has_more, ali_has_more;

    //用户列表
    ListView wechat, ali;

    //用户列表适配器
    WechatAdapter wxAdapter;
    AliAdapter aliAdapter;

    /**
     * Local copies that back the adapters; they are replaced with the manager's lists whenever an
     * AuthUserInfo result arrives.
     */
    List<AuthUserInfo> wxInfos = new ArrayList<>();
    List<AuthUserInfo> aliInfos = new ArrayList<>();

    PutForWardManager manager;

    //解绑提示框
    CommomDialog unBindDialog;

    //待解绑的微信用户位置
    int wxIndex = -1;

    //待解绑的支付宝用户位置
    int aliIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_user);
        setLeft(R.drawable.bg_header_left);
        setCenter("账号关联");
        // The manager comes from getInstance, so it is shared; registering this activity is what
        // routes its results into noticeView.
        manager = PutForWardManager.getInstance(this);
        manager.setPresenter(presenter);
        manager.registManagerInterface(this);
        // The progress indicator stays up until the first noticeView call, which cancels it
        // whatever the tag.
        showProgress("正在获取账户信息");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is set again before each query, so the query runs through this activity's
        // presenter even if the shared manager was used elsewhere. Querying on every resume also
        // refreshes the lists after the user comes back from the link or list pages.
        manager.setPresenter(presenter);
        manager.queryAuth();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        wx_auth_hint = (TextView) findViewById(R.id.wx_auth_hint);
        ali_auth_hint = (TextView) findViewById(R.id.ali_auth_hint);

        wx_has_more = (LinearLayout) findViewById(R.id.wx_has_more);
        ali_has_more = (LinearLayout) findViewById(R.id.ali_has_more);

        wechat = (ListView) findViewById(R.id.wx_auth_user_list);
        ali = (ListView) findViewById(R.id.ali_auth_user_list);

        wxAdapter = new WechatAdapter();
        aliAdapter = new AliAdapter();

        wechat.setAdapter(wxAdapter);
        ali.setAdapter(aliAdapter);

        findViewById(R.id.wx_auth_user).setOnClickListener(this);
        findViewById(R.id.ali_auth_user).setOnClickListener(this);

        wx_has_more.setOnClickListener(this);
        ali_has_more.setOnClickListener(this);
    }

    @Override
    protected void doLeft() {
        super.doLeft();
        finish();
    }

    @Override
    public MVPModel createModel() {
        return new ExtractionModelImp(this);
    }

    @Override
    public CurrencyView createView() {
        // The manager itself is the MVP view, so the presenter's results reach the manager rather
        // than this activity directly.
        return PutForWardManager.getInstance(this);
    }

    @Override
    public CurrencyPresenter createPresenter() {
        return new CurrencyPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unBindDialog != null) {
            unBindDialog.dismiss();
        }
        manager.unRegistManagerInterface(this);
        if (manager != null)
            manager.onFinish();
    }

    @Override
    public void noticeView(String TAG, Object o) {
        cancelProgress();
        if (o != null && o instanceof AuthUserInfo) {
            wxInfos = manager.getWechatList();
            aliInfos = manager.getAliList();
            toSetViewInfo();
        }

        if (TAG.equals(ExtractionModelImp.UNBIND)) {
            if (manager.getShowAuthType() == ShowAuthType.Wechat) {
                // The bounds check keeps a stale or unset index (-1) from throwing. For example,
                // with 2 WeChat entries and wxIndex 1, entry 1 is removed and 1 entry remains.
                if (wxInfos.size() > wxIndex && wxIndex >= 0)
                    wxInfos.remove(wxIndex);
            }
            if (manager.getShowAuthType() == ShowAuthType.ALi) {
                if (aliInfos.size() > aliIndex && aliIndex >= 0)
                    aliInfos.remove(aliIndex);
            }
            toSetViewInfo();
        }

        if (TAG.equals(PutForWardManager.THIRD_AUTH)) {
            showProgress("");
            cancelProgress();
            Intent intent = new Intent(AuthUserActivity.this, RelationPhoneActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 通知UI更新
     */
    private void toSetViewInfo() {
        if (wxInfos != null && wxInfos.size() > 0) {
            wx_auth_hint.setText("已关联");
        } else {
            wx_auth_hint.setText("未关联");
        }

        if (aliInfos != null && aliInfos.size() > 0) {
            ali_auth_hint.setText("已关联");
        } else {
            ali_auth_hint.setText("未关联");
        }

        if (manager.getWechatList() != null && manager.getWechatList().size() > 3) {
            wx_has_more.setVisibility(View.VISIBLE);
        } else {
            wx_has_more.setVisibility(View.GONE);
        }

        if (manager.getAliList() != null && manager.getAliList().size() > 3) {
            ali_has_more.setVisibility(View.VISIBLE);
        } else {
            ali_has_more.setVisibility(View.GONE);
        }

        //刷新微信和支付宝绑定用户列表
        wxAdapter.notifyDataSetChanged();
        aliAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // This starts as true so that a click on any id not handled by the switch does nothing.
        // Neither addAuth nor the list page runs in that case.
        boolean goBindPage = true;

        switch (v.getId()) {
            case R.id.ali_auth_user:
            case R.id.ali_has_more:
                // The platform must be set before addAuth or the list page, because the manager
                // and the unbind handling read it to know which platform is meant.
                manager.setShowAuthType(ShowAuthType.ALi);
                // An empty list starts the linking flow. Otherwise the user goes to the list page.
                // For example, with 0 Alipay accounts addAuth runs, and with 4 the list page
                // opens.
                goBindPage = manager.getAliList().size() <= 0;
                if (goBindPage) {
                    //进行账户关联授权
                    manager.addAuth();
                }
                break;

            case R.id.wx_auth_user:
            case R.id.wx_has_more:
                manager.setShowAuthType(ShowAuthType.Wechat);
                goBindPage = manager.getWechatList().size() <= 0;
                if (goBindPage) {
                    //进行账户关联授权
                    manager.addAuth();

                }
                break;
        }
        if (!goBindPage) {
            goAuthUserList();
        }
    }

    /**
     * 跳转用户列表页面
     */
    private void goAuthUserList() {
        startActivity(new Intent(this, BindRelationSuccessActiviy.class));

    }

    /**
     * 描述：用户列表Item缓存
     **/
    class ItemHolder {
        /**
         * Cached in the row's tag so recycled rows skip the findViewById lookups.
         */
        TextView name, unbind;
        MyImageView headImg;
    }

    /**
     * 描述：微信用户列表适配器
     **/
    public class WechatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // At most three rows are shown. With 5 entries this returns 3, and with 2 it returns
            // 2.
            int size = 0;
            if (wxInfos.size() > 3) {
                size = 3;
            } else if (wxInfos.size() <= 3) {
                size = wxInfos.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return wxInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder mHolder;
            if (convertView == null) {
                mHolder = new ItemHolder();
                convertView = LayoutInflater.from(AuthUserActivity.this).inflate(R.layout.item_relation, null);
                mHolder.name = (TextView) convertView.findViewById(R.id.relation_name);
                mHolder.unbind = (TextView) convertView.findViewById(R.id.unRelation);
                mHolder.headImg = (MyImageView) convertView.findViewById(R.id.headImg);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ItemHolder) convertView.getTag();
            }
            // Passing this activity as the listener makes ImageUtils call cutBitmap or
            // cutBitmapError for the loaded avatar. The resource ids are used as the default
            // images.
            ImageUtils.getInstace(AuthUserActivity.this).displaycut(mHolder.headImg, wxInfos.get(position).getHeadImage(), 480, 800, R.drawable.customer_logo, R.drawable.customer_logo, AuthUserActivity.this);
            mHolder.name.setText(wxInfos.get(position).getName());
            // The listener is reattached on every bind, so a recycled row always refers to its
            // current position.
            mHolder.unbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored in a field rather than read from the list right away.
                    // The removal happens later in noticeView when UNBIND arrives, and it needs
                    // this same index.
                    wxIndex = position;
                    unBindDialog = new CommomDialog(AuthUserActivity.this, R.style.dialog, "是否需要取消账号关联？", new CommomDialog.OnCloseListener() {

                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // Cancelling only closes the dialog; wxIndex keeps its value until the
                            // next unlink tap.
                            if (confirm && wxIndex >= 0) {
                                //点击确定,解绑该微信用户
                                manager.setShowAuthType(ShowAuthType.Wechat);
                                manager.unRelationUser(wxInfos.get(wxIndex));

                            }
                            dialog.dismiss();
                        }
                    });
                    unBindDialog.show();
                }
            });
            return convertView;
        }
    }

    /**
     * 描述：支付宝用户列表
     **/
    public class AliAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // This applies the same three-row cap as the WeChat adapter. For example, with 4
            // Alipay accounts it shows 3 rows, and the "more" entry appears.
            int size = 0;
            if (aliInfos.size() > 3) {
                size = 3;
            } else if (aliInfos.size() <= 3) {
                size = aliInfos.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return aliInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder mHolder;
            if (convertView == null) {
                mHolder = new ItemHolder();
                convertView = LayoutInflater.from(AuthUserActivity.this).inflate(R.layout.item_relation, null);
                mHolder.name = (TextView) convertView.findViewById(R.id.relation_name);
                mHolder.unbind = (TextView) convertView.findViewById(R.id.unRelation);
                mHolder.headImg = (MyImageView) convertView.findViewById(R.id.headImg);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ItemHolder) convertView.getTag();
            }
            ImageUtils.getInstace(AuthUserActivity.this).displaycut(mHolder.headImg, aliInfos.get(position).getHeadImage(), 480, 800, R.drawable.customer_logo, R.drawable.customer_logo, AuthUserActivity.this);
            mHolder.name.setText(aliInfos.get(position).getName());
            mHolder.unbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This works the same way as the WeChat row. The index is kept so that the
                    // UNBIND notice can remove this row from aliInfos.
                    aliIndex = position;
                    unBindDialog = new CommomDialog(AuthUserActivity.this, R.style.dialog, "是否需要取消账号关联？", new CommomDialog.OnCloseListener() {

                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm && aliIndex >= 0) {
                                //点击确定,解绑该支付宝用户
                                manager.setShowAuthType(ShowAuthType.ALi);
                                manager.unRelationUser(aliInfos.get(aliIndex));

                            }
                            dialog.dismiss();
                        }
                    });
                    unBindDialog.show();
                }
            });
            return convertView;
        }
    }

    @Override
    public void cutBitmap(View imageView, Bitmap bitmap, String imagUrl) {
        bitmap = BMapUtil.toRoundBitmap(bitmap);
        ImageView im = (ImageView) imageView;
        im.setImageBitmap(bitmap);
    }

    @Override
    public void cutBitmapError(View imageView, int defaultImageId) {
    }
}
