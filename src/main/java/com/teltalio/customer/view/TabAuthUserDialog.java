/*
 * Dialog anchored to the bottom of the window that lists AuthUserInfo entries by name. It shows a
 * check mark on the entry whose third-party user ID matches checkInfo. Tapping a row closes the
 * dialog and passes that entry to the listener; the cancel button only closes it. The adapter
 * reads infos and checkInfo each time it builds a row, so set checkInfo before the dialog is shown
 * for the mark to appear.
 */
package com.teltalio.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.account.extraction.AuthUserInfo;

import java.util.List;

/**
 * <p>具体描述：切换身份</p>
 */
public class TabAuthUserDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Context mContext;
    private TextView cancelTxt;
    private TextView titleTxt;
    private TextView contentTxt;
    private TextView submitTxt;
    ListView authList;
    /**
     * The list is shared by reference with the adapter; positions from row clicks index straight
     * into it.
     */
    List<AuthUserInfo> infos;
    AuthAdapter adapter;
    OnCheckAuthUserListener listener;
    /**
     * When null, no row shows the check mark.
     */
    AuthUserInfo checkInfo;
    public TabAuthUserDialog(Context context, int themeResId,
                             List<AuthUserInfo> infos,OnCheckAuthUserListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.infos = infos;
        this.listener = listener;
    }

    public void setCheckInfo(AuthUserInfo checkInfo) {
        this.checkInfo = checkInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tab_auth_user);
        // Touches outside the dialog do not close it; a row tap or the cancel button does.
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.BOTTOM);
        initView();
    }

    private void initView() {
        authList = (ListView) findViewById(R.id.tab_user);
        adapter = new AuthAdapter();
        authList.setAdapter(adapter);
        authList.setOnItemClickListener(this);
        findViewById(R.id.tag_cancel).setOnClickListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tag_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes before the listener runs, and the boolean the listener returns is
        // ignored. A null listener would throw here.
        dismiss();
        listener.onCheckInfo(infos.get(position));
    }

    public interface OnCheckAuthUserListener {
        boolean onCheckInfo(AuthUserInfo info);
    }

    public class AuthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so onItemClick relies on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                // Inflating with a null parent means the layout parameters on the item layout's
                // root are ignored.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.tab_auth_user_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.auth_name);
                holder.check = (TextView) convertView.findViewById(R.id.tag_auth_check);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.name.setText("昵称:" + infos.get(position).getName());
            // equals is called on the list entry's ID, so an entry with a null third-party user ID
            // would throw once checkInfo is set.
            if (checkInfo != null && infos.get(position).getThirdUserID().equals(checkInfo.getThirdUserID())) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Kept in the row's tag so that recycled rows skip findViewById.
         */
        class ItemHolder {
            public TextView name;
            public TextView check;
        }
    }
}
