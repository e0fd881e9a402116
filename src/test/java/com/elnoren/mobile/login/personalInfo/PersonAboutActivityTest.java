package com.elnoren.mobile.login.personalInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.api.SdkInitializer;
import app.person.list.UserActivesFragment;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A user's page: its actions entry opens the user's dynamic tabs, which ask for the counts and add
 * the video and subject tabs for them.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonAboutActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getDataListByPuid")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[{\"id\":1}]}}");
                }
                if (request.getPath().contains("getSubjectByPuid")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":[{\"id\":1}]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("11");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void theActionsPageShowsTheVideoAndSubjectTabs() throws Exception {
        UserProfile user = new UserProfile();
        user.setUid("1");
        user.setPuid("11");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonAboutActivity.start(host, user, null, "Me");
        PersonAboutActivity about = Robolectric.buildActivity(PersonAboutActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView items = about.findViewById(R.id.lvItem);
        // The second row is the user's actions.
        items.getChildAt(1).performClick();
        ContainerFragmentActivity actions = Robolectric.buildActivity(ContainerFragmentActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        ViewPager pager = actions.findViewById(R.id.dynamic_pager);
        for (int i = 0; i < 100 && pager.getAdapter().getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("视频", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("专题", pager.getAdapter().getPageTitle(2).toString());
        View root = actions.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(actions.findViewById(R.id.tab_layout).getHeight() > 0);
    }

    @Test
    public void aRecreatedPageShowsTheUserOnce() throws Exception {
        UserProfile user = new UserProfile();
        user.setUid("1");
        user.setPuid("11");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonAboutActivity.start(host, user, null, "Me");
        ActivityController<PersonAboutActivity> about = Robolectric.buildActivity(PersonAboutActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        about.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment fragment : about.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserActivesFragment) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }
}
