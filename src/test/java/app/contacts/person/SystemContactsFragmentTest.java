package app.contacts.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.ContactsPersonList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.api.SdkInitializer;
import app.net.ApiClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The phone-contacts screen reads the device contacts, asks the server which phones have
 * accounts and lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemContactsFragmentTest {

    /**
     * The contacts provider with one contact: a name row and a phone row.
     */
    public static class OneContactProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"1", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Han Meimei"});
            cursor.addRow(new Object[]{"1", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+86 138-0000-0000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Robolectric.setupContentProvider(OneContactProvider.class, ContactsContract.AUTHORITY);
        // The app creates the account manager at start-up; do the same for this test's application.
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void aContactWithAnAccountIsListedAsTheServerPerson() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"result\":1,\"msg\":[{\"uid\":\"7\",\"name\":\"Han\",\"phone\":\"13800000000\"}]}"));

        List<ContactPersonInfo> shown = openAndWait();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("phones=%5B13800000000%5D", request.getBody().readUtf8());
        assertEquals(1, shown.size());
        assertEquals("7", shown.get(0).getUid());
        assertEquals("13800000000", shown.get(0).getPhone());
    }

    @Test
    public void withoutAMatchTheLocalContactIsListedForInvitation() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"msg\":[]}"));

        List<ContactPersonInfo> shown = openAndWait();

        assertEquals(1, shown.size());
        assertEquals("sys_1", shown.get(0).getUid());
        assertEquals("Han Meimei", shown.get(0).getName());
        // Status 2 is what lets a long click offer the invitation.
        assertEquals(2, shown.get(0).getStatus());
    }

    @Test
    public void whenTheStatusRequestFailsTheLocalContactIsStillListed() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));

        List<ContactPersonInfo> shown = openAndWait();

        assertEquals(1, shown.size());
        assertEquals("Han Meimei", shown.get(0).getName());
    }

    private List<ContactPersonInfo> openAndWait() throws InterruptedException {
        Intent intent = new Intent();
        intent.putExtra("fragment", SystemContactsFragment.class.getName());
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        ContactsPersonList list = activity.findViewById(R.id.listView);
        long end = System.currentTimeMillis() + 5000;
        while (list.getList_person().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(activity.fragment instanceof SystemContactsFragment);
        return list.getList_person();
    }
}
