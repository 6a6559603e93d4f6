/*
 * Loads the logged-in customer's payment records from the platform and lists them newest first.
 * onCreate wires the list view to an adapter over histories and calls query; onNewIntent calls
 * query again. query builds one CustomerAsyncTask on first use and reruns it on each call. Its
 * background step calls queryPaymentHistory, and its completion step refills histories, sorts
 * them, toggles the empty text and refreshes the adapter. MyAdapter reads histories directly and
 * labels each record's status through getStatusName.
 */
package com.teltalio.customer.account.paymenthistory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.PaymentHistoryNEW;
import com.teltalio.customer.enty.order.OrderState;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * 收款记录: the merchant's payment records, newest first.
 */
public class PaymentHistoryActivityNEW extends WeijinBaseActivity {
    /**
     * Backing list for MyAdapter; it is cleared and refilled by each query's completion step.
     */
    List<PaymentHistoryNEW> histories = new ArrayList<PaymentHistoryNEW>();
    MyAdapter adapter;
    TextView tvEmpty;
    /**
     * Created once by query and reused, so every later query reruns this same task object and its
     * res field.
     */
    CustomerAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        setCenter("收款记录");
        setLeft(R.drawable.bg_header_left);
        tvEmpty = (TextView) findViewById(R.id.payment_history_empty);
        ListView listView = (ListView) findViewById(R.id.payment_history_list);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        query();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A payment notice tapped while this screen is on top reloads the list.
        query();
    }

    private void query() {
        if (task == null) {
            task = new CustomerAsyncTask(this) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        res = new PayInterface().queryPaymentHistory(PaymentHistoryActivityNEW.this, BaseApplication.baseUrl,
                                BaseApplication.getLoginUserCustromID());
                    } catch (PayException e) {
                        // A failed call becomes a Response with flag 0 and the exception's
                        // message, so the completion step still has a res to report from.
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // The list is cleared before the flag check, so a failed query empties the
                    // screen and shows the empty text instead of keeping old records.
                    histories.clear();
                    if (res.flag != 1) {
                        showMsg(res.errorMsg);
                    } else if (res.data instanceof JSONArray) {
                        List<PaymentHistoryNEW> list = PaymentHistoryNEW.getBaseOrders((JSONArray) res.data);
                        // getBaseOrders may return null; in that case the list stays empty.
                        if (list != null) {
                            histories.addAll(list);
                        }
                        // EntryTime is "yyyy-MM-dd HH:mm:ss", so the text order is the time order.
                        Collections.sort(histories, new Comparator<PaymentHistoryNEW>() {
                            @Override
                            public int compare(PaymentHistoryNEW a, PaymentHistoryNEW b) {
                                // Comparing b to a reverses the natural order, so a record at
                                // 10:00:00 sorts above one at 09:00:00 on the same day. A missing
                                // time becomes "null", which sorts above every digit-led time, so
                                // such records come first.
                                return String.valueOf(b.getEntryTime()).compareTo(String.valueOf(a.getEntryTime()));
                            }
                        });
                    }
                    tvEmpty.setVisibility(histories.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                }
            };
            task.setMessage(getString(R.string.lblloading));
        }
        task.excute();
    }

    /**
     * Complete and Processing get their own labels; every other state OrderState returns is shown
     * as failed.
     */
    private String getStatusName(PaymentHistoryNEW m) {
        switch (OrderState.getOrderState(m.getIntegerStatus())) {
            case Complete:
                return "交易成功";
            case Processing:
                return "处理中";
            default:
                return "交易失败";
        }
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Each row is inflated once and its four views are kept in an ItemHolder tag, so a
            // recycled row skips the findViewById lookups.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(PaymentHistoryActivityNEW.this).inflate(R.layout.item_payment_history, null);
                holder.name = (TextView) convertView.findViewById(R.id.payment_name);
                holder.money = (TextView) convertView.findViewById(R.id.payment_money);
                holder.time = (TextView) convertView.findViewById(R.id.payment_time);
                holder.status = (TextView) convertView.findViewById(R.id.payment_status);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            PaymentHistoryNEW m = histories.get(position);
            holder.name.setText(m.getOName());
            holder.money.setText(m.getMoney());
            holder.time.setText(m.getEntryTime());
            holder.status.setText(getStatusName(m));
            return convertView;
        }
    }

    /**
     * Per-row cache of the text views, stored as the row view's tag.
     */
    class ItemHolder {
        public TextView name;
        public TextView money;
        public TextView time;
        public TextView status;
    }
}
