/*
 * Lets the user pick a product for a given code, then hands the choice to
 * ProductProcessController. On creation it signs the user in through PayManager if needed, then
 * loads the product list on a background task. Failures, and an empty list, show a message and
 * close the screen. A single product is processed directly, or after a confirmation dialog when it
 * has an apply ID. Several products replace the layout with a list to pick from. Each successful
 * load is also cached in shared preferences, grouped by product code along with that code's
 * process JSON.
 */
package com.teltalio.customer.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.controller.ProductProcessController;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ui.NormalDialog;
import com.teltalio.model.response.PayResponse;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.payplugin.PayManager;
import com.teltalio.util.LogUtil;
import com.teltalio.util.SharedPreferenceUtils;
import com.teltalio.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsActivity extends WeijinBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener{

    private String code;
    private String content;
    public final static int PAGE_INDEX = 0x02;
    private JSONArray arr;
    private String title = "";
    private Context mContext;

    /**
     * 产品集合
     */
    private List<Product> mPayProducts = null;

    private ListView mListView;
    private ProductsActivity.Adapter adapter;
    private TextView tvContent;
    private String menuCode;

    /**
     * Launches with menuCode but no title, so title is null in onCreate for this entry point.
     */
    public static void open(Context context, String code, String menuCode, String content) {
        Intent intent = new Intent(context, ProductsActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("content", content);
        intent.putExtra("menuCode", menuCode);
        context.startActivity(intent);
    }

    /**
     * Launches with a title but no menuCode; onCreate then turns the missing menuCode into an
     * empty string.
     */
    public static void open(String tile, Context context, String code, String content) {
        Intent intent = new Intent(context, ProductsActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("content", content);
        intent.putExtra("title", tile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        mContext = this;

        code = getIntent().getStringExtra("code");
        menuCode = getIntent().getStringExtra("menuCode");
        menuCode = StringUtil.isEmpty(menuCode) ? "" : menuCode;
        title = getIntent().getStringExtra("title");
        getNewApi();
        // Choose between querying at once and signing in first, depending on the stored sign-in
        // state of the logged-in account.
        boolean isLogin = PayManager.isSignIn(this, BaseApplication.getLoginUserAccount());
        if (isLogin) {
            getProductCheckLoca();
        } else {
            signInThenGetProduct();
        }
    }


    /**
     * Runs only after the layout has been switched to choice_channel, so the list and header views
     * exist when they are looked up here.
     */
    private void init() {
        content = getIntent().getStringExtra("content");
        mListView = (ListView) findViewById(R.id.channels_list);
        mListView.setOnItemClickListener(this);
        tvContent = (TextView) findViewById(R.id.recharge_content);
        adapter = new ProductsActivity.Adapter();
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        setLeft(R.drawable.icon_arrow_left);
        setCenter("选择产品");
    }

    // 未签到时先签到，再查询产品
    private void signInThenGetProduct() {
        CustomerAsyncTask task = new CustomerAsyncTask(this) {

            @Override
            public void doInBack() {
                try {
                    getNewApi().signIn(ProductsActivity.this, BaseApplication.getLoginUserAccount());
                } catch (PayException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPosExcute() {
                super.onPosExcute();
                getProductCheckLoca();
            }
        };
        task.excute();
    }

    private void getProductCheckLoca() {
        getProduct();
    }

    private void getProduct() {
        CustomerAsyncTask mTask = new CustomerAsyncTask(this) {
            // Written on the background thread in doInBack and read in onPosExcute after the task
            // completes.
            Response res = null;

            @Override
            public void onPrepare() {
                this.setMessage("正在查询产品...");
                super.onPrepare();
            }

            @Override
            public void doInBack() {
                try {
                    res = getApi().getProductList(
                            ProductsActivity.this, BaseApplication.getLoginUser().getCustomerID(), code, menuCode);
                } catch (PayException e) {
                    e.printStackTrace();
                    // Turns the exception into a FAIL response so that onPosExcute always takes
                    // the error path rather than the success path.
                    res = new PayResponse();
                    res.flag = Response.FLAG.FAIL;
                    res.errorMessage = e.getMessage();
                }
            }

            @Override
            public void onPosExcute() {
                super.onPosExcute();
                if (res.flag.equals(Response.FLAG.FAIL)) {
                    getProductsError(res);
                } else {
                    getProductsSucess(res);
                }

            }
        };

        mTask.excute();
    }

    /**
     * 获取产品信息成功回调
     */
    private void getProductsSucess(Response res) {
        JSONArray jsonArray = (JSONArray) res.data;
        mPayProducts = Product.getProducts(jsonArray);
        saveProductToCache(res);
        if (mPayProducts != null && mPayProducts.size() > 0) {
            if (mPayProducts.size() == 1) {
                // An apply ID that is null or empty means no confirmation is needed and the
                // product goes straight to processing.
                if (mPayProducts.get(0).getApplyID() != null && mPayProducts.get(0).getApplyID().length() > 0) {
                    showDialog(mPayProducts.get(0));
                } else {
                    Product p = mPayProducts.get(0);
                    ProductProcessController.process(mContext, p.getCode(), p, null, title);
                    finish();
                }
            } else {
                // The list layout is applied only in this branch, so the single-product and empty
                // cases never build the list or adapter.
                setContentView(R.layout.choice_channel);
                init();
                adapter.notifyDataSetChanged();
            }
        } else {
            showMsg("当前没有可用产品!");
            finish();
        }
    }

    /**
     * 弹出对话框
     */
    private void showDialog(final Product product) {
        // The product's apply ID is the dialog message. Both buttons close the activity: the
        // positive one after processing the product, the negative one without.
        NormalDialog.Builder builder = new NormalDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(product.getApplyID());

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LogUtil.log("Test", "product.getCode():" + product.getCode());
                        ProductProcessController.process(mContext, product.getCode(), product, null, title);
                        finish();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * 保存请求回来的产品的json字符串到缓存
     */
    private void saveProductToCache(Response res) {
        if (mPayProducts != null && mPayProducts.size() > 0) {
            Map<String, List<Product>> maps = Product.spiltByCode(mPayProducts);

            Iterator<String> iterator = maps.keySet().iterator();
            JSONObject jsonProces = null;
            if (((PayResponse) res).processes != null) {
                jsonProces = (JSONObject) ((PayResponse) res).processes;
            }
            while (iterator.hasNext()) {
                String key = iterator.next();
                List<Product> ps = maps.get(key);
                if (ps != null && ps.size() > 0) {
                    // Builds a JSON array text by hand. Example: items a and b give "[a,b," and
                    // then "[a,b" once the trailing comma is removed, and finally "[a,b]". Each
                    // group is non-empty, so a trailing comma is always there to remove.
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    for (Product product : ps) {
                        sb.append(product.toJsonString() + ",");
                    }
                    sb = sb.deleteCharAt(sb.length() - 1);
                    sb.append("]");
                    String process = null;
                    // Each group is saved with its process under its own code, the product code
                    // that ProductProcessController looks the process up by.
                    if (jsonProces != null && jsonProces.has(key)) {
                        process = jsonProces.opt(key).toString();
                    }
                    SharedPreferenceUtils.saveCustomerProducts(getApplicationContext(),
                            BaseApplication.getLoginUserCustromID(), key, sb.toString(),process, res.productVersion);
                }
            }
        }
    }

    /**
     * 获取产品信息失败回调  
     */
    private void getProductsError(Response res) {
        // A null response does nothing, so the activity stays open with no message.
        if (res != null) {
            showMsg(res.errorCode + ":" + res.errorMessage);
            finish();
        }
    }

    @Override
    protected void doLeft() {
        super.doLeft();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {

    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero until products have been loaded, so the list starts out empty.
            return mPayProducts != null ? mPayProducts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mPayProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is available; each row shows just the
            // product name.
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.product_list_item, null);
            }
            TextView pName = (TextView) convertView
                    .findViewById(R.id.productName);
            Product mProduct = (Product) getItem(position);
            pName.setText(mProduct.getpName());
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Uses the same apply-ID rule as the single-product case. The direct path passes an empty
        // title and leaves the activity open, while the dialog path finishes it.
        Product p = mPayProducts.get(position);
        if (p.getApplyID() != null && p.getApplyID().length() > 0) {
            showDialog(p);
        } else {
            ProductProcessController.process(this, p.getCode(), p, null, "");
        }
    }

}
