/*
 * Builds the main screen by hand around a static TabHost whose four pages are shown or hidden by
 * index. onCreate wires the views, registers the tabs, draws the first function-grid page and
 * handles a launch from a notification. onResume rebuilds the notice rows and the 我的 header,
 * because permissions, the update state and the login can change while the screen is away. The
 * grid is filled from FunctionController one page at a time, and mPage and mPageCount control the
 * page label and the prev and next buttons. Entries that need an account go through openLogined,
 * which sends the user to LoginActivity with the target when no one is logged in.
 */
package com.teltalio.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltalio.customer.App;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.account.ShareActivity;
import com.teltalio.customer.account.auth.AuthUserActivity;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivityNEW;
import com.teltalio.customer.controller.FunctionController;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.customer.permission.BaseRequestPermissionActivity;
import com.teltalio.customer.permission.type.HomeTopShowType;
import com.teltalio.customer.regist.RegistCheckDCodeActivity;
import com.teltalio.customer.tools.AboutActivity;
import com.teltalio.customer.tools.SystemSettingActivity;
import com.teltalio.customer.utils.Update;
import com.teltalio.customer.writeoff.WriteOffHintActivity;
import com.teltalio.customer.writeoff.WriteOffRecordActivity;

import java.util.List;
import java.util.Map;

/**
 * 主界面: four tabs. 首页 shows the notices of HomeTopShowType above the function grid, 2 rows by
 * 4 columns a page; 收款 and 核销 lead to their records; 我的 shows who is logged in and the
 * account entries.
 */
public class MainActivity extends BaseRequestPermissionActivity implements View.OnClickListener {

    /**
     * Kept after this screen closes, so screens that reset the tab (logout) always find it.
     */
    private static TabHost mTabHost;

    /**
     * Pages of the four tabs, in tab order: 首页, 收款, 核销, 我的.
     */
    private static final int[] TAB_PAGES = { R.id.main_tab_home, R.id.main_tab_pay,
            R.id.main_tab_writeoff, R.id.main_tab_mine };

    private LinearLayout llTops;
    private LinearLayout llGrid;
    private TextView tvPage;
    private View btPrev, btNext;
    private TextView tvUser;
    private View vRegist;

    /**
     * Page of the function grid on show, from 0.
     */
    private int mPage = 0;
    /**
     * Number of grid pages, set by showApps from FunctionController; the next button and click
     * guard compare against it.
     */
    private int mPageCount = 0;

