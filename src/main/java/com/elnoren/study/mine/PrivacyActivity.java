/*
 * Shows a privacy settings screen with four rows that open agreement pages through the web link
 * handler, and one switch that turns recommendations on or off. onCreate gets the
 * PrivacyViewModel, wires the views, then sets the switch from the current account's stored
 * config. Toggling the switch calls the view model and observes its answer. On success the web
 * viewer's fragments are reloaded; on failure the switch is reset from the account and a failure
 * toast is shown. syncRecommendSwitch detaches the checked listener while it sets the switch, so
 * restoring the state never sends another update request.
 */
package com.elnoren.study.mine;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import app.base.lifecycle.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.webkit.WebLink;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.ToastUtils2;
import app.lib.weblink.route.WebLinkRouter;

@NBSInstrumented
public class PrivacyActivity extends BaseActivity {

    public CToolbar toolbar;
    public SwitchButton switchRecommend;

    public View policyItem, userProtocolItem, personalInfoItem, thirdPartyItem;

    public PrivacyViewModel viewModel;

    public NBSTraceUnit traceUnit;

    /**
     * One listener serves all four agreement rows, and the view id picks which agreement page is
     * opened; a click on any other view opens nothing. The Enter and Exit calls bracket the whole
     * handler for the tracing agent, so new branches belong between them.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.item_privacy_policy) {
                WebLinkRouter.getInstance().getLinkHandler()
                        .open(PrivacyActivity.this, new WebLink().setUrl("http://agreement.example/agree/agreement?appId=APP_ID&type=1"));
            } else if (id == R.id.item_user_protocol) {
                WebLinkRouter.getInstance().getLinkHandler()
                        .open(PrivacyActivity.this, new WebLink().setUrl("http://agreement.example/agree/agreement?appId=APP_ID&type=2"));
            } else if (id == R.id.item_personal_information_collection_checklist) {
                WebLinkRouter.getInstance().getLinkHandler()
                        .open(PrivacyActivity.this, new WebLink().setUrl("http://agreement.example/agree/agreement?appId=APP_ID&type=5"));
            } else if (id == R.id.item_third_party_information_sharing_checklist) {
                WebLinkRouter.getInstance().getLinkHandler()
                        .open(PrivacyActivity.this, new WebLink().setUrl("http://agreement.example/agree/agreement?appId=APP_ID&type=6"));
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Reacts only to the recommend switch. Each toggle starts a new request and observes its
     * LiveData with this activity as owner, so the answer is delivered only while the activity is
     * at least started.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView.getId() == R.id.sw_recommend){
                // update switch
                viewModel.updateRecommend(isChecked)
                        .observe(PrivacyActivity.this, result -> {
                            // A true result means the server accepted the change and the view
                            // model has already written it into the account.
                            if(result == Boolean.TRUE){
                                WebViewerUtil.getInstance().reloadFragments(1);
                            } else {
                                // restore switch from the stored account config
                                syncRecommendSwitch();
                                ToastUtils2.show(PrivacyActivity.this, "操作失败，请重试");
                            }
                        });
            }
        }
    };

    /**
     * Delegates to syncRecommendSwitch, so the first display and the recovery after a failed
     * update read the account in the same way.
     */
    private void initRecommendSwitch() {
        syncRecommendSwitch();
    }

    /**
     * Must run after setContentView, because every findViewById here expects the activity_privacy
     * layout; an id missing from it gives null, and the setter call that follows would throw.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_privacy);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // Only the left toolbar action is handled, and it acts as back; other actions do
                // nothing.
                if(v == toolbar.getLeftAction()){
                    onBackPressed();
                }
            }
        });

        switchRecommend = (SwitchButton) findViewById(R.id.sw_recommend);

        policyItem = findViewById(R.id.item_privacy_policy);
        policyItem.setOnClickListener(itemClickListener);

        userProtocolItem = findViewById(R.id.item_user_protocol);
        userProtocolItem.setOnClickListener(itemClickListener);

        personalInfoItem = findViewById(R.id.item_personal_information_collection_checklist);
        personalInfoItem.setOnClickListener(itemClickListener);

        thirdPartyItem = findViewById(R.id.item_third_party_information_sharing_checklist);
        thirdPartyItem.setOnClickListener(itemClickListener);
    }

    /**
     * Sets the switch from AccountManager without sending a request. The listener is removed first
     * because setChecked fires OnCheckedChangeListener when the state changes. Without that, a
     * restore after a failed update would start another update.
     */
    private void syncRecommendSwitch() {
        switchRecommend.setOnCheckedChangeListener(null);
        // Guests always see the switch off.
        if(AccountManager.getInstance().isGuest()){
            switchRecommend.setChecked(false);
        } else {
            final Account account = AccountManager.getInstance().getCurrentAccount();
            boolean checked;
            // A missing user config or recommend entry counts as on. Otherwise only getAll() == 1
            // counts as on: 1 gives checked, while 0 or any other value gives unchecked.
            if(account.getUserConfig() == null || account.getUserConfig().getRecommend() == null){
                checked = true;
            } else {
                checked = account.getUserConfig().getRecommend().getAll() == 1;
            }
            switchRecommend.setChecked(checked);
        }
        // This is the only place that attaches checkedListener, so the switch does not react to
        // the user until this has run once.
        switchRecommend.setOnCheckedChangeListener(checkedListener);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the switch is set up, so the
        // measured span covers the whole screen setup.
        NBSTraceEngine.startTracing(PrivacyActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // The view model must exist before initRecommendSwitch attaches the listener that calls
        // it.
        viewModel = ViewModelProviders.of(this).get(PrivacyViewModel.class);

        initViews();
        initRecommendSwitch();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each Begin/End pair wraps the super call so the agent times that lifecycle step.
        NBSAppInstrumentation.activityRestartBeginIns(PrivacyActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PrivacyActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop notify the application state monitor before calling super.
        NBSApplicationStateMonitor.getInstance().activityStarted(PrivacyActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PrivacyActivity.class.getName());
        super.onStop();
    }
}
