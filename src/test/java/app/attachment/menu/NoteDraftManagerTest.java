package app.attachment.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.net.ApiClient;
import app.note.draft.NoteDraftDao;

/**
 * Local notes are sent to the server one at a time; a note asked for while another is being sent
 * waits its turn and is sent after it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDraftManagerTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":\"ok\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":\"ok\"}"));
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

    private Note note(String cid, String title) {
        Note note = new Note();
        note.setCid(cid);
        note.setTitle(title);
        note.setContent(title);
        note.setEditStatus(5);
        return note;
    }

    @Test
    public void aNoteAskedForDuringASyncIsSentAfterIt() throws Exception {
        NoteDraftDao dao = NoteDraftDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveNote(note("trip-1", "Trip plan"));
        dao.saveNote(note("shop-1", "Shopping list"));
        NoteDraftManager manager = new NoteDraftManager(RuntimeEnvironment.getApplication());
        manager.syncNote("trip-1");
        manager.syncNote("shop-1");

        long end = System.currentTimeMillis() + 10000;
        while (dao.findByCid("shop-1").getIsSync() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        RecordedRequest first = server.takeRequest(1, TimeUnit.SECONDS);
        assertNotNull(first);
        assertTrue(first.getBody().readUtf8().contains("trip-1"));
        assertEquals(1, dao.findByCid("trip-1").getIsSync());
        assertEquals(1, dao.findByCid("shop-1").getIsSync());
        assertEquals(2, server.getRequestCount());
    }
}
