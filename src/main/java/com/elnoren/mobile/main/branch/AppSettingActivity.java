/*
 * Drives the settings screen. It inflates the layout, extends content under transparent system
 * bars, and routes every row and card to one click handler that opens another screen or a web
 * page. It also keeps a recommendation switch in step with the current account's config. onCreate
 * creates the view model and UpgradeChecker before initViews, because initViews reads the version
 * name from the checker and any switch change calls the view model. An account listener registered
 * in onCreate closes the screen on success and is unregistered in onDestroy, where the upgrade
 * checker is also destroyed.
 */
package com.elnoren.mobile.main.branch;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.ui.YoungsterActivity;
import com.elnoren.mobile.settings.SwitchAccountActivity;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.GeneralSettingsActivity;
import com.elnoren.study.settings.AccountProfileActivity;
import com.elnoren.study.settings.SettingsViewModel;
import com.elnoren.webkit.WebLink;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountCallback;
import account.AccountStateListener;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.common.mobile.setting.upgrade.UpgradeChecker;
import app.course.track.MineReporter;
import app.lib.weblink.route.WebLinkRouter;

@NBSInstrumented
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened in WebAppViewerActivity with the client tool flag set when the help center row is
     * tapped.
     */
    public static final String HELP_CENTER_URL = "https://support.example/app/feedback/helpCenter";
    /**
     * Only onActivityResult reads it: a result with this code and RESULT_OK closes the settings
     * screen.
     */
    public static final int REQUEST_CODE = 0xEE03;

    public CToolbar toolbar;
    public View versionRow;
    public ImageView redTagView;
    public TextView versionArrowView;
    public View accountManageRow;
    public View newMsgTipRow;
    public View helpCenterRow;
    public View youngsterModelRow;
    /**
     * Taken from the "myInviteCode" entry of the launching intent's "args" bundle, it stays null
     * when that bundle is absent and is forwarded only when set.
     */
    public String inviteCode;
    public SettingsViewModel settingsViewModel;
    public UpgradeChecker upgradePresenter;
    public CardView switchAccountCard;
    public CardView signOutCard;
    public View generalSettingsRow;
    public SwitchButton recommendSwitch;

    public View privacyPolicyRow;
    public View userProtocolRow;
    public View personalInfoRow;
    public View thirdPartySharingRow;


    /**
     * Saves the new switch state through the view model and refreshes the web viewer fragments on
     * success. On any other result, including null, it rebinds the switch from the stored account
     * config so the switch snaps back, then shows a retry toast.
     */
    public CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.sw_recommend) {
                settingsViewModel.updateRecommend(isChecked)
                        .observe(AppSettingActivity.this, success -> {
                            if (success == Boolean.TRUE) {
                                WebViewerUtil.getInstance().updateFragments( 1);
                            } else {
                                bindRecommendSwitch();
                                ToastUtils2.show(AppSettingActivity.this, "操作失败，请重试");
                            }
                        });
            }
        }
    };

    /**
     * Handles only the left toolbar action, which closes the screen.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                finish();
            }
        }
    };

    /**
     * A successful account callback closes the screen, and failures are ignored.
     */
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onSuccess2() {
            finish();
        }

        @Override
        public void onFailure() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace unit is started before anything else in onCreate, and the end call at the
        // bottom closes it, so the whole creation is measured.
        NBSTraceUnit _nbs_trace = com.networkbench.agent.impl.instrumentation.NBSTraceEngine.startTracing(AppSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_setting);
        setupWindowInsets();
        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        upgradePresenter = new UpgradeChecker(this);
        // Tied to this activity's lifecycle, and onDestroy unregisters it explicitly.
        AccountManager.getInstance().registerLifecycleCallback(this, accountListener);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            inviteCode = args.getString("myInviteCode");
        }
        // Must come after the UpgradeChecker is created, because initViews reads the version name
        // from it.
        initViews();
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityCreateEndIns();
}

    /**
     * Lets the layout draw behind transparent status and navigation bars with dark icons. It then
     * pads the toolbar at the top and the main container at the bottom by the system insets, so
     * content is not hidden under the bars.
     */
    private void setupWindowInsets() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        CToolbar toolbarBar = (CToolbar) findViewById(R.id.topBar);
        // Base paddings are captured once, before any insets arrive, so each inset pass adds to
        // the original value instead of stacking. For example, a 16 px toolbar padding plus a 72
        // px status bar inset gives 88 px on every pass, not 88 and then 160.
        int toolbarPadding = toolbarBar == null ? 0 : toolbarBar.getPaddingTop();
        View main = findViewById(R.id.main);
        int insetBottom = main.getPaddingBottom();
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int topBarHeight = insets.getSystemWindowInsetTop();
                int height = insets.getSystemWindowInsetBottom();
                // The toolbar lookup may return null; in that case only the main container's
                // bottom padding is adjusted.
                if (toolbarBar != null) {
                    toolbarBar.setPadding(toolbarBar.getPaddingLeft(), toolbarPadding + topBarHeight, toolbarBar.getPaddingRight(), toolbar.getPaddingBottom());
                }
                View main = findViewById(R.id.main);
                // Only the bottom padding changes, by the navigation bar inset added to the saved
                // base.
                findViewById(R.id.main).setPadding(main.getPaddingLeft(), main.getPaddingTop(), main.getPaddingRight(), insetBottom + height);
                return insets;
            }
        });
    }

    /**
     * Detaching the listener before setChecked keeps this programmatic change from calling
     * updateRecommend again; the listener is reattached at the end.
     */
    private void bindRecommendSwitch() {
        recommendSwitch.setOnCheckedChangeListener(null);
        // Guests always see the switch off.
        if (AccountManager.getInstance().isGuest()) {
            recommendSwitch.setChecked(false);
        } else {
            Account account = AccountManager.getInstance().getCurrentAccount();
            // Recommendation counts as on unless the account has a recommend config whose getAll()
            // is not 1. A missing user config or a missing recommend entry therefore shows the
            // switch checked.
            boolean checked = account.getUserConfig() == null
                    || account.getUserConfig().getRecommend() == null
                    || account.getUserConfig().getRecommend().getAll() == 1;
            recommendSwitch.setChecked(checked);
        }
        recommendSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the upgrade checker created in onCreate.
        upgradePresenter.destroy(true);
        AccountManager.getInstance().unregisterLifecycleCallback(this);
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.setTitle(R.string.setting);
        versionRow = findViewById(R.id.rlVersion);
        redTagView = (ImageView) findViewById(R.id.ivRedTag);
        versionArrowView = (TextView) findViewById(R.id.tvVersionArrow);
        accountManageRow = findViewById(R.id.rlAccountManage);
        newMsgTipRow = findViewById(R.id.rlNewMsgTip);
        helpCenterRow = findViewById(R.id.rlHelpCenter);
        youngsterModelRow = findViewById(R.id.rlYoungsterModel);
        // The youngster mode row is hidden here, although it still receives the click listener
        // below.
        youngsterModelRow.setVisibility(View.GONE);
        String version = upgradePresenter.getVersionName();
        versionArrowView.setText(version);
        toolbar.setOnActionClickListener(toolbarActionListener);
        versionRow.setOnClickListener(this);
        accountManageRow.setOnClickListener(this);
        newMsgTipRow.setOnClickListener(this);
        helpCenterRow.setOnClickListener(this);
        youngsterModelRow.setOnClickListener(this);

        switchAccountCard = findViewById(R.id.settings_switch_account);
        switchAccountCard.setOnClickListener(this);
        signOutCard = findViewById(R.id.settings_sign_out);
        signOutCard.setOnClickListener(this);
        generalSettingsRow = findViewById(R.id.rlGeneralSettings);
        generalSettingsRow.setOnClickListener(this);

        // The switch gets its listener only inside bindRecommendSwitch, so setting its initial
        // state there triggers no update.
        recommendSwitch = findViewById(R.id.sw_recommend);
        privacyPolicyRow = findViewById(R.id.item_privacy_policy);
        privacyPolicyRow.setOnClickListener(this);
        userProtocolRow = findViewById(R.id.item_user_protocol);
        userProtocolRow.setOnClickListener(this);
        personalInfoRow = findViewById(R.id.item_personal_information_collection_checklist);
        personalInfoRow.setOnClickListener(this);
        thirdPartySharingRow = findViewById(R.id.item_third_party_information_sharing_checklist);
        thirdPartySharingRow.setOnClickListener(this);

        bindRecommendSwitch();
    }

    /**
     * Dispatches by view identity for the fields bound in initViews and by resource id for the
     * rest. The chain is exclusive, so each tap opens at most one destination, and views matching
     * neither test are ignored.
     */
    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the whole dispatch, so a tap is recorded even when no
        // branch matches.
        com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventEnter(v, this);
        int i = v.getId();

            if (v == versionRow) {
            openVersionUpgrade();
        } else if (v == accountManageRow) {
            openAccountProfile();
        } else if (v == newMsgTipRow) {
            openMessageSettings();
        } else if (v == helpCenterRow) {
            openWebViewer(HELP_CENTER_URL);
        } else if (v == youngsterModelRow) {
            openYoungsterMode();
        } else if (v == switchAccountCard) {
            openSwitchAccount();
        } else if (v == signOutCard) {
            showSignOutDialog();
        } else if (i == R.id.rlGeneralSettings) {//基础设置
            openGeneralSettings();
        } else if (i == R.id.item_privacy_policy) {
            // The four agreement links differ only in their type query value and are opened
            // through WebLinkRouter rather than WebAppViewerActivity.
            WebLink webLink = new WebLink().setUrl("http://portal.example/agree/agreement?appId=YOUR_APP_ID&type=1");
            WebLinkRouter.getInstance().getHandler().open(this, webLink);
        } else if (i == R.id.item_user_protocol) {
            WebLink webLink = new WebLink().setUrl("http://portal.example/agree/agreement?appId=YOUR_APP_ID&type=2");
            WebLinkRouter.getInstance().getHandler().open(this, webLink);
        } else if (i == R.id.item_personal_information_collection_checklist) {
            WebLink webLink = new WebLink().setUrl("http://portal.example/agree/agreement?appId=YOUR_APP_ID&type=5");
            WebLinkRouter.getInstance().getHandler().open(this, webLink);
        } else if (i == R.id.item_third_party_information_sharing_checklist) {
            WebLink webLink = new WebLink().setUrl("http://portal.example/agree/agreement?appId=YOUR_APP_ID&type=6");
            WebLinkRouter.getInstance().getHandler().open(this, webLink);
        }
        com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventExit();
    }

    private void openAccountProfile() {
        MineReporter.showAccountManagement();
        Intent intent = new Intent(this, AccountProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the invite code in an "args" bundle, using the same key onCreate reads; the bundle is
     * attached even when it is empty.
     */
    private void openVersionUpgrade() {
        MineReporter.showAbout();
        Intent intent = new Intent(this, VersionUpgradActivity.class);
        Bundle args = new Bundle();
        if (inviteCode != null) {
            args.putString("myInviteCode", inviteCode);
        }
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * Shows the red tag when a newer version exists and hides it otherwise, while errors leave the
     * tag as it was.
     */
    private void checkUpgrade() {
        upgradePresenter.setListener(new UpgradeChecker.UpgradeListener() {

            @Override
            public void onError() {

            }

            @Override
            public void onCheckResult(boolean haveNew, String newVersionName) {
                if (haveNew) {
                    redTagView.setVisibility(View.VISIBLE);
                } else {
                    redTagView.setVisibility(View.GONE);
                }
            }
        });
        upgradePresenter.checkUpgrade();
    }

    /**
     * Cancel only dismisses the dialog; confirm logs out through AccountManager and closes the
     * screen straight away.
     */
    private void showSignOutDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage(getString(R.string.settings_sign_out_tips));
        customerDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setOkButton(R.string.settings_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountManager.getInstance().logout();
                finish();
            }
        });
        customerDialog.show();
    }

    private void openSwitchAccount() {
        Intent intent = new Intent(this, SwitchAccountActivity.class);
        startActivity(intent);
    }

    private void openGeneralSettings() {
        Intent intent = new Intent(this, GeneralSettingsActivity.class);
        startActivity(intent);

    }

    private void openYoungsterMode() {
        Intent intent = new Intent(this, YoungsterActivity.class);
        startActivity(intent);
    }

    private void openMessageSettings() {
        MineReporter.showMessagePushSettings();
        Intent intent = new Intent(this, MessageSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Reports a help center view to MineReporter whatever url is passed, then opens the url in
     * WebAppViewerActivity with the client tool enabled.
     */
    public void openWebViewer(String url) {
        MineReporter.showHelpCenter();
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(url);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns the base class result unchanged.
        boolean isClickBack = super.onKeyDown(keyCode, event);

        return isClickBack;
    }

    @Override
public void onStart() {
	// The state monitor is told before super.onStart, and the end call follows it.
	com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStarted(AppSettingActivity.class.getName());
	super.onStart();
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityStartEndIns();
}

@Override
public void onStop() {
	// The stop is reported before super.onStop, and there is no matching end call.
	com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStopped(AppSettingActivity.class.getName());
	super.onStop();
}

@Override
public void onResume() {
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeBeginIns(AppSettingActivity.class.getName());
	super.onResume();
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns();
}

@Override
public void onRestart() {
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartBeginIns(AppSettingActivity.class.getName());
	super.onRestart();
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns();
}
}
