package app.group.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.attachment.videoupload.VideoUploadManager;

/**
 * A local video carried into the reply editor is selected and queued for upload by the picker
 * below it; the picker follows the upload manager's outcome for that video.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplySelectImageFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() {
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        // another video is being transcoded, so this one waits in the manager's queue
        VideoUploadManager.transcoding = true;
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        VideoUploadManager.uploadQueue.clear();
        VideoUploadManager.transcodeQueue.clear();
        VideoUploadManager.transcoding = false;
        VideoUploadManager.listeners.clear();
        VideoUploadManager.instance = null;
        AccountManager.INSTANCE = null;
    }

    /** Opens the reply editor with the image panel and one local video, until the video is queued. */
    private ReplyEditorFragment openEditorWithVideo(File file) throws Exception {
        AlbumItem video = new AlbumItem();
        video.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
        video.setMediaPath(file.getPath());
        ArrayList<AlbumItem> history = new ArrayList<>();
        history.add(video);
        Bundle args = new Bundle();
        args.putInt("inputType", 1);
        args.putParcelableArrayList("historyImages", history);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ReplyEditorFragment editor = ReplyEditorFragment.newInstance(args);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        long end = System.currentTimeMillis() + 10000;
        while (VideoUploadManager.uploadQueue.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, VideoUploadManager.uploadQueue.size());
        return editor;
    }

    private File videoFile() throws Exception {
        File file = temp.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        return file;
    }

    @Test
    public void uploadedVideoStaysInTheReplyAsUploaded() throws Exception {
        ReplyEditorFragment editor = openEditorWithVideo(videoFile());
        UploadAttachment queued = VideoUploadManager.uploadQueue.get(0);
        AttVideo uploaded = queued.getAttachment().getAtt_video();
        uploaded.setObjectId2("obj-1");
        uploaded.setResid("res-1");

        VideoUploadManager.completeVideoUpload(uploaded, queued);
        shadowOf(Looper.getMainLooper()).idle();

        List<AlbumItem> selected = editor.getSelectedImages();
        assertEquals(1, selected.size());
        assertEquals("obj-1", selected.get(0).getId());
        assertEquals("res-1", selected.get(0).getOtherTag());
        assertNull(selected.get(0).getMediaPath());
        assertEquals(3, selected.get(0).getUploadStatus());
    }

    @Test
    public void videoWhoseFileIsGoneIsDroppedFromTheReply() throws Exception {
        File file = videoFile();
        ReplyEditorFragment editor = openEditorWithVideo(file);
        assertTrue(file.delete());

        // the other transcode ends and the manager takes up the waiting video
        VideoUploadManager.transcoding = false;
        VideoUploadManager.startCompress((UploadAttachment) VideoUploadManager.getTranscodeQueue().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, editor.getSelectedImages().size());
    }
}
