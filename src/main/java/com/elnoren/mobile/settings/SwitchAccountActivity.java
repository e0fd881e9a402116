/*
 * Lists the accounts saved on the device so the user can switch to one, start adding another, or
 * delete entries in edit mode. SwitchAccountViewModel owns the account list and the edit, loading
 * and logging-out flags. The activity observes its live data and redraws a RecyclerView whose
 * AccountSwitchAdapter reads rows from AccountItemsAdapter and asks adapterListener for per-row
 * state. Switching or adding hides the back action, and the two account callbacks later clear the
 * flags and navigate on. The left action's visibility doubles as the lock that blocks back presses
 * and swipe-back.
 */
package com.elnoren.mobile.settings;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.settings.account.LocalAccount;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import d.g.result.DataSource2;
import d.g.result.Result2;
import account.AccountCallback;
import account.AccountStateListener;
import app.core.account.callback.LoginCallback;
import account.NoopAccountListener;
import app.base.lifecycle.BaseActivity;
import app.options.ActionSheet;
import app.settings.AccountSwitchAdapter;
import app.core.base.lifecycle.helper.BackPressListener;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 独立账号管理页面
 * 管理手机上可用于登录的用户
 */
@NBSInstrumented
public class SwitchAccountActivity extends BaseActivity {

    /**
     * Assigned in bindViewModel, the last step of onCreate; the views and adapters built earlier
     * must not query it before then.
     */
    public SwitchAccountViewModel viewModel;
    public AccountSwitchAdapter listAdapter;
    public NBSTraceUnit traceUnit;

    /**
     * Swipe-back is intercepted under the same condition that makes onBackPressed return early: a
     * hidden left action.
     */
    public BackPressListener backInterceptor = new BackPressListener() {
        @Override
        public boolean interceptsSwipeBack() {
            return toolbar.getLeftAction().getVisibility() != View.VISIBLE;
        }
    };

