package app.contacts.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
import app.contacts.ContactManager2;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The followed-members screen asks the server for the people followed and lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAttentionMemberFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        resetContactCaches();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        resetContactCaches();
        server.shutdown();
    }

    private static void resetContactCaches() {
        ContactManager2.instance = null;
        ContactManager2.friends = new ArrayList<>();
        ContactManager2.friendsLoaded = false;
        ContactManager2.membersLoading = false;
    }

    @Test
    public void theFollowedPersonFromTheServerIsListed() throws Exception {
        String body = "{\"result\":1,\"data\":{\"list\":[{\"uid\":\"9\",\"puid\":\"9\",\"name\":\"Li Lei\"}],\"allCount\":1}}";
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody(body));
        }

        Intent intent = new Intent();
        intent.putExtra("fragment", MyAttentionMemberFragment.class.getName());
        intent.putExtra("isfollower", 1);
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        ContactsPersonList list = activity.findViewById(R.id.lv_myfriends);
        long end = System.currentTimeMillis() + 5000;
        while (list.getList_person().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.fragment instanceof MyAttentionMemberFragment);
        List<ContactPersonInfo> shown = list.getList_person();
        assertEquals(1, shown.size());
        assertEquals("9", shown.get(0).getPuid());
        assertEquals("Li Lei", shown.get(0).getName());
    }
}
