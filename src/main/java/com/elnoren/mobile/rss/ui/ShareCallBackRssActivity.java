/*
 * Opens a single article described by its intent extras. onCreate turns the "id", "type",
 * "chnlUuid", "cataId" and "source" extras into an RssChannelItemInfo, shows it in a
 * NewRssArticleFragment and binds the cloud service. With an empty id, nothing is shown or bound.
 * The binder received in onServiceConnected is what onAddChannel uses to subscribe to the
 * article's channel, and onDestroy unbinds only while that binder is held.
 */
package com.elnoren.mobile.rss.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssCloudService;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.swipeback.BaseActivity2;
import app.base2.util.StringUtils2;

/**
 * 根据Intent传入的参数打开一篇文章
 */

@NBSInstrumented
public class ShareCallBackRssActivity extends BaseActivity2 implements ServiceConnection,
        NewRssArticleFragment.OnAddRssSubscriptionListener {
    public final RssArticleFragment articleFragment = null;
    public RssCloudService.CloudBinder cloudService;
    public static final String DEFAULT_SOURCE = "goethe";
    public static final String EXTRA_ID = "id";
    public NBSTraceUnit _nbs_trace;

    @Override
    public void finish() {
        // Every exit through finish reports success, whatever happened in onCreate.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onAddChannel(RssChannelInfo channelInfo, String id,
            int resourceType, long cataId) {

        // The update time is recorded even when no binder is connected and the channel is
        // therefore not added.
        ShelfPrefs.setLastUpdateTime(this, System.currentTimeMillis());
        if (null != this.cloudService) {
            this.cloudService.addChannel(id, channelInfo.getUuid(), channelInfo.getChannel(), channelInfo.getResourceType());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ShareCallBackRssActivity.class.getName());
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_fragment_container);
            Intent intent = getIntent();
            String id = intent.getStringExtra("id");
            // A missing type defaults to -1.
            int resourceType = intent.getIntExtra("type", -1);
            String uuid = intent.getStringExtra("chnlUuid");
            String cataId = intent.getStringExtra("cataId");
            String source = intent.getStringExtra("source");
            // Without an id, no fragment is added and the service is never bound, which leaves the
            // container empty.
            if (!StringUtils2.isEmpty(id)) {
                RssChannelItemInfo item = new RssChannelItemInfo();
                item.setId(id);
                item.setResourceType(resourceType);
                item.setChnlUuid(uuid);
                item.setSource(source);
                item.setVersion(1);
                // Position 0, because this activity holds a single article, which matches
                // getOnItemClickPosition.
                NewRssArticleFragment articleFragment = NewRssArticleFragment.newInstance(id, 0, item, cataId);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fl_container, articleFragment);
                // Allowing state loss keeps the commit from throwing if the activity state has
                // already been saved.
                transaction.commitAllowingStateLoss();
                // Flag 0 omits BIND_AUTO_CREATE, so the connection completes only if the service
                // has been created some other way.
                this.bindService(
                        new Intent(ShareCallBackRssActivity.this, RssCloudService.class),
                        ShareCallBackRssActivity.this, 0);
            }

        } catch (Exception e) {
            // Any failure while reading extras or adding the fragment is only printed, and the
            // activity stays open.
            e.printStackTrace();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Skipped when the service never connected or has since disconnected, because cloudService
        // is null in both cases.
        if (this.cloudService != null)
            this.unbindService(this);
        super.onDestroy();
    }

    @Override
    public int getOnItemClickPosition() {
        return 0;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.cloudService = (RssCloudService.CloudBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so that onAddChannel stops using the lost binder and onDestroy does not unbind.
        this.cloudService = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShareCallBackRssActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShareCallBackRssActivity.class.getName());

        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShareCallBackRssActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShareCallBackRssActivity.class.getName());
        super.onStop();
    }
}
