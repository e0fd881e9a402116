package app.group.topic.reply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The comment panel of a video, opened with the arguments the video detail screen gives it,
 * lists the comments the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCommentFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("Comment") && request.getBody().readUtf8().contains("v1")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":\"\","
                            + "\"list\":[{\"id\":3,\"uuid\":\"r3\",\"content\":\"Nice video\",\"creatorName\":\"Ann\"}]}}");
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
    public void commentPanelListsTheServersComments() throws Exception {
        android.os.Parcel empty = android.os.Parcel.obtain();
        VideoItem video = new VideoItem(empty);
        empty.recycle();
        video.setUuid("v1");
        video.setCommentCount(1);
        // As ZhiVideoDetailActivity.openCommentPage builds it for the top-level list.
        Bundle bundle = new Bundle();
        bundle.putBoolean("direct_reply", false);
        bundle.putParcelable("videoItemBean", video);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoCommentFragment fragment = VideoCommentFragment.newInstance(bundle);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        long end = System.currentTimeMillis() + 10000;
        while (fragment.replies.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, fragment.replies.size());
        assertEquals("Nice video", fragment.replies.get(0).content);
        // the "no comments" hint of the panel itself (the list's rows hold views of the same id)
        assertEquals(View.GONE, fragment.hintText.getVisibility());
    }
}
