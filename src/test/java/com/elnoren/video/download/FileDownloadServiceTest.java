package com.elnoren.video.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elnoren.video.database.SSVideoLocalVideoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.video.data.DownloadRecordDao;
import app.core.video.download.DownloadListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Downloads a video in the background through the service's binder, from a local MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {

    /** The singletons keep the database of the previous test's application; each test starts anew. */
    private static void resetSingleton(Class<?> type) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private MockWebServer server;
    private ServiceController<FileDownloadService> controller;
    private FileDownloadService.DownloadBinder binder;

    /** Records what the service reports for one video. */
    static class RecordingListener implements DownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile int fileSize;
        volatile int lastProgress;
        volatile boolean completed;
        volatile boolean noSpace;
        volatile boolean queueFull;
        volatile boolean error;

        @Override
        public void onComplete(String videoId) {
            completed = true;
            done.countDown();
        }

        @Override
        public void onFileSize(String videoId, int fileSize) {
            this.fileSize = fileSize;
        }

        @Override
        public void onProgress(String videoId, int fileSize, int downloadedSize) {
            lastProgress = downloadedSize;
        }

        @Override
        public void onNoSpace(String videoId) {
            noSpace = true;
            done.countDown();
        }

        @Override
        public void onError(String videoId, Exception ex) {
            error = true;
            done.countDown();
        }

        @Override
        public void onDeleted(String videoId) {
        }

        @Override
        public void onQueueFull(String videoId) {
            queueFull = true;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        resetSingleton(app.core.video.data.DownloadRecordDao.class);
        resetSingleton(app.core.video.data.VideoDbManager.class);
        server = new MockWebServer();
        server.start();
        Application application = RuntimeEnvironment.getApplication();
        // 1000 free blocks of 4096 bytes.
        ShadowStatFs.registerStats(application.getExternalFilesDir(null), 1000, 1000, 1000);
        controller = Robolectric.buildService(FileDownloadService.class).create();
        binder = (FileDownloadService.DownloadBinder) controller.get().onBind(new Intent());
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.shutdown();
    }

    private SSVideoLocalVideoBean bean(String id, String path) {
        File target = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), path);
        return new SSVideoLocalVideoBean(id, server.url("/video/" + id + ".mp4").toString(), target.getAbsolutePath());
    }

    private static byte[] content(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }

    @Test
    public void downloadsTheVideoIntoItsLocalPath() throws Exception {
        byte[] body = content(20000);
        // One answer for the size request, one for the download.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        SSVideoLocalVideoBean video = bean("v1", "videos/v1.mp4");
        RecordingListener listener = new RecordingListener();

        binder.startDownload(video, listener);
        assertTrue(binder.isDownloading("v1"));
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));

        assertTrue(listener.completed);
        assertEquals(20000, listener.fileSize);
        assertEquals(20000, listener.lastProgress);
        assertArrayEquals(body, Files.readAllBytes(new File(video.getLocalPath()).toPath()));
        // A finished download leaves no resume record.
        assertEquals(0, DownloadRecordDao.getInstance(RuntimeEnvironment.getApplication()).getDownloadedSize("v1"));
    }

    @Test
    public void refusesAFileLargerThanTheFreeSpace() throws Exception {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000, 1, 1);
        server.enqueue(new MockResponse().setBody(new Buffer().write(content(10000))));
        SSVideoLocalVideoBean video = bean("v2", "videos/v2.mp4");
        RecordingListener listener = new RecordingListener();

        binder.startDownload(video, listener);
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));

        assertTrue(listener.noSpace);
        assertFalse(new File(video.getLocalPath()).exists());
    }

    @Test
    public void reportsAnErrorWhenTheServerFails() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        RecordingListener listener = new RecordingListener();

        binder.startDownload(bean("v3", "videos/v3.mp4"), listener);
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));

        assertTrue(listener.error);
        assertFalse(listener.completed);
    }

    @Test
    public void aFourthDownloadWaitsForAFreeSlot() throws Exception {
        // Nothing is queued on the server, so the three downloads wait for an answer and keep
        // their slots.
        for (int i = 0; i < 3; i++) {
            binder.startDownload(bean("slow" + i, "videos/slow" + i + ".mp4"), new RecordingListener());
        }
        RecordingListener fourth = new RecordingListener();
        binder.startDownload(bean("v4", "videos/v4.mp4"), fourth);

        assertTrue(fourth.queueFull);
        assertFalse(binder.isDownloading("v4"));
        binder.pauseDownload(bean("slow0", "videos/slow0.mp4"));
        assertFalse(binder.isDownloading("slow0"));
    }

    @Test
    public void aFinishedDownloadFreesItsSlot() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(404));
            RecordingListener failed = new RecordingListener();
            binder.startDownload(bean("f" + i, "videos/f" + i + ".mp4"), failed);
            assertTrue(failed.done.await(10, TimeUnit.SECONDS));
        }
        // The thread leaves the map just after it reports the error.
        for (int t = 0; t < 250 && (binder.isDownloading("f0") || binder.isDownloading("f1") || binder.isDownloading("f2")); t++) {
            Thread.sleep(20);
        }
        RecordingListener fourth = new RecordingListener();
        binder.startDownload(bean("v6", "videos/v6.mp4"), fourth);

        assertFalse(fourth.queueFull);
        assertTrue(binder.isDownloading("v6"));
    }

    @Test
    public void deleteRemovesThePartialFileAndTheRecord() throws Exception {
        SSVideoLocalVideoBean video = bean("v5", "videos/v5.mp4");
        File partial = new File(video.getLocalPath());
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[]{1, 2, 3});
        binder.startDownload(video, new RecordingListener());

        binder.deleteDownload(video);

        assertFalse(binder.isDownloading("v5"));
        assertFalse(partial.exists());
        assertNotNull(DownloadRecordDao.getInstance(RuntimeEnvironment.getApplication()));
        assertEquals(0, DownloadRecordDao.getInstance(RuntimeEnvironment.getApplication()).getDownloadedSize("v5"));
    }
}
