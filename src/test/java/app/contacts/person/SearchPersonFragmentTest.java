package app.contacts.person;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;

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
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Typing a keyword on the all-person search screen lists the matching local contacts, then the
 * people the server finds.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPersonFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("search-user-with-cnt")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":"
                            + "[{\"uid\":\"9\",\"puid\":\"9\",\"name\":\"Han Xiao\"}],\"allCount\":1}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[],\"allCount\":0}}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        resetCaches();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        resetCaches();
        server.shutdown();
    }

    private static void resetCaches() {
        ContactPersonInfoDao.reset();
        ContactsDepartmentDao.reset();
        app.database2.ContactDbManager.contactInstance = null;
        ContactManager2.instance = null;
        ContactManager2.friends = new ArrayList<>();
        ContactManager2.friendsLoaded = false;
        ContactManager2.membersLoading = false;
    }

    private static ContactPersonInfo person(String uid, String name, String pinyin) {
        ContactPersonInfo p = new ContactPersonInfo();
        p.setUid(uid);
        p.setPuid(uid);
        p.setName(name);
        p.setFullpinyin(pinyin);
        return p;
    }

    @Test
    public void typingAKeywordListsMatchingLocalThenServerPeople() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContactPersonInfoDao.getInstance(app).saveWithUnit(person("7", "韩梅梅", "hanmeimei"), "100", 1);
        ContactPersonInfoDao.getInstance(app).saveWithUnit(person("8", "李雷", "lilei"), "100", 1);

        // The contacts list has fetched the friends before it opens its search entry.
        ContactManager2.getInstance(app).fetchFriends(null);
        long end = System.currentTimeMillis() + 5000;
        while (!ContactManager2.friendsLoaded && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Opened the way the contacts list's search entry opens it.
        Intent intent = new Intent(app, AllPersonSearchActivity.class);
        intent.putExtra("showContacts", true);
        AllPersonSearchActivity activity =
                Robolectric.buildActivity(AllPersonSearchActivity.class, intent).setup().get();
        SearchPersonFragment fragment = (SearchPersonFragment) activity.resultFragment;

        activity.keywordInput.setText("han");
        end = System.currentTimeMillis() + 5000;
        while (fragment.shownItems.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        List<String> names = new ArrayList<>();
        for (Parcelable p : fragment.shownItems) {
            names.add(((ContactPersonInfo) p).getName());
        }
        assertEquals("[韩梅梅, Han Xiao]", names.toString());
        assertEquals(2, fragment.adapter.getCount());
    }
}
