package app.attachment.videoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.attachment.UploadAttachmentListener;
import app.datalist.ListRequestCodes;
import app.net.ApiClient;

/**
 * A note's local video queued for upload goes to the transcoder first, and from its callback on to
 * the upload, which ends with the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private MockWebServer server;
    private final List<UploadAttachment> started = new CopyOnWriteArrayList<>();
    private final UploadAttachmentListener listener = new UploadAttachmentListener() {
        @Override
        public void onUploadStart(UploadAttachment uploadAttachment) {
        }

        @Override
        public void onUploadProgress(UploadAttachment uploadAttachment, int progress, int max) {
        }

        @Override
        public void onUploadSuccess(UploadAttachment uploadAttachment) {
        }

        @Override
        public void onUploadFailed(UploadAttachment uploadAttachment) {
        }

        @Override
        public void onUploadCancel(UploadAttachment uploadAttachment) {
            // processVideo tells the listeners this before each upload attempt.
            started.add(uploadAttachment);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        VideoUploadManager.listeners.remove(listener);
        VideoUploadManager.uploadQueue.clear();
        VideoUploadManager.transcodeQueue.clear();
        VideoUploadManager.transcoding = false;
        VideoUploadManager.instance = null;
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void noteVideoGoesThroughTranscodingToUpload() throws Exception {
        File file = temp.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        AttVideo video = new AttVideo();
        video.setFile_path(file.getPath());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(video);
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setIsUploaded(0);
        upload.setId("note-1");
        upload.setFrom(ListRequestCodes.requestCode1);
        upload.setAttachmentType(29);
        VideoUploadManager manager = VideoUploadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addListener(listener);

        manager.enqueueUpload(upload);
        long end = System.currentTimeMillis() + 10000;
        while (upload.getIsUploaded() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, started.size());
        assertFalse(VideoUploadManager.transcoding);
        assertEquals(1, upload.getIsUploaded());
    }
}
