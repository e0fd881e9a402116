package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.main.feature.video.danmaku.DanmakuFragment;
import app.net.ApiClient;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import note.detail.CreateVideoNoteFragment;
import note.detail.VideoNoteLauncher;

/**
 * A note written beside a playing video is stored with the video attached and sent to the server
 * when the editor answers "done".
 */
@RunWith(RobolectricTestRunner.class)
public class CreateVideoNoteActivityTest {

    private MockWebServer server;
    private final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return new MockResponse().setBody("{\"result\":1,\"data\":{\"cid\":\"book-9\",\"version\":1}}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setName("Li Lei");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        // The notes database stays open from test to test: the notes and notebooks written here
        // go with the test.
        NoteDao dao = NoteDao.getInstance(RuntimeEnvironment.getApplication());
        for (Note note : dao.listUserNotes()) {
            dao.deleteNote(note);
        }
        NoteBookDao bookDao = NoteBookDao.getInstance(RuntimeEnvironment.getApplication());
        for (NoteBook book : bookDao.listNotebooks()) {
            bookDao.delete(book);
        }
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private static Attachment noteVideo() {
        AttNoteVideo video = new AttNoteVideo();
        video.setFileTitle("lecture.mp4");
        video.setResid("res-1");
        video.setObjectId2("obj-1");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(51);
        attachment.setAtt_noteVideo(video);
        return attachment;
    }

    @Test
    public void launcherOpensTheScreenWithTheServersNoteBook() throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoNoteLauncher.launchCreateVideo(caller, noteVideo());

        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            started = shadowOf(caller).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(CreateVideoNoteActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("book-9", ((NoteBook) started.getParcelableExtra("noteBook")).getCid());
        CreateVideoNoteActivity activity = Robolectric.buildActivity(CreateVideoNoteActivity.class, started).setup().get();
        assertEquals("obj-1", activity.mVideoAttachment.getAtt_noteVideo().getObjectId2());
    }

    @Test
    public void tappedMessageSeeksTheVideoToItsTime() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateVideoNoteActivity.class);
        intent.putExtra("videoAttachment", noteVideo());
        CreateVideoNoteActivity activity = Robolectric.buildActivity(CreateVideoNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.iv_interact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DanmakuFragment pane = activity.mDanmakuFragment;
        assertTrue(pane.isVisible());
        assertTrue(activity.mCreateVideoNoteFragment.isHidden());
        pane.inputView.setText("Why is the limit 1?");
        pane.getView().findViewById(R.id.tv_send).performClick();
        assertEquals(1, pane.listView.getAdapter().getCount());
        assertEquals("00:00  Why is the limit 1?", pane.listView.getAdapter().getItem(0));

        pane.listView.performItemClick(null, 0, 0);
        assertEquals(0, activity.mVideoFragment.player.getSeekOnStart());
    }

    @Test
    public void markTimeAddsThePlaySecondOnceAndMarksItInTheNote() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateVideoNoteActivity.class);
        intent.putExtra("videoAttachment", noteVideo());
        CreateVideoNoteActivity activity = Robolectric.buildActivity(CreateVideoNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CreateVideoNoteFragment host = activity.mCreateVideoNoteFragment;

        host.tickView.performClick();
        host.tickView.performClick();
        assertEquals(Collections.singletonList(0L), host.tickList);
        assertNotNull(host.videoCid);
        String js = shadowOf(host.editorFragment.editorPresenter.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("changeAnnex('" + host.videoCid + "','0')"));
    }

    @Test
    public void savedNoteKeepsTheVideoAndIsUploaded() throws Exception {
        Attachment attachment = noteVideo();
        NoteBook book = new NoteBook();
        book.setCid("book-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateVideoNoteActivity.class);
        intent.putExtra("videoAttachment", attachment);
        intent.putExtra("noteBook", book);
        CreateVideoNoteActivity activity = Robolectric.buildActivity(CreateVideoNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CreateVideoNoteFragment host = activity.mCreateVideoNoteFragment;

        host.saveContainer.performClick();
        note.editor.NoteEditorFragment editor = host.editorFragment;
        String callbackId = editor.editorPresenter.pendingCallbacks
                .get(editor.editorPresenter.pendingCallbacks.size() - 1).getCallbackId();
        editor.jsInterface.onResult(callbackId,
                "{\"title\":\"Lecture 3\",\"noteContent\":\"Limits\"}");

        Note stored = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (stored == null || !activity.isFinishing())) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (Note note : NoteDao.getInstance(activity).listUserNotes()) {
                if ("Lecture 3".equals(note.getTitle())) {
                    stored = note;
                }
            }
        }
        assertNotNull(stored);
        assertEquals("book-1", stored.getNotebookCid());
        assertEquals(1, stored.getAttachment().size());
        assertEquals("obj-1", stored.getAttachment().get(0).getAtt_noteVideo().getObjectId2());
        assertTrue(activity.isFinishing());

        RecordedRequest upload = null;
        while ((upload = requests.poll(10, TimeUnit.SECONDS)) != null && !upload.getPath().contains(stored.getCid())) {
        }
        assertNotNull(upload);
        assertTrue(upload.getBody().readUtf8().contains("obj-1"));
    }
}
