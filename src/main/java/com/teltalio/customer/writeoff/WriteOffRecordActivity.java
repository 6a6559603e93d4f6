/*
 * Shows a paged, filterable list of write-off records that the WriteOffManager singleton fetches.
 * onCreate registers this activity as the manager's listener, initialises the manager with the
 * presenter, builds the views and asks for page 1. Results arrive in noticeView under the RECORD
 * tag, and the isRefresh flag decides whether the new page replaces or extends wfRecords.
 * Pull-down refresh, the type dialog and the date picker all restart at page 1, while pull-up
 * loading requests the next page. Tapping a row expands or collapses its detail section.
 */
package com.teltalio.customer.writeoff;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.basemvp.BaseMvpActivity;
import com.teltalio.customer.basemvp.CurrencyPresenter;
import com.teltalio.customer.basemvp.CurrencyView;
import com.teltalio.customer.basemvp.MVPModel;
import com.teltalio.customer.basemvp.ManagerInterface;
import com.teltalio.customer.view.CustomDatePicker;
import com.teltalio.customer.view.WriteOffRecordTypeDialog;
import com.teltalio.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 核销记录
 */
public class WriteOffRecordActivity extends BaseMvpActivity<MVPModel, CurrencyView, CurrencyPresenter> implements View.OnClickListener,
        ManagerInterface, AdapterView.OnItemClickListener, AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
    /**
     * Shared singleton from getInstance(this); createView hands the same object back as the
     * presenter's view, and results come back to this activity through noticeView.
     */
    WriteOffManager manager;
    RelativeLayout headview;
    TextView total;
    MyAdapter adapter;
    CustomDatePicker datePicker;
    WriteOffRecordTypeDialog typeDialog;
    /**
     * Backing list for MyAdapter: replaced on a refresh, appended to on a load-more.
     */
    List<WriteOffRecord.WFRecord> wfRecords = new ArrayList<>();
    ListView listView;
    AbPullToRefreshView mAbPullToRefreshView = null;
    /**
     * Page number to request next, starting at 1. A refresh or a new filter resets it to 1, and
     * each load-more adds one, taken back when that load-more fails.
     */
    int destpage = 1;
    /**
     * Parses the manager's start and end times in reckonTime, and formats today's date for the
     * date picker.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * True means the next RECORD result replaces the list and false means it is appended. It
     * starts true so the first page replaces the empty list; the header refresh and both filters
     * set it true, and onFooterLoad sets it false.
     */
    boolean isRefresh = true;
    /**
     * Always two decimals with at least one integer digit, so 12 becomes "12.00" and 0.5 becomes
     * "0.50".
     */
    DecimalFormat decimal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_off_record);
        // Registration and init happen before the first getRecord, so a listener already exists
        // when page 1 comes back.
        manager = WriteOffManager.getInstance(this);
        manager.registManagerInterface(this);
        manager.init(presenter);
        initView();
        manager.getRecord(destpage);
    }

    private void initView() {
        setCenter("核销记录");
        setLeft(R.drawable.bg_header_left);
        decimal = new DecimalFormat("######0.00");
        headview = (RelativeLayout) findViewById(R.id.header);
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.investPullRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        // The list is still empty here, so load-more always starts off; noticeView turns it on
        // once 10 or more rows are held.
        if (wfRecords.size() < 10) mAbPullToRefreshView.setLoadMoreEnable(false);
        adapter = new MyAdapter();
        total = (TextView) findViewById(R.id.total);
        listView = (ListView) findViewById(R.id.wf_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.time_screen).setOnClickListener(this);
        findViewById(R.id.wfType).setOnClickListener(this);
    }

    /**
     * Re-queries after a filter change, and it leaves isRefresh alone, so callers set it true
     * first. When the range is invalid only a message is shown and the date picker stays open so
     * the dates can be corrected; otherwise the picker closes, the page resets to 1 and tvRight is
     * hidden.
     */
    protected void getRecord() {
        super.doRight();
        if (typeDialog != null) typeDialog.dismiss();
        if (!reckonTime()) {
            showMsg("开始时间不能大于结束时间");
        }else{
            if (datePicker != null) {
                datePicker.dismiss();
            }
            destpage = 1;
            manager.getRecord(1);
            tvRight.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the end date is on or after the start date, so equal days pass. A
     * parse failure is caught and also yields false, which shows the same range message.
     */
    private boolean reckonTime() {
        boolean result = false;
        Date startDate, endDate;
        long start, end;
        try {
            startDate = formatter.parse(manager.getStartTime());
            endDate = formatter.parse(manager.getEndTime());
            start = startDate.getTime();
            end = endDate.getTime();
            if(end >= start){
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public MVPModel createModel() {
        // The model is built around this activity as its context.
        return new WriteOffModelImp(this);
    }

    @Override
    public CurrencyView createView() {
        return WriteOffManager.getInstance(this);
    }

    @Override
    public CurrencyPresenter createPresenter() {
        return new CurrencyPresenter();
    }

    @Override
    public void noticeView(String TAG, Object o) {
        // Only "RECORD" notices are handled. Both spinners are stopped before the record check, so
        // they also stop when no record came back.
        if(TAG.equals(WriteOffModelImp.RECORD)) {
            mAbPullToRefreshView.onHeaderRefreshFinish();
            mAbPullToRefreshView.onFooterLoadFinish();
            if(o instanceof WriteOffRecord) {
                // The total text comes from the manager's latest record object, not from a sum
                // over wfRecords.
                total.setText(manager.getWriteOffRecord().getTotal());
                if(isRefresh){
                    wfRecords.clear();
                    wfRecords.addAll(manager.getWriteOffRecord().getWfRecords());
                }
                else{
                    wfRecords.addAll(manager.getWriteOffRecord().getWfRecords());
                }
                // The threshold applies to the whole list, not the last page. 25 rows keep
                // load-more on, and onFooterLoad then stops on 25 % 10; an empty page stops it here.
                if(wfRecords.size() < 10 || manager.getWriteOffRecord().getWfRecords().isEmpty())
                    mAbPullToRefreshView.setLoadMoreEnable(false);
                else
                    mAbPullToRefreshView.setLoadMoreEnable(true);
                adapter.notifyDataSetChanged();
            }
            else if(!isRefresh) {
                destpage--;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.time_screen:
                showTiimeScreen();
                break;
            case R.id.wfType:
                showTypeDialog();
                break;
        }
    }

    private void showTypeDialog() {
        // Anchored under headview with the manager's current type preselected. Choosing a type
        // stores it, marks a refresh and re-queries; the dialog is kept in typeDialog so that
        // getRecord can dismiss it.
        typeDialog = new WriteOffRecordTypeDialog(this, R.style.dialog, headview,
                manager.recordType, new WriteOffRecordTypeDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, RecordType type) {
                manager.setRecordType(type);
                isRefresh = true;
                getRecord();
            }
        });
        if(!typeDialog.isShowing())
            typeDialog.show();
    }

    /**
     * The picker's range runs from the login user's registration time, converted by
     * resetDate2String, to today, and it opens on today. The start and end handlers only store the
     * values in the manager; handleFinish triggers getRecord, which validates the range.
     */
    private void showTiimeScreen() {
        Date curDate = new Date(System.currentTimeMillis());
        datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            public void handleStartTime(String time) {
                manager.setStartTime(time);
            }

            public void handleEndTime(String time) {
                manager.setEndTime(time);
            }

            public void handleFinish() {
                isRefresh = true;
                getRecord();
            }
        }, headview, manager.resetDate2String(BaseApplication.getLoginUserResginTime()), formatter.format(curDate));

        datePicker.showSpecificTime(false); //是否显示时间选项
        datePicker.setIsLoop(false); //循环显示
        datePicker.setDayIsLoop(true); //"日"选项循环显示
        datePicker.setMonIsLoop(true); //"月"选项循环显示
        datePicker.show(formatter.format(curDate));
    }

    /**
     * Reads wfRecords directly, so every change to that list must be followed by
     * notifyDataSetChanged, as noticeView does; getItemId returns 0 for all rows.
     */
    public class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return wfRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return wfRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if(convertView == null){
                holder = new ItemHolder();
                convertView = LayoutInflater.from(WriteOffRecordActivity.this).inflate(R.layout.item_write_off_record, null);
                holder.wf_time = (TextView) convertView.findViewById(R.id.wf_time);
                holder.recordDetails = (LinearLayout) convertView.findViewById(R.id.record_details);
                holder.wf_name = (TextView) convertView.findViewById(R.id.wf_name);
                holder.wf_type = (TextView) convertView.findViewById(R.id.wf_type);
                holder.wf_money = (TextView) convertView.findViewById(R.id.wf_money);
                holder.wf_endtime = (TextView) convertView.findViewById(R.id.wf_endtime);
                holder.wf_info = (TextView) convertView.findViewById(R.id.wf_info);
                holder.settlement_money = (TextView) convertView.findViewById(R.id.settlement_money);
                holder.wf_statue = (TextView) convertView.findViewById(R.id.wf_statue);
                holder.wf_hint = (TextView) convertView.findViewById(R.id.wf_hint);
                // The holder is stored as the tag so that onItemClick can reach the same views
                // from the clicked row.
                convertView.setTag(holder);
            }
            else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Recycled rows may still carry another row's expanded state, so every bind collapses
            // the details and resets the arrow. As a result, expansion is not kept for a row once
            // it scrolls away.
            holder.recordDetails.setVisibility(View.GONE);
            holder.wf_money.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_arrow_right_gray), null);
            holder.wf_time.setText(wfRecords.get(position).getDcvrAddDate());
            if(StringUtil.isEmpty("" + wfRecords.get(position).getPbSettlementAmount()))
                holder.settlement_money.setText("0");
            else
                holder.settlement_money.setText("" + decimal.format(wfRecords.get(position).getPbSettlementAmount()));
            if(StringUtil.isEmpty("" + wfRecords.get(position).getPbAmount()))
                holder.wf_money.setText("0");
            else
                holder.wf_money.setText("" + decimal.format(wfRecords.get(position).getPbAmount()));
            holder.wf_name.setText(wfRecords.get(position).getMbName());
            holder.wf_type.setText(wfRecords.get(position).getPkName());
            // The validity start and end are joined with "-" into one range text.
            holder.wf_endtime.setText(wfRecords.get(position).getPbValidityStarttime() + "-" + wfRecords.get(position).getPbValidityEndtime());
            holder.wf_info.setText(wfRecords.get(position).getPbEpbName());
            holder.wf_statue.setText(wfRecords.get(position).getDcvrTradeStatusName());
            holder.wf_hint.setText(wfRecords.get(position).getDcvrTradeDesc());
            return convertView;
        }
    }
    /**
     * Caches a row's views so getView can skip the findViewById lookups on recycled rows.
     */
    class ItemHolder{
        public TextView wf_time;
        public LinearLayout recordDetails;
        public TextView wf_name;
        public TextView wf_type;
        public TextView wf_money;
        public TextView wf_endtime;
        public TextView wf_info;
        public TextView settlement_money;
        public TextView wf_statue;
        public TextView wf_hint;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The expanded state lives only in the detail view's visibility: the arrow points down
        // while the details are shown and right while they are hidden.
        ItemHolder holder = (ItemHolder) view.getTag();
        if(holder.recordDetails.getVisibility() == View.VISIBLE) {
            holder.recordDetails.setVisibility(View.GONE);
            Drawable drawableRight = getResources().getDrawable(R.drawable.icon_arrow_right_gray);
            holder.wf_money.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        }
        else {
            holder.recordDetails.setVisibility(View.VISIBLE);
            Drawable drawableRight = getResources().getDrawable(R.drawable.icon_arrow_bottom_gray);
            holder.wf_money.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is told the screen is finishing after the activity's own teardown.
        manager.onFinish();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        // Cleared first so the page that comes back is appended rather than replacing the list.
        isRefresh = false;
        // A partly filled page of 10 means there is nothing more to load
        if(wfRecords.size()%10 != 0){
            mAbPullToRefreshView.setLoadMoreEnable(false);
            mAbPullToRefreshView.onFooterLoadFinish();
            showMsg("已经到底部了");
        }
        else {
            // With 20 rows held after two pages, destpage goes from 2 to 3 and page 3 is
            // requested.
            destpage++;
            manager.getRecord(destpage);
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        isRefresh = true;
        // Page numbering restarts so the result replaces the whole list.
        destpage = 1;
        manager.getRecord(destpage);
    }
}
