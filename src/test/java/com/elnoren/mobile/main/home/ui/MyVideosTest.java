package com.elnoren.mobile.main.home.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.main.core.rss.data.ResourceDataManager;

/**
 * The user's video grid lists the subscribed video channels and plays a tapped one as a series.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    @Test
    public void listsTheVideoChannelsAndATapPlaysTheSeries() throws Exception {
        Account account = new Account();
        account.setPuid("7");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        ResourceDataManager store = ResourceDataManager.getInstance(RuntimeEnvironment.getApplication());
        store.addChannel(channel("v1", "Lectures", 3));
        store.addChannel(channel("a1", "Stories", 4));

        MyVideos videos = Robolectric.buildActivity(MyVideos.class).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while (videos.adapter.getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Only the video channel (type 3) is listed.
        assertEquals(1, videos.adapter.getCount());
        assertEquals("Lectures", ((RssChannelInfo) videos.adapter.getItem(0)).getChannel());

        ((AdapterView<?>) videos.gridView.getChildAt(1)).performItemClick(null, 0, 0);
        Intent next = shadowOf(videos).getNextStartedActivity();
        assertEquals(SsvideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v1", ((VideoSeriesInfo) next.getSerializableExtra("SeriesInfo")).getSerid());
        assertEquals(3, next.getIntExtra("resourceType", 0));
    }

    static RssChannelInfo channel(String uuid, String name, int type) {
        RssChannelInfo channel = new RssChannelInfo();
        channel.setUuid(uuid);
        channel.setChannel(name);
        channel.setResourceType(type);
        return channel;
    }
}
