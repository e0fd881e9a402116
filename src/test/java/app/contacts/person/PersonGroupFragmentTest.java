package app.contacts.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.widget.PersonGroupItemNewView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.api.SdkInitializer;
import app.contacts.ContactManager2;
import app.net.ApiClient;

import java.util.ArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The person group list loads the user's groups from the server; in choice mode a tapped group is
 * returned as the picked group.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonGroupFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getPersonGroup")) {
                    return new MockResponse().setBody(
                            "{\"result\":1,\"data\":{\"list\":[{\"id\":3,\"name\":\"Colleagues\",\"cnt\":2}],\"allCount\":1}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        resetGroups();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // Groups are fetched only for a signed-in account.
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        resetGroups();
        server.shutdown();
    }

    private static void resetGroups() {
        ContactManager2.instance = null;
        ContactManager2.getGroups().clear();
        ContactManager2.groupsLoading = false;
    }

    @Test
    public void aTappedGroupIsReturnedInChoiceMode() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("fragment", PersonGroupFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putParcelableArrayListExtra("selectPersonGroups", new ArrayList<PersonGroup>());
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        assertTrue(activity.fragment instanceof PersonGroupFragment);
        PersonGroupFragment fragment = (PersonGroupFragment) activity.fragment;
        long end = System.currentTimeMillis() + 5000;
        while (fragment.personGroups.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, fragment.personGroups.size());
        assertEquals("Colleagues", fragment.personGroups.get(0).getName());

        View row = fragment.adapter.getView(0, null, fragment.listView);
        assertTrue(row instanceof PersonGroupItemNewView);
        fragment.listView.performItemClick(row, fragment.listView.getHeaderViewsCount(), 3);
        assertEquals(1, fragment.selectedPersonGroups.size());

        fragment.rightButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PersonGroup> picked =
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectPersonGroups");
        assertEquals(1, picked.size());
        assertEquals(3, picked.get(0).getId());
    }

    @Test
    public void aGroupCanBeTappedInChoiceModeWithoutPreselectedGroups() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("fragment", PersonGroupFragment.class.getName());
        intent.putExtra("choiceModel", true);
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        PersonGroupFragment fragment = (PersonGroupFragment) activity.fragment;
        long end = System.currentTimeMillis() + 5000;
        while (fragment.personGroups.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        View row = fragment.adapter.getView(0, null, fragment.listView);
        fragment.listView.performItemClick(row, fragment.listView.getHeaderViewsCount(), 3);
        assertEquals(1, fragment.selectedPersonGroups.size());
    }

    @Test
    public void aRecreatedScreenKeepsASingleGroupList() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("fragment", PersonGroupFragment.class.getName());
        ActivityController<FragmentContainerActivity> controller =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        controller.recreate();
        ShadowLooper.idleMainLooper();

        FragmentContainerActivity activity = controller.get();
        int lists = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonGroupFragment) {
                lists++;
            }
        }
        assertEquals(1, lists);
        assertTrue(activity.fragment.isAdded());
    }
}
