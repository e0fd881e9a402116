package d.g.w.n1.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import app.base2.task.TaskCallback;
import app.image3.PreferenceUtils;
import app.net.ApiClient;

/**
 * A run whose middle page fails keeps the old update time; the next good run saves its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookSyncLoaderTest {

    private static final String KEY = NotebookSyncLoader.NOTEBOOK_LAST_UPDATE_KEY + "5";

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        NotebookSyncLoader.loading = false;
        server.shutdown();
    }

    private static MockResponse page(int pageCount, long lastUpdateTime) {
        return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[],\"pageCount\":"
                + pageCount + ",\"realCount\":0,\"lastUpdateTime\":" + lastUpdateTime + "}}");
    }

    private static void sync(NotebookSyncLoader loader) throws Exception {
        final List<Object> done = new ArrayList<>();
        loader.requestSync(new TaskCallback() {
            @Override
            public void onComplete(Object value) {
                done.add(value);
            }

            @Override
            public void onError(Throwable t) {
                done.add(t);
            }
        });
        for (int i = 0; i < 200 && done.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("true", done.get(0));
    }

    @Test
    public void failedPageKeepsUpdateTimeUntilNextGoodRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotebookSyncLoader loader = new NotebookSyncLoader(app);
        server.enqueue(page(3, 0));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(page(3, 999));
        sync(loader);
        assertEquals(0L, PreferenceUtils.getLong(app, KEY, 0L));

        server.enqueue(page(1, 1000));
        sync(loader);
        assertEquals(1000L, PreferenceUtils.getLong(app, KEY, 0L));
    }
}