    /**
     * Returns the host set by the latest MainActivity's initTabs; it is null if no MainActivity
     * has been created yet.
     */
    public static TabHost getmTabHost() {
        return mTabHost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initTabs();
        showApps();
        // This must follow initTabs, because checkNotifycation switches tabs through mTabHost.
        checkNotifycation(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent, so later reads see the
        // notification extra that brought the screen back.
        setIntent(intent);
        checkNotifycation(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions, the update and the login may all have changed while away.
        showTops();
        showMine();
    }

    private void initTabs() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is needed before addTab when the TabHost is found with findViewById rather than
        // supplied by a TabActivity.
        mTabHost.setup();
        mTabHost.addTab(mTabHost.newTabSpec("home")
                .setIndicator(getString(R.string.main_tab_home)).setContent(R.id.main_tab_home));
        mTabHost.addTab(mTabHost.newTabSpec("pay")
                .setIndicator(getString(R.string.main_tab_pay)).setContent(R.id.main_tab_pay));
        mTabHost.addTab(mTabHost.newTabSpec("writeoff")
                .setIndicator(getString(R.string.main_tab_writeoff)).setContent(R.id.main_tab_writeoff));
        mTabHost.addTab(mTabHost.newTabSpec("mine")
                .setIndicator(getString(R.string.main_tab_mine)).setContent(R.id.main_tab_mine));
        // The listener uses getCurrentTab rather than tabId, so pages are matched by position; a
        // new tab needs its page id added to TAB_PAGES at the same index.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                showTab(mTabHost.getCurrentTab());
            }
        });
        // The tabs were added before the listener was set, so selecting the first tab never
        // reached it; this call applies that first selection to the pages.
        showTab(mTabHost.getCurrentTab());
    }

    /**
     * Keeps only the chosen tab's page on show; 我的 is refreshed each time it is chosen.
     */
    private void showTab(int index) {
        for (int i = 0; i < TAB_PAGES.length; i++) {
            findViewById(TAB_PAGES[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        // Index 3 is 我的 in TAB_PAGES order.
        if (index == 3) {
            showMine();
        }
    }

    private void initView() {
        llTops = (LinearLayout) findViewById(R.id.main_home_tops);
        llGrid = (LinearLayout) findViewById(R.id.main_home_grid);
        tvPage = (TextView) findViewById(R.id.main_home_page);
        btPrev = findViewById(R.id.main_home_prev);
        btNext = findViewById(R.id.main_home_next);
        tvUser = (TextView) findViewById(R.id.main_mine_user);
        vRegist = findViewById(R.id.main_mine_regist);
        btPrev.setOnClickListener(this);
        btNext.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        vRegist.setOnClickListener(this);
        findViewById(R.id.main_pay_history).setOnClickListener(this);
        findViewById(R.id.main_writeoff_hint).setOnClickListener(this);
        findViewById(R.id.main_writeoff_record).setOnClickListener(this);
        findViewById(R.id.main_mine_auth).setOnClickListener(this);
        findViewById(R.id.main_mine_share).setOnClickListener(this);
        findViewById(R.id.main_mine_setting).setOnClickListener(this);
        findViewById(R.id.main_mine_about).setOnClickListener(this);
    }

    /**
     * A tap on an order notification arrives with the "Notifycation" extra and goes to the
     * payment records.
     */
    private void checkNotifycation(Intent intent) {
        // Index 1 is 收款; the records open at once when logged in, otherwise after the login screen
        // succeeds.
        if (intent != null && intent.hasExtra("Notifycation")) {
            mTabHost.setCurrentTab(1);
            openLogined(PaymentHistoryActivityNEW.class);
        }
    }

    /**
     * One row per notice, in the order HomeTopShowType gives them.
     */
    private void showTops() {
        // The rows are cleared first because this runs on every onResume; without it, each return
        // to the screen would add the notices again.
        llTops.removeAllViews();
        List<Map<HomeTopShowType.HomeTopType, String>> types = HomeTopShowType.getTopShowTypes(this);
        for (Map<HomeTopShowType.HomeTopType, String> map : types) {
            // Each map entry becomes its own row; types other than Update, Permission and
            // Notyfication are skipped by the continue, so they get neither a row nor a click
            // handler.
            for (Map.Entry<HomeTopShowType.HomeTopType, String> entry : map.entrySet()) {
                final HomeTopShowType.HomeTopType type = entry.getKey();
                final String value = entry.getValue();
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_home_top, llTops, false);
                if (type == HomeTopShowType.HomeTopType.Update) {
                    tv.setText(R.string.main_top_update);
                } else if (type == HomeTopShowType.HomeTopType.Permission) {
                    // The permission row shows the permission value after the label, and the same
                    // value is passed to onCheckResult when the row is tapped.
                    tv.setText(getString(R.string.main_top_permission) + value);
                } else if (type == HomeTopShowType.HomeTopType.Notyfication) {
                    tv.setText(R.string.main_top_notification);
                } else {
                    continue;
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTopClick(type, value);
                    }
                });
                llTops.addView(tv);
            }
        }
    }

    private void onTopClick(HomeTopShowType.HomeTopType type, String value) {
        if (type == HomeTopShowType.HomeTopType.Update) {
            new Update(this).LocalUpdate();
        } else if (type == HomeTopShowType.HomeTopType.Permission) {
            // The request code is 0; if the permission has been granted since the rows were built,
            // onCheckResult returns without asking.
            onCheckResult(0, value);
        } else if (type == HomeTopShowType.HomeTopType.Notyfication) {
            // This opens the app's own notification settings page, chosen by the package name
            // extra.
            Intent in = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            in.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(in);
        }
    }

    /**
     * Fills the grid with the apps of mPage. Cells past the last app stay empty so the page keeps
     * its 2 by 4 shape.
     */
    private void showApps() {
        // If the page count has shrunk, mPage is clamped: with 2 pages and mPage 2 it becomes 1,
        // and with 0 pages it becomes 0.
        mPageCount = FunctionController.getPageCount(this);
        if (mPage > mPageCount - 1) {
            mPage = Math.max(mPageCount - 1, 0);
        }
        List<App> apps = FunctionController.getApps(mPage);
        llGrid.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        int columns = FunctionController.FunctionController_COLUMN;
        for (int r = 0; r < FunctionController.FunctionController_ROW; r++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < columns; c++) {
                // Cells are numbered row by row, so with 4 columns, row 1 column 2 is index 6, the
                // seventh app of the page.
                int index = r * columns + c;
                View cell = inflater.inflate(R.layout.item_home_app, row, false);
                if (index < apps.size()) {
                    final App app = apps.get(index);
                    ImageView icon = (ImageView) cell.findViewById(R.id.app_icon);
                    icon.setBackgroundResource(app.bgResId);
                    icon.setImageResource(app.iconResId);
                    ((TextView) cell.findViewById(R.id.app_name)).setText(app.name);
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The login status is read at tap time, not when the grid was built,
                            // so a login made after the grid was drawn is seen.
                            app.onClick(MainActivity.this, getLoginStatus());
                        }
                    });
                }
                row.addView(cell);
            }
            llGrid.addView(row);
        }
        // The label counts pages from 1: mPage 0 of 3 pages reads "1/3", and 0 pages reads "1/1"
        // rather than "1/0".
        tvPage.setText((mPage + 1) + "/" + Math.max(mPageCount, 1));
        btPrev.setEnabled(mPage > 0);
        // With 0 or 1 pages both buttons are disabled.
        btNext.setEnabled(mPage < mPageCount - 1);
    }

    /**
     * The logged-in user's status, "" when no one is logged in.
     */
    private String getLoginStatus() {
        if (BaseApplication.isLogin()) {
            ResponseLogin user = BaseApplication.getLoginUser();
            // A logged-in user with no user object or a null status is treated as status "".
            if (user != null && user.getStatus() != null) {
                return user.getStatus();
            }
        }
        return "";
    }

    private void showMine() {
        if (BaseApplication.isLogin()) {
            ResponseLogin user = BaseApplication.getLoginUser();
            // A login with no user object shows an empty name rather than the login prompt.
            tvUser.setText(user != null ? user.getCustomerName() : "");
            vRegist.setVisibility(View.GONE);
        } else {
            tvUser.setText(R.string.main_mine_login);
            vRegist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Screens that need an account open at once when logged in, otherwise after the login.
     */
    private void openLogined(Class<?> target) {
        if (BaseApplication.isLogin()) {
            startActivity(new Intent(this, target));
        } else {
            LoginActivity.lanuch(this, target);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_home_prev) {
            // The bounds are checked again here so a tap can never move mPage outside 0 to
            // mPageCount - 1, whatever the buttons' enabled state.
            if (mPage > 0) {
                mPage--;
                showApps();
            }
        } else if (id == R.id.main_home_next) {
            if (mPage < mPageCount - 1) {
                mPage++;
                showApps();
            }
        } else if (id == R.id.main_pay_history) {
            openLogined(PaymentHistoryActivityNEW.class);
        } else if (id == R.id.main_writeoff_hint) {
            openLogined(WriteOffHintActivity.class);
        } else if (id == R.id.main_writeoff_record) {
            openLogined(WriteOffRecordActivity.class);
        } else if (id == R.id.main_mine_user) {
            // When someone is logged in, tapping the name does nothing.
            if (!BaseApplication.isLogin()) {
                LoginActivity.lanuch(this);
            }
        } else if (id == R.id.main_mine_auth) {
            openLogined(AuthUserActivity.class);
        } else if (id == R.id.main_mine_share) {
            openLogined(ShareActivity.class);
        } else if (id == R.id.main_mine_setting) {
            openLogined(SystemSettingActivity.class);
        } else if (id == R.id.main_mine_about) {
            // About is the only 我的 entry that opens without needing an account.
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.main_mine_regist) {
            RegistCheckDCodeActivity.lanuch(this);
        }
    }
}
