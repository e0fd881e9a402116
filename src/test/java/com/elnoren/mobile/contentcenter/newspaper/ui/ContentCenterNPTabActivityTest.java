package com.elnoren.mobile.contentcenter.newspaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.SdkInitializer;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The newspaper tabs: the All and Hot tabs list the papers that their addresses return.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCenterNPTabActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String paper = request.getPath().contains("np-all-page") ? "Daily News"
                        : request.getPath().contains("np-all-hot") ? "Evening Post" : null;
                if (paper == null) {
                    return new MockResponse().setBody("{\"result\":0}");
                }
                return new MockResponse().setBody("{\"result\":1,\"pageCount\":1,\"totalCount\":1,\"data\":"
                        + "[{\"uuid\":\"" + paper + "\",\"channel\":\"" + paper + "\"}]}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void allAndHotTabsListTheirPapers() throws Exception {
        ContentCenterNPTabActivity activity = Robolectric.buildActivity(ContentCenterNPTabActivity.class).setup().get();
        String[] papers = {"Daily News", null, "Evening Post"};
        for (int tab : new int[]{0, 2}) {
            activity.viewPager.setCurrentItem(tab, false);
            NPCommonListFragmentActivity.NPCommonListFragment page = (NPCommonListFragmentActivity.NPCommonListFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + tab);
            for (int i = 0; i < 100 && page.channels.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            ListView list = page.getListView();
            assertTrue(list.getHeight() > 0);
            assertTrue(list.getChildAt(0).getHeight() > 0);
            TextView name = list.getChildAt(0).findViewById(R.id.tvChannelName);
            assertEquals(papers[tab], name.getText().toString());
        }
    }
}
