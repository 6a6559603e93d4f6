/*
 * Shows the accounts already linked for cash-out on the channel the shared PutForWardManager says
 * to show, and lets the user unlink one or add another. The activity registers with the manager
 * for callbacks. Each time it comes to the front, it hands its presenter to the manager and
 * requests the authorisations again. Results arrive in noticeView: a QUERY result replaces the
 * list and the title, and an UNBIND result removes the row whose unlink button was pressed. Head
 * images are rounded in cutBitmap before display.
 */
package com.teltalio.customer.account.extraction;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.R;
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
 * <P>Description:转现关联成功话页</P>

 */
public class BindRelationSuccessActiviy extends BaseMvpActivity<MVPModel,CurrencyView, CurrencyPresenter> implements View.OnClickListener,ManagerInterface,ImageUtils.NeedCutBitmapListener {

    ListView relationList;
    /**
     * Starts empty and is replaced by the manager's list on each QUERY result. The adapter reads
     * this field on every call, so reassigning it and notifying is enough for the new data to
     * show.
     */
    List<AuthUserInfo> infos = new ArrayList<AuthUserInfo>();
    RelataionAdapter adapter;
    TextView title;
    PutForWardManager manager;
    CommomDialog unBindDialog;
    /**
     * Position of the row whose unlink dialog was opened last, or -1 before any. The UNBIND
     * handler checks this range before removing a row.
     */
    int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_relation_success);
        this.manager = PutForWardManager.getInstance(BindRelationSuccessActiviy.this);
        // Registration lets noticeView receive results. It is undone in onDestroy.
        this.manager.registManagerInterface(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is one shared instance that the other activities also hand their presenter
        // to, so the presenter is set again here right before the query that runs on every resume.
        this.manager.setPresenter(this.presenter);
        this.manager.queryAuth();
    }

    private void initView() {
        setLeft(R.drawable.bg_header_left);
        relationList  = (ListView) findViewById(R.id.relation_list);
        title = (TextView) findViewById(R.id.relation_title);
        findViewById(R.id.to_next).setOnClickListener(this);
        adapter = new RelataionAdapter();
        relationList.setAdapter(adapter);
    }

    @Override
    protected void doLeft() {
        super.doLeft();
        finish();
    }

    class ItemHolder {

        public TextView name;
        public TextView unbind;
        public MyImageView headImg;

    }
    public class RelataionAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int i) {
            return infos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the list cannot rely on item ids to tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ItemHolder holder;
            // Rows are reused through the holder stored as the view tag, so only newly inflated
            // views pay for the findViewById lookups.
            if (view == null) {
                holder = new ItemHolder();
                view = LayoutInflater.from(BindRelationSuccessActiviy.this).inflate(R.layout.item_relation, null);
                holder.name = (TextView) view.findViewById(R.id.relation_name);
                holder.unbind = (TextView)view.findViewById(R.id.unRelation);
                holder.headImg = (MyImageView) view.findViewById(R.id.headImg);
                view.setTag(holder);
            }else{
                holder = (ItemHolder)view.getTag();
            }
            // The image is requested at 480 by 800 with the logo drawable as placeholder. The
            // loaded bitmap comes back through cutBitmap, which rounds it.
            ImageUtils.getInstace(BindRelationSuccessActiviy.this).displaycut(holder.headImg, infos.get(position).getHeadImage(), 480, 800,R.drawable.customer_logo,R.drawable.customer_logo,BindRelationSuccessActiviy.this);

            holder.name.setText(infos.get(position).getName());
            holder.unbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored in the shared field so the confirm callback and the
                    // later UNBIND result both refer to the same row. Opening another dialog
                    // overwrites it.
                    index = position;
                    unBindDialog = new CommomDialog(BindRelationSuccessActiviy.this,R.style.dialog, "是否需要取消账号关联？",new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                // Only a confirmed dialog sends the unlink request. The row stays
                                // in the list until the UNBIND result arrives.
                                manager.unRelationUser(infos.get(index));
                            }
                            dialog.dismiss();
                        }
                    });
                    unBindDialog.show();
                }
            });
            return view;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.to_next:
                manager.addAuth();
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.manager.unRegistManagerInterface(this);
        // A dialog still showing when the activity is destroyed is dismissed here along with it.
        if (unBindDialog !=null) {
            unBindDialog.dismiss();
        }
    }

    @Override
    public MVPModel createModel() {
        return new ExtractionModelImp(this);
    }

    @Override
    public CurrencyView createView() {
        return PutForWardManager.getInstance(BindRelationSuccessActiviy.this);
    }

    @Override
    public CurrencyPresenter createPresenter() {
        return new CurrencyPresenter();
    }

    @Override
    public void noticeView(String TAG, Object o) {
        if (TAG.equals(ExtractionModelImp.QUERY)) {
            if (o != null) {
                // Neither branch runs for any other show type. The list and title then stay as
                // they were, though the adapter is still notified.
                if (this.manager.getShowAuthType() == ShowAuthType.Wechat) {
                    title.setText("微信账号");
                    infos = this.manager.getWechatList();
                }
                if (this.manager.getShowAuthType() == ShowAuthType.ALi) {
                    title.setText("支付宝账号");
                    infos = this.manager.getAliList();
                }
                adapter.notifyDataSetChanged();
            }
        }

        if (TAG.equals(ExtractionModelImp.UNBIND)) {
            if (o!= null) {
                // Example: with three rows and index 2, the third row is removed. With index -1,
                // or with a list of only two rows, nothing changes.
                if (infos.size() > index && index >=0) {
                    infos.remove(index);
                    adapter.notifyDataSetChanged();
                }

            }
        }


    }

    @Override
    public void cutBitmap(View view, Bitmap bitmap, String key) {
        // The callback gets back the view passed to displaycut, so the rounded bitmap lands in
        // that row's image view.
        Bitmap bm = BMapUtil.toRoundBitmap(bitmap);
        ImageView imageView = (ImageView) view;
        imageView.setImageBitmap(bm);
    }

    @Override
    public void cutBitmapError(View view, int err) {

    }
}
