package note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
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

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.net.ApiClient;
import app.note.draft.NoteDao;

/**
 * A note written in the editor that the note list opens is stored in the user's notes and sent
 * to the server when the page answers "done".
 */
@RunWith(RobolectricTestRunner.class)
public class CreateNoteEditorFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"version\":1}}"));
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
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void doneStoresAndUploadsTheWrittenNote() throws Exception {
        NoteBook book = new NoteBook();
        book.setCid("book-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoteActivity.class);
        intent.putExtra("noteBook", book);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        CreateNoteActivity activity = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CreateNoteEditorFragment host = activity.newEditorFragment;

        host.rightAction.performClick();
        note.editor.NoteEditorFragment editor = host.editorFragment;
        String callbackId = editor.editorPresenter.pendingCallbacks
                .get(editor.editorPresenter.pendingCallbacks.size() - 1).getCallbackId();
        editor.jsInterface.onResult(callbackId,
                "{\"title\":\"Trip plan\",\"noteContent\":\"Pack the tent\"}");

        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.isFinishing());
        List<Note> notes = NoteDao.getInstance(activity).listUserNotes();
        assertEquals(1, notes.size());
        Note stored = notes.get(0);
        assertEquals("Trip plan", stored.getTitle());
        assertEquals("book-1", stored.getNotebookCid());

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().contains(stored.getCid()));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("Trip"));
    }

    @Test
    public void theEditorStaysOpenAfterACancelledUploadAndALinkThatNoAppOpens() throws Exception {
        NoteBook book = new NoteBook();
        book.setCid("book-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoteActivity.class);
        intent.putExtra("noteBook", book);
        intent.putExtra("useNewEditor", true);
        CreateNoteActivity activity = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        note.editor.NoteEditorFragment editor = activity.newEditorFragment.editorFragment;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // The child editor reports the cancelled upload to its host.
        editor.onCancelUpload();
        shadowOf(Looper.getMainLooper()).idle();
        editor.onLinkOpened("weixin://dl/chat", "");

        assertFalse(activity.isFinishing());
    }
}
