/*
 * Builds the newspaper subscription screen: a title bar with back and search buttons, a cover-flow
 * fragment, and the expandable area list fragment from NPExpandableListFragmentActivity. The list
 * fragment gets its request URL through its arguments, so it loads from a server URL instead of
 * the empty default it uses under its own activity. Cover-flow taps arrive through MarketListener
 * and open channel content screens.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.coverflow.BaseCoverFlowFragment;
import app.coverflow.NpCoverFlowFragment;
import app.api.ApiUrls;
import app.util2.ActivityUtils;

@NBSInstrumented
public class NPSubscriptionActivity extends BaseActivity2 implements View
        .OnClickListener, BaseCoverFlowFragment.MarketListener {

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NPSubscriptionActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.np_sub_layout);
        // Views are wired before the fragments are added. The list fragment receives the
        // subscription URL under REQUEST_URL_KEY, which its loadAreas reads during
        // onActivityCreated.
        x1();
        w1();
        Fragment fragment = new NPExpandableListFragmentActivity.NPExpandableListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(NPExpandableListFragmentActivity.REQUEST_URL_KEY, ApiUrls.scribeCatasUrl((2)));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentPro, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void w1() {
        NpCoverFlowFragment f = NpCoverFlowFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.frangment_npcoverflow, f).commit();
    }

    /**
     * Makes the search button visible and routes back and search clicks to onClick.
     */
    private void x1() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.newspaper);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onItemClicked(Object obj) {
        // Only RssChannelInfo items open a screen, and any other object is ignored. The content
        // screen is started without a request code, and the open transition is applied right after
        // startActivity.
        if (obj instanceof RssChannelInfo) {
            RssChannelInfo rssInfo = (RssChannelInfo) obj;

            Intent intent = new Intent(NPSubscriptionActivity.this, RssChannelContentActivity.class);
            intent.putExtra("channelInfo", rssInfo);
            startActivity(intent);
            ActivityUtils.applyOpenTransition(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NPSubscriptionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NPSubscriptionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NPSubscriptionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NPSubscriptionActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Back finishes this activity, search opens ContentSearchActivity with a channel extra of
        // 9, and any other id does nothing.
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnSearch) {
            Intent intent = new Intent(NPSubscriptionActivity.this, ContentSearchActivity.class);
            intent.putExtra("channel", 9);
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
