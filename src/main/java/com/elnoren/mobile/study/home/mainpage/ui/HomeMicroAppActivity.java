/*
 * Shows the home micro-app screen: a toolbar over one fragment chosen from the invite code passed
 * in the Intent. start puts the code and a change flag into extras, onCreate reads them back, and
 * initViews picks the fragment: a restored one, a FutureMainPageFragment when HomeMenuConfig knows
 * the code's dwcode, or a WebAppViewerFragment on the app-market page. When the flag is set, an
 * InviteCodePopup opened from the title lets the user switch codes. A new code retitles the
 * toolbar and reloads an attached web fragment, posting the code as JSON. The popup's showing
 * state drives the toolbar icons, while the separate expanded field is what openRecordList reads.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.util2.DensityUtils;
import home.menu.HomeMenuConfig;
import app.home.invitecode.InviteCodePopup;
import app.web.WebLauncher;
import app.imaging.GsonProvider;

import java.util.HashMap;
import java.util.Objects;

@NBSInstrumented
public class HomeMicroAppActivity extends BaseActivity {

    /**
     * Both page addresses below are built on this base, so changing it moves both.
     */
    public static final String BASE_URL = "https://v1.portal.example/";
    public static final String APP_MARKET_URL = BASE_URL + "mobile/appMarket";
    /**
     * 搜索应用
     */
    public static final String SEARCH_APP_URL = BASE_URL + "mobile/searchAppPage";

    // 传参
    public boolean supportChangeInvite;
    /**
     * Starts from the invite_code extra and is replaced when the popup picks a code with a
     * different dwcode.
     */
    public InviteCode inviteCode;

    // 视图
    public CToolbar toolbar;
    /**
     * The fragment in fl_container, either restored by the fragment manager or added in initViews.
     */
    public Fragment currentFragment;

    /**
     * Written only by setExpanded and read only by openRecordList; setTitleExpanded does not touch
     * it.
     */
    public boolean expanded;

    /**
     * Null unless support_change_invite was true, so every use checks for null first.
     */
    public InviteCodePopup inviteCodeMonitor;

    public View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Passes the inverse of the popup's state. If the popup is hidden,
            // setTitleExpanded(true) opens it; if it is showing, only the arrow and toolbar
            // actions switch back to collapsed.
            if (inviteCodeMonitor != null) {
                setTitleExpanded(!inviteCodeMonitor.isPopupShowing());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                finish();
            } else if (view == toolbar.getRightAction()) {
                WebLauncher.openWebPage(HomeMicroAppActivity.this, "", SEARCH_APP_URL);
            } else if (view == toolbar.getRightAction2()) {
                // While the popup is open this action is labelled as the hide control by
                // updateToolbarActions, so it dismisses the popup instead of opening the record
                // list.
                if (inviteCodeMonitor != null && inviteCodeMonitor.isPopupShowing()) {
                    inviteCodeMonitor.dismissPopup();
                } else {
                    openRecordList();
                }
            }
        }
    };

    public InviteCodePopup.InviteCodeSelectListener inviteChangeListener = new InviteCodePopup.InviteCodeSelectListener() {

        @Override
        public void onCodeSelected(InviteCode code) {
            // Ignores a null pick. Picking the current dwcode is also ignored, so re-selecting a
            // code neither retitles the toolbar nor reloads the page.
            if (code == null) {
                return;
            }
            if (inviteCode == null || !Objects.equals(inviteCode.getDwcode(), code.getDwcode())) {
                inviteCode = code;
                toolbar.setTitle(code.getDisplayname());
                // Only a web fragment that is already attached is reloaded; a
                // FutureMainPageFragment keeps its page even though the title changes.
                if (currentFragment instanceof WebAppViewerFragment && currentFragment.isAdded()) {
                    // 切换到应该市场
                    setExpanded(false);
                    WebAppViewerFragment webAppViewerFragment = (WebAppViewerFragment) currentFragment;
                    webAppViewerFragment.reload(buildAppMarketParams(code));
                }
            }
        }

        @Override
        public void onDismissed() {
            setTitleExpanded(false);
        }
    };

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The collapsed state shows both right actions, while the expanded state hides the search
     * action and turns the second action into the hide control.
     */
    private void updateToolbarActions(boolean expanded) {
        // Assumes toolbar is already assigned; initViews sets it before the first call.
        if (expanded) {
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getRightAction2().setActionText(getString(R.string.string_home_toolbar_hide));
            toolbar.getRightAction2().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbar.getRightAction2().setCompoundDrawablePadding(DensityUtils.dpToPx(this, 0f));
        } else {
            toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.ic_main_micro_search, 0);
            toolbar.getRightAction().setVisibility(View.VISIBLE);

            toolbar.getRightAction2().setActionText("");
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.home_menu_left, 0);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
        }
    }

    private void setTitleExpanded(boolean expanded) {
        // Only the expanded path opens the popup. Collapsing just resets the arrow and the
        // actions, which is why onDismissed calls this with false.
        if (expanded) {
            if (inviteCodeMonitor != null) {
                inviteCodeMonitor.showPopup(toolbar);
            }
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.blue_ic_up, 0);
            updateToolbarActions(true);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.blue_ic_down, 0);
            updateToolbarActions(false);
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // getParcelableExtra gives null when the extra is absent, which leads initViews to the
            // app-market page with no post fields.
            inviteCode = getIntent().getParcelableExtra("invite_code");
            supportChangeInvite = getIntent().getBooleanExtra("support_change_invite", false);
        }
    }

    private void initViews() {
        this.toolbar = (CToolbar) findViewById(R.id.toolbar);
        this.toolbar.setOnActionClickListener(toolbarActionListener);

        // toolbar must be assigned first, because both updateToolbarActions and updateTitle
        // dereference it.
        updateToolbarActions(false);

        updateTitle();

        // After recreation the fragment manager has already put the old fragment back in
        // fl_container. It is reused, and the transaction below is skipped so no second copy is
        // added.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (restored != null) {
            currentFragment = restored;
        } else if (inviteCode != null && HomeMenuConfig.isKnownRole(inviteCode.getDwcode())) {
            // Reached only when the code's dwcode is accepted by HomeMenuConfig.isKnownRole. A
            // null code or an unknown dwcode falls through to the app-market page.
            currentFragment = FutureMainPageFragment.newInstance(FutureMainPageFragment.Params.create(inviteCode.getDwcode()));
        } else {
            currentFragment = WebAppViewerFragment.create2(buildAppMarketParams(inviteCode));
        }

        if (restored == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_container, currentFragment);
            // commitAllowingStateLoss lets the add go through even after state was saved,
            // accepting that the add may not survive a later restore.
            ft.commitAllowingStateLoss();
        }

        // The popup exists only when the change flag is set, which matches the title click
        // listener set up in updateTitle.
        if (supportChangeInvite) {
            inviteCodeMonitor = new InviteCodePopup(this);
            inviteCodeMonitor.setListener(inviteChangeListener);
        }
    }

    private void updateTitle() {
        // Stays empty when no invite code was passed.
        String title = "";
        if (inviteCode != null) {
            title = inviteCode.getDisplayname();
        }
        toolbar.setTitle(title);
        toolbar.getTitleView().setVisibility(View.VISIBLE);

        if (supportChangeInvite) {
            toolbar.getTitleView().setOnClickListener(titleClickListener);
            // The down arrow marks the title as tappable; without the flag, both the listener and
            // the arrow are cleared.
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.blue_ic_down, 0);
        } else {
            toolbar.getTitleView().setOnClickListener(null);
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,  0, 0);
        }
    }

    /**
     * Each call returns a new params object pointing at the app-market page.
     */
    private WebViewerParams buildAppMarketParams(InviteCode code) {
        // 应用超市
        WebViewerParams params = new WebViewerParams();
        params.setUrl(APP_MARKET_URL);
        params.setUseClientTool(0);
        params.setCanPull(true);
        // With a null code no post fields are set, so the page loads without an inviteCode field.
        if (code != null) {
            HashMap<String, String> postFields = new HashMap<>();
            Gson gson = GsonProvider.getGson();
            // The invite code is turned into JSON by the shared Gson and sent as the inviteCode
            // post field.
            postFields.put("inviteCode", !(gson instanceof Gson) ? gson.toJson(code) : NBSGsonInstrumentation.toJson(gson, code));
            params.setPostFields(postFields);
        }
        return params;
    }

    private void openRecordList() {
        // If expanded is true and a code is present, the full record list opens for its fid (as a
        // string) and dwcode. If expanded is true with no code, nothing happens. Otherwise the
        // edit-only list opens.
        if (expanded) {
            if (inviteCode != null) {
                RecordManagerActivity.startAll(this, inviteCode.getFid() + "", inviteCode.getDwcode());
            }
        } else {
            RecordManagerActivity.startEditOnly(this);
        }
    }

    public static void start(Context from, InviteCode inviteCode, boolean supportChangeInvite) {
        Intent intent = new Intent(from, HomeMicroAppActivity.class);
        // Keys must match those read back in readIntentExtras.
        intent.putExtra("invite_code", inviteCode);
        intent.putExtra("support_change_invite", supportChangeInvite);
        from.startActivity(intent);
    }

    public NBSTraceUnit traceUnit;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // startTracing runs first and activityCreateEndIns runs last, so the traced span covers
        // layout inflation and fragment setup.
        NBSTraceEngine.startTracing(HomeMicroAppActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home_micro_app);
        // Extras must be read before initViews, which picks the title, the fragment and the popup
        // from them.
        readIntentExtras();

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRestart() {
        // This override and the lifecycle overrides after it wrap the super call with the matching
        // instrumentation begin and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(HomeMicroAppActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(HomeMicroAppActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(HomeMicroAppActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(HomeMicroAppActivity.class.getName());
        super.onStop();

    }

}
