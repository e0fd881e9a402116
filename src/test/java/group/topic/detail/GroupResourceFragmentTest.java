package group.topic.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.lifecycle.ActivityLauncher;
import app.group.listing.GroupUtils;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The group cloud opened from a group's menu bar: an empty root folder shows the add tip to a
 * member who may add folders.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupResourceFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("group-info")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"id\":\"42\",\"bbsid\":\"bbs42\","
                            + "\"name\":\"Physics\",\"groupAuth\":{\"addDataFolder\":1}}}");
                }
                if (request.getPath().contains("group-resource")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":[]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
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
        server.shutdown();
    }

    @Test
    public void emptyGroupCloudShowsTheAddTip() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        // The arguments TopicRootListFragment's cloud button hands on.
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putString("groupId", group.getId());
        args.putString("bbsId", group.getBbsid());
        args.putParcelable("folder", GroupUtils.createRootFolderResource(app));
        args.putInt("from", 0);
        args.putInt("aboutResourceCount", 1);
        args.putInt("isShowTitle", 1);
        ActivityLauncher.startFragment(app, GroupResourceFragment.class, args, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SwipeBackFragmentContainerActivity activity =
                Robolectric.buildActivity(SwipeBackFragmentContainerActivity.class, intent).setup().get();
        View page = activity.fragment.getView();
        View empty = page.findViewById(R.id.empty_tip);
        long end = System.currentTimeMillis() + 10000;
        while (empty.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        TextView message = empty.findViewById(R.id.tv_empty_message);
        assertEquals(app.getString(R.string.topiclist_add_resource), message.getText().toString());
    }
}
