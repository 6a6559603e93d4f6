/*
 * Lets the user pick an account bank from a list fetched from the platform and returns the choice
 * to the caller. onCreate shows the names through an ArrayAdapter and starts getBanks. The
 * getBanks task fills banks and names side by side from the reply's JSON array. A tap uses the row
 * position to pick the Bank from banks, sets it as the RESULT_OK data and finishes.
 */
package com.teltalio.customer.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltalio.customer.R;
import com.teltalio.customer.enty.Bank;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 开户银行 list; a tap returns the Bank under "result".
 */
public class BankActivity extends WeijinBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept index-aligned with names: entry i of names is the name of entry i of banks, and
     * onItemClick relies on that.
     */
    List<Bank> banks = new ArrayList<Bank>();
    List<String> names = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    CustomerAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        setCenter("选择开户银行");
        setLeft(R.drawable.icon_arrow_left, "");
        ListView listView = (ListView) findViewById(R.id.bank_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getBanks();
    }

    private void getBanks() {
        // The task is built once and rerun by later calls, keeping its loading message.
        if (task == null) {
            task = new CustomerAsyncTask(this) {
                Response res;

                @Override
                public void doInBack() {
                    try {
                        res = getApi().getBanks(BankActivity.this);
                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // On failure the previous lists are kept; they are cleared only once a JSON
                    // array arrives.
                    if (res.flag != 1) {
                        showMsg(res.errorMsg);
                    } else if (res.data instanceof JSONArray) {
                        JSONArray array = (JSONArray) res.data;
                        banks.clear();
                        names.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Bank bank = new Bank(array.optJSONObject(i));
                            banks.add(bank);
                            names.add(bank.getName());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            task.setMessage(getString(R.string.lblloading));
        }
        task.excute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Bank is Serializable, which lets it travel as an intent extra.
        data.putExtra("result", banks.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
