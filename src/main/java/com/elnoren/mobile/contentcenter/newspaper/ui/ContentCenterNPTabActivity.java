/*
 * Shows the newspaper section as a swipeable pager of three list tabs (all, area and hot). Each
 * tab is a fragment class plus a Bundle carrying its "requestUrl". onCreate sets the layout,
 * registers the done button and schedules the title strip styling. It then creates the
 * NPTabPagerAdapter, attaches it to the ViewPager, adds the tabs in a fixed order and selects page
 * NPTabPagerAdapter.PAGE_COUNT / 2. The remaining lifecycle overrides only bracket the superclass
 * calls with NBS instrumentation hooks.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.api.ApiUrls2;
import app.core.api.contentcenter.newspaper.adapter.NPTabPagerAdapter;
import app.swipeback.BaseActivity2;
import app.util2.DensityUtils;

@NBSInstrumented
public class ContentCenterNPTabActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Tab titles passed to the adapter: 热门 is hot, 全部 is all, 地区 is area; each labels one tab
     * added in onCreate.
     */
    public final String hotTab = "热门";
    public final String allTab = "全部";
    public final String areaTab = "地区";

    /**
     * Created in onCreate before any tab is added; the add methods below dereference it, so
     * calling them earlier throws a NullPointerException.
     */
    public NPTabPagerAdapter adapter;
    /**
     * Set to this activity so the posted runnable can read the screen width.
     */
    public Context context;
    public PagerTitleStrip titleStrip;
    public ViewPager viewPager;
    public NBSTraceUnit traceUnit;

    /**
     * The all and hot tabs share the plain list fragment and differ only in the URL placed under
     * "requestUrl".
     */
    private void addAllTab() {
        Bundle bundle = new Bundle();
        bundle.putString("requestUrl", ApiUrls2.showAllNpPageUrl);
        adapter.addTab(NPCommonListFragmentActivity.NPCommonListFragment.class, bundle, allTab);
    }

    /**
     * The area tab uses the expandable list fragment instead, with the category URL built for
     * argument 2.
     */
    private void addAreaTab() {
        Bundle bundle = new Bundle();
        bundle.putString("requestUrl", ApiUrls.scribeCatasUrl(2));
        adapter.addTab(NPExpandableListFragmentActivity.NPExpandableListFragment.class, bundle, areaTab);
    }

    private void addHotTab() {
        Bundle bundle = new Bundle();
        bundle.putString("requestUrl", ApiUrls2.showAllNpHotUrl);
        adapter.addTab(NPCommonListFragmentActivity.NPCommonListFragment.class, bundle, hotTab);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posted to the pager's message queue, so the styling runs after onCreate has returned and the
     * adapter and its tabs are in place. Every child of the strip is cast to TextView, so a child
     * of another type would throw ClassCastException.
     */
    private void setupTabStrip() {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                titleStrip.setBackgroundResource(R.drawable.tab_indicator_holo);
                int count = titleStrip.getChildCount();
                for (int i = 0; i < count; i++) {
                    TextView view = (TextView) titleStrip.getChildAt(i);
                    // Only the second child (index 1) gets half the screen width, the selected
                    // state and the indicator background; on a 1080 px wide screen it becomes 540
                    // px wide.
                    if (i == 1) {
                        view.setWidth(DensityUtils.getScreenWidth(context) / 2);
                        view.setSelected(true);
                        view.setBackgroundResource(R.drawable.tab_indicator_holo);
                    }
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(16f);
                    view.setTextColor(Color.parseColor("#0488BE"));
                    // Padding is 10 dp on the top and sides and 10 dp plus 5 px at the bottom; the
                    // 5 is added to the pixel value, not converted from dp.
                    int dp10 = DensityUtils.dp2px(ContentCenterNPTabActivity.this, 10);
                    view.setPadding(dp10, dp10, dp10, dp10 + 5);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the done button is registered with this listener, so a click here always closes the
        // activity.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        finish();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the instrumentation covers the whole creation.
        NBSTraceEngine.startTracing(ContentCenterNPTabActivity.class.getName());
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.content_center_fragment_tabs);
        findViewById(R.id.btnDone).setOnClickListener(this);
        titleStrip = (PagerTitleStrip) findViewById(R.id.pagerTitle);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.newspaper);
        viewPager = (ViewPager) findViewById(R.id.pager);
        setupTabStrip();
        adapter = new NPTabPagerAdapter(this);
        viewPager.setAdapter(adapter);
        addAllTab();
        addAreaTab();
        addHotTab();
        // Selection is applied after all three tabs are added, so the adapter already holds the
        // pages when the index is set.
        viewPager.setCurrentItem(NPTabPagerAdapter.PAGE_COUNT / 2);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ContentCenterNPTabActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ContentCenterNPTabActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ContentCenterNPTabActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ContentCenterNPTabActivity.class.getName());
        super.onStop();
    }
}
