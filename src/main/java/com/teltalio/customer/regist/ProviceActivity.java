/*
 * Shows one list in two modes, switched by the province field: null lists provinces, and a chosen
 * province lists its cities. load runs a single reused CustomerAsyncTask that fetches provinces or
 * the chosen province's cities. It fills the matching list and rebuilds names, which backs the
 * adapter. Choosing a city returns both the province and the city as result extras. The back key
 * and the left button go from cities back to provinces before leaving. Provinces are fetched once
 * per screen, while cities are fetched again on every province choice.
 */
package com.teltalio.customer.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 开户地区: a province, then one of its cities; both are returned as "province" and "city".
 */
public class ProviceActivity extends WeijinBaseActivity implements AdapterView.OnItemClickListener {
    List<Province> provinces = new ArrayList<Province>();
    List<City> cities = new ArrayList<City>();
    /**
     * Backing list of the adapter; showNames refills it in place and notifies, so it must not be
     * swapped for a new list.
     */
    List<String> names = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    /**
     * Null while the provinces are shown; the chosen province while its cities are shown.
     */
    Province province;
    /**
     * Created on the first load and reused by every later load.
     */
    CustomerAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provice);
        setLeft(R.drawable.icon_arrow_left, "");
        ListView listView = (ListView) findViewById(R.id.area_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showProvinces();
    }

    private void showProvinces() {
        // province is reset before loading or listing so load and showNames both work in province
        // mode.
        province = null;
        setCenter("选择省份");
        // Provinces are fetched only while the list is still empty, so coming back from cities
        // reuses the earlier result.
        if (provinces.isEmpty()) {
            load();
        } else {
            showNames();
        }
    }

    /**
     * Loads the provinces, or the cities of province when one is chosen.
     */
    private void load() {
        if (task == null) {
            task = new CustomerAsyncTask(this) {
                Response res;
                Province from;

                @Override
                public void onPrepare() {
                    // from keeps the selection as it was when the load started, so doInBack
                    // queries that province even if the user moves on meanwhile.
                    from = province;
                    super.onPrepare();
                }

                @Override
                public void doInBack() {
                    try {
                        if (from == null)
                            res = getApi().getProvinces(ProviceActivity.this);
                        else
                            res = getApi().getCities(ProviceActivity.this, from.getID());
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
                    // res is set in doInBack on both the success and the exception path, so it is
                    // never null here.
                    if (res.flag != 1) {
                        showMsg(res.errorMsg);
                    } else if (res.data instanceof JSONArray && from == province) {
                        JSONArray array = (JSONArray) res.data;
                        if (from == null) {
                            provinces.clear();
                            for (int i = 0; i < array.length(); i++)
                                provinces.add(new Province(array.optJSONObject(i)));
                        } else {
                            cities.clear();
                            for (int i = 0; i < array.length(); i++)
                                cities.add(new City(array.optJSONObject(i)));
                        }
                        showNames();
                    }
                }
            };
            // The message is set once, since the same task object serves every later load.
            task.setMessage(getString(R.string.lblloading));
        }
        task.excute();
    }

    private void showNames() {
        names.clear();
        if (province == null) {
            for (Province p : provinces)
                names.add(p.getName());
        } else {
            for (City c : cities)
                names.add(c.getName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (province == null) {
            province = provinces.get(position);
            setCenter(province.getName());
            // The previous province's cities are cleared and the list redrawn before loading, so
            // they do not show while the new ones load.
            cities.clear();
            showNames();
            load();
        } else {
            Intent data = new Intent();
            // position indexes cities, which names mirrors in the same order.
            data.putExtra("province", province);
            data.putExtra("city", cities.get(position));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void doLeft() {
        // From the cities, back shows the provinces again.
        if (province != null)
            showProvinces();
        else
            super.doLeft();
    }

    @Override
    public void onBackPressed() {
        // This does the same as doLeft, so the system back key and the left button behave alike.
        if (province != null)
            showProvinces();
        else
            super.onBackPressed();
    }
}
