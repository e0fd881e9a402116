/*
 * Lists channels of resource type 3 in a read-only grid built on BaseResourceGridActivity.
 * loadData fills the grid through a ChannelListTask that reports back through the inherited
 * listener and taskCallback, and createAdapter supplies the RssGridAdapter that shows the
 * channels. Tapping a channel opens SsvideoPlayerActivity with the channel turned into a series
 * record, while addResource opens the content center at a fixed catalog. The lifecycle overrides
 * only wrap each super call in tracing hooks.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.client.channel.ChannelListTask;
import app.core.client.home.view.grid.BaseResourceGridActivity;
import app.core.client.home.view.grid.RssGridAdapter;
import app.util2.ActivityUtils;

@NBSInstrumented
public class MyVideos extends BaseResourceGridActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public int getResourceType() {
        // The same type code 3 is also passed to the catalog, the load task and the player, so
        // changing it here alone leaves those out of step.
        return 3;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void createAdapter() {
        adapter = new RssGridAdapter(this, listView);
    }

    @Override
    public void addResource() {
        // The catalog descriptor is built by hand with id "-3" and type 3 and passed serialized
        // under the "cata" extra key.
        Intent intent = new Intent(this, ContentCenterVideoActivity.class);
        RssCataInfo cata = new RssCataInfo();
        cata.setCataName("视频");
        cata.setResourceType(3);
        cata.setCataId("-3");
        intent.putExtra("cata", cata);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        ActivityUtils.afterStartActivity(this);
    }

    @Override
    public void onResourceSelected(IResourceInfo info) {
        // Items that are not an RssChannelInfo fall through silently, so tapping them does
        // nothing.
        if (info instanceof RssChannelInfo) {
            RssChannelInfo subscription = (RssChannelInfo) info;
            // The channel's uuid becomes the series id and its channel name the title, so a
            // channel with uuid "abc" opens the series "abc".
            VideoSeriesInfo itemChannel = new VideoSeriesInfo();
            itemChannel.setSerid(subscription.getUuid());
            itemChannel.setTitle(subscription.getChannel());
            Intent intent = new Intent(this, SsvideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            // The player receives the series under "SeriesInfo" plus four extras, with "from" set
            // to "subscription".
            bundle.putSerializable("SeriesInfo", itemChannel);
            bundle.putInt("videoType", 1);
            bundle.putString("from", "subscription");
            bundle.putInt("resourceType", 3);
            bundle.putInt("moduleId", 3);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void loadData() {
        // Cancel a load that is still running before starting a new one
        if (loadTask != null && !loadTask.isFinished() && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        // A new task is built for every load and kept in loadTask so that the next call can find
        // it and cancel it if it is still running.
        loadTask = new ChannelListTask(this);
        loadTask.setListener(new ResourceProgressListener());
        loadTask.setCallback(taskCallback);
        loadTask.execute(new Integer[]{3});
    }

    @Override
    public int[] getGridCounts() {
        // One entry is returned because this screen has a single grid, holding the adapter's
        // current item count, for example {5} with five channels loaded.
        return new int[]{adapter.getCount()};
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // The grid layout is inflated with no parent, so it is not attached yet; gridView is found
        // inside that layout, while viewSwitcher is looked up in the activity's own content view.
        imageGrid = LayoutInflater.from(this).inflate(R.layout.my_video_grid, null);
        gridView = (GridView) imageGrid.findViewById(R.id.gvVideo);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleView.setText(R.string.my_video);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the base setup counts toward the measured
        // creation time.
        NBSTraceEngine.startTracing(MyVideos.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call between a begin hook and an end hook.
        NBSAppInstrumentation.activityRestartBeginIns(MyVideos.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyVideos.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyVideos.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before super.onStop runs, and no end hook follows.
        NBSApplicationStateMonitor.getInstance().activityStopped(MyVideos.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