    /**
     * Back is ignored whenever the left action is hidden, which is the case in edit mode, for
     * guests, and once a switch, add or logout has begun.
     */
    @Override
    public void onBackPressed() {
        if (toolbar.getLeftAction().getVisibility() != View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }

    public CToolbar toolbar;
    public RecyclerView accountList;
    public TextView titleView;
    public TextView tipsView;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Taps that follow a previous one too quickly are dropped before either action is
            // checked.
            if (StringUtils2.isFastDoubleClick()) return;

            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                toggleEditMode(v);
            }
        }
    };

    /**
     * initViews creates the toolbar and listAdapter that the view-model observers touch, so
     * bindViewModel must come after it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SwitchAccountActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        StatusBarHelper.from(this).setBackPressListener(backInterceptor);

        initViews();
        setupWindowInsets();
        bindViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化视图组件
     */
    public void initViews() {
        prepareToolbar();
        prepareTitle();
        prepareTips();
        prepareList();
    }

    /**
     * 配置工具栏
     */
    private void prepareToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.getBottomLine().setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarListener);
    }

    /**
     * 配置标题
     */
    private void prepareTitle() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.settings_title_switch_account);
    }

    /**
     * 配置提示信息（占位，实际内容由 updateTitleAndTips 动态控制）
     */
    private void prepareTips() {
        tipsView = findViewById(R.id.tv_tips);
        tipsView.setText(null);
        tipsView.setVisibility(View.INVISIBLE);
    }

    /**
     * 配置列表适配器与样式
     */
    private void prepareList() {
        accountList = findViewById(R.id.rv_accounts);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        accountList.setLayoutManager(lm);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.sp_ss_transparent_h8dp));
        accountList.addItemDecoration(itemDecoration);

        // The item source is built first because AccountSwitchAdapter wraps it; the itemsAdapter
        // field is declared further down but set here.
        itemsAdapter = new AccountItemsAdapter();
        listAdapter = new AccountSwitchAdapter(itemsAdapter);
        listAdapter.setListener(adapterListener);
        accountList.setAdapter(listAdapter);
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode(View v) {
        // Only flips the flag in the view model; the edit-mode observer then updates toolbar,
        // texts and list through refreshAll.
        boolean nextMode = !viewModel.isEditing();
        viewModel.setEditing(nextMode);
    }

    /**
     * 显示删除账号确认弹窗
     */
    private void showDeleteDialog(LocalAccount account) {
        String windowTitle = getString(R.string.settings_delete_account_window_title);
        BottomItem del = new BottomItem();
        String itemTitle = getString(R.string.settings_delete_account_option);
        del.setTitle(itemTitle);
        del.setTextColor(0xFFFF3B30);
        List<BottomItem> items = new ArrayList<>();
        items.add(del);

        ActionSheet actionSheet = new ActionSheet();
        actionSheet.setup(this, items, windowTitle, true);
        // The chosen option is matched by comparing titles, and the list is reloaded only when
        // removeAccount reports success; cancelling does nothing.
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String title) {
                if (Objects.equals(title, itemTitle)) {
                    if (viewModel.removeAccount(account)) {
                        viewModel.refreshAccounts();
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        actionSheet.show(getWindow().getDecorView());
    }

    public AccountSwitchAdapter.AccountActions adapterListener = new AccountSwitchAdapter.AccountActions() {

        // Back is hidden before the switch starts, so this screen stays until the login callbacks
        // report; the redraw lets rows show the new state.
        @Override
        public void onAccountClick(LocalAccount account) {
            toolbar.getLeftAction().setVisibility(View.GONE);
            viewModel.switchToAccount(SwitchAccountActivity.this, account, sessionListener);
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean isCurrentAccount(LocalAccount account) {
            return viewModel.isCurrentAccount(account);
        }

        // Row syncing and restriction map to the view model's logging-out and logging-in states
        // respectively.
        @Override
        public boolean isSyncing(@Nullable LocalAccount account) {
            return viewModel.isLoggingOutAccount(account);
        }

        @Override
        public String getAccountLabel(LocalAccount account) {
            return viewModel.getAccountStatusText(account);
        }

        @Override
        public boolean isRestricted(@Nullable LocalAccount account) {
            return viewModel.isLoggingInAccount(account);
        }

        // Like an account tap, adding first locks back navigation, then lets the view model log
        // out and begin a new login.
        @Override
        public void onAddAccountClick() {
            toolbar.getLeftAction().setVisibility(View.GONE);
            viewModel.logoutAndLogin(SwitchAccountActivity.this);
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean isEditing() {
            return viewModel.isEditing();
        }

        @Override
        public void onDeleteClick(RecyclerView.ViewHolder hd) {
            // The holder's current adapter position is passed straight to get. A position at or
            // past the account count returns the placeholder rather than an account.
            LocalAccount account = itemsAdapter.get(hd.getAdapterPosition());
            showDeleteDialog(account);
        }
    };

    /**
     * 绑定 ViewModel 并观察数据变化
     */
    private void bindViewModel() {
        viewModel = ViewModelProviders.of(this).get(SwitchAccountViewModel.class);
        // Observers are attached before refreshAccounts so the list it loads reaches them; the
        // account callback is then registered with this activity passed as owner.
        observeAccounts();
        observeEditMode();
        viewModel.refreshAccounts();

        AccountManager.getInstance().registerLifecycleCallback(this,
                accountListener);
    }

    /**
     * 观察账号列表变化
     */
    private void observeAccounts() {
        viewModel.getAccountsLiveData().observe(this, new Observer<List<LocalAccount>>() {
            @Override
            public void onChanged(@Nullable List<LocalAccount> localAccounts) {
                // Every list change redraws the rows, whose count comes from
                // AccountItemsAdapter.size, then lets the view model check for abandoned accounts.
                listAdapter.notifyDataSetChanged();
                viewModel.checkAbandonedAccounts();
            }
        });
    }

    /**
     * 观察编辑模式变化，刷新工具栏、标题提示与列表
     */
    private void observeEditMode() {
        viewModel.getEditModeData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isEditing) {
                refreshAll();
            }
        });
    }

    /**
     * Called on every edit-mode change; the list redraw is needed because the item count itself
     * depends on edit mode.
     */
    private void refreshAll() {
        updateToolbarActions();
        updateTitleAndTips();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 设置 Window Insets：将 main 根容器的 padding 扩展至状态栏与导航栏
     * 注意：不消费 insets（return insets）
     */
    private void setupWindowInsets() {
        // Lets content draw behind transparent status and navigation bars with dark icons, then
        // pads the main container to stay clear of them.
        Window window = getWindow();
        // 允许绘制背景至系统栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 清除半透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置透明并启用贯通效果
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );

        final View mainView = findViewById(R.id.main);
        // Original paddings are captured once, so each insets pass adds to them rather than to an
        // earlier pass's result: with top padding 16 and inset 24 the top stays 40 on every pass
        // instead of growing to 64.
        final int initialPaddingTop = mainView != null ? mainView.getPaddingTop() : 0;
        final int initialPaddingBottom = mainView != null ? mainView.getPaddingBottom() : 0;

        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int topInset = insets.getSystemWindowInsetTop();
                int bottomInset = insets.getSystemWindowInsetBottom();

                // 将 main 根容器 padding 扩展到系统栏区域
                if (mainView != null) {
                    mainView.setPadding(
                            mainView.getPaddingLeft(),
                            initialPaddingTop + topInset,
                            mainView.getPaddingRight(),
                            initialPaddingBottom + bottomInset
                    );
                }

                // 不消费 insets
                return insets;
            }
        });
    }

    /**
     * Outside edit mode the tips view becomes INVISIBLE rather than GONE, so it keeps its space
     * and the layout does not shift between modes.
     */
    private void updateTitleAndTips() {
        if (viewModel.isEditing()) {
            // 编辑模式下的标题与提示文案
            titleView.setText(R.string.settings_clear_login_state);
            tipsView.setText(R.string.settings_clear_login_state_tips);
            tipsView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.settings_title_switch_account);
            tipsView.setText(null);
            tipsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据编辑模式更新工具栏
     */
    private void updateToolbarActions() {
        // Guests keep the left action hidden even outside edit mode, which also keeps back blocked
        // for them; the swipe-back helper is disabled only while editing.
        boolean isEditing = viewModel.isEditing();
        if (isEditing || AccountManager.getInstance().isGuest()) {
            toolbar.getLeftAction().setVisibility(View.GONE);
        } else {
            toolbar.getLeftAction().setVisibility(View.VISIBLE);
        }
        if (isEditing) {
            //编辑模式下关闭右滑标志位
            StatusBarHelper.from(this).setEnabled(false);
            TextView rightAction = toolbar.getRightAction();
            rightAction.setText(R.string.done);
            rightAction.setTextColor(0xFF0099FF);
            rightAction.setVisibility(View.VISIBLE);
        } else {
            //编辑模式关闭状态下开启右滑标志位
            StatusBarHelper.from(this).setEnabled(true);
            TextView rightAction = toolbar.getRightAction();
            rightAction.setText(R.string.settings_manage);
            rightAction.setTextColor(0xFF0099FF);
            rightAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Login progress for a switch: start sets the loading flag; failure shows the message, clears
     * the flag and asks the view model to reopen the switch-account page.
     */
    public LoginCallback sessionListener = new NoopAccountListener() {
        @Override
        public void onLoginStart() {
            viewModel.setLoading(true);
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoginFailed(String message) {
            ToastUtils2.showToast(SwitchAccountActivity.this, message);
            viewModel.setLoading(false);
            listAdapter.notifyDataSetChanged();
            viewModel.openSwitchAccountPage(SwitchAccountActivity.this);
        }
    };

    /**
     * onStart3 clears loading and moves on to the main screen, onFinish2 hides back and marks
     * logging out, and onSuccess2 clears that mark; each also redraws so row states follow the
     * flags.
     */
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onStart3() {
            viewModel.setLoading(false);
            listAdapter.notifyDataSetChanged();
            viewModel.navigateToMain(SwitchAccountActivity.this);
        }

        @Override
        public void onSuccess2() {
            viewModel.setLoggingOut(false);
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFinish2() {
            toolbar.getLeftAction().setVisibility(View.GONE);
            viewModel.setLoggingOut(true);
            listAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Exposes the accounts plus one trailing placeholder when not editing. With 3 accounts, size
     * is 4 outside edit mode and 3 in edit mode.
     */
    public class AccountItemsAdapter extends DataSource2 {
        /**
         * Returned for any index at or past the account count; it carries the same -3 used as
         * window id in getStart and getEnd.
         */
        public Result2 ph = new Result2(-3, null);

        @Override
        public int size() {
            List<LocalAccount> accounts = viewModel.getAccountsLiveData().getValue();
            // A null list counts as empty, so outside edit mode the size is still 1 and the only
            // row is the placeholder.
            return (accounts == null ? 0 : accounts.size()) + getStart(-3);
        }

        @Override
        public int getStart(int winId) {
            // Only window -3 has an offset, and only outside edit mode; every other id gives 0.
            if (winId == -3) {
                return viewModel.isEditing() ? 0 : 1;
            }
            return 0;
        }

        @Override
        public int getEnd(int winId) {
            List<LocalAccount> accounts = viewModel.getAccountsLiveData().getValue();
            int size = accounts == null ? 0 : accounts.size();
            // Indices inside the account list give -1 and anything beyond gives -3: with 3
            // accounts, getEnd(2) is -1 and getEnd(3) is -3.
            return winId < size ? -1 : -3;
        }

        @NonNull
        @Override
        public <T> T get(int indexInWindow) {
            List<LocalAccount> accounts = viewModel.getAccountsLiveData().getValue();
            int size = accounts == null ? 0 : accounts.size();
            // Same boundary as getEnd; the cast is unchecked, so callers receive either a
            // LocalAccount or the Result2 placeholder.
            if (indexInWindow >= size) {
                return (T) ph;
            } else {
                return (T) accounts.get(indexInWindow);
            }
        }
    }

    public AccountItemsAdapter itemsAdapter;


    /**
     * Every key goes straight to the superclass; back handling is decided in onBackPressed above.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override wraps the superclass call in instrumentation calls named after this
     * class.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SwitchAccountActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SwitchAccountActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SwitchAccountActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SwitchAccountActivity.class.getName());
        super.onStop();
    }
}
