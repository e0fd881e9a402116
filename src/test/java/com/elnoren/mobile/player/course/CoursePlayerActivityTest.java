package com.elnoren.mobile.player.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.viewmodel.CourseViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.assistant.LogStore;
import app.component.ComponentManager;
import app.net.ApiClient;
import app.popup2.CacheManager;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The course video player opens with the video a chapter card hands it, its behaviour log going
 * to the log store registered at start.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayerActivityTest {

    @Test
    public void opensTheVideoTheCardHandsOver() throws Exception {
        // As ChapterCardFragment.openVideoPlayer hands the video over.
        CoursePlayerData data = new CoursePlayerData();
        data.setVideoJson("{\"http\":\"http://localhost/v.mp4\",\"videoName\":\"Lesson 1\",\"duration\":60}");
        data.setVideoTitle("Card");
        data.setComeFrom("card");
        CacheManager.getInstance().put("CoursePlayer", data);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursePlayerActivity.class);
        intent.putExtra("webPageId", "page1");

        CoursePlayerActivity activity = Robolectric.buildActivity(CoursePlayerActivity.class, intent).setup().get();
        CourseViewModel viewModel = ViewModelProviders.of(activity).get(CourseViewModel.class);
        long end = System.currentTimeMillis() + 5000;
        while (viewModel.video == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(activity.isFinishing());
        assertEquals("Lesson 1", viewModel.video.getTitle());
    }

    @Test
    public void aRefusedNextVideoRequestLetsTheNextOneGoOut() throws Exception {
        final LinkedBlockingQueue<String> nextRequests = new LinkedBlockingQueue<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getnextknowledgevideo")) {
                    nextRequests.add(request.getPath());
                }
                return new MockResponse().setBody("{\"result\":0,\"errorMsg\":\"no next\"}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        try {
            CoursePlayerData data = new CoursePlayerData();
            data.setVideoJson("{\"http\":\"http://localhost/v.mp4\",\"videoName\":\"Lesson 1\",\"duration\":60}");
            CacheManager.getInstance().put("CoursePlayer", data);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursePlayerActivity.class);
            CoursePlayerActivity activity = Robolectric.buildActivity(CoursePlayerActivity.class, intent).setup().get();
            CourseViewModel viewModel = ViewModelProviders.of(activity).get(CourseViewModel.class);
            long end = System.currentTimeMillis() + 5000;
            while (viewModel.video == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            viewModel.loadNextVideo();
            assertNotNull(nextRequests.poll(5, TimeUnit.SECONDS));
            end = System.currentTimeMillis() + 5000;
            while (viewModel.isRequesting() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The server said there is no next video; asking again must reach it again.
            viewModel.loadNextVideo();
            assertNotNull(nextRequests.poll(5, TimeUnit.SECONDS));
        } finally {
            ApiClient.hostOverride = null;
            server.shutdown();
        }
    }

    @Test
    public void keepsItsBehaviourLogAmongTheAppFiles() {
        CoursePlayerData data = new CoursePlayerData();
        data.setVideoJson("{\"http\":\"http://localhost/v.mp4\",\"videoName\":\"Lesson 1\",\"duration\":60}");
        CacheManager.getInstance().put("CoursePlayer", data);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursePlayerActivity.class);

        Robolectric.buildActivity(CoursePlayerActivity.class, intent).setup();

        // The log folder is the log store's named folder, kept with the app's files, not its cache.
        // The store holds the application it was first built with.
        File filesDir = ComponentManager.find(LogStore.class).getApplication().getFilesDir();
        assertTrue(new File(filesDir, "log/video_log").isDirectory());
    }
}
