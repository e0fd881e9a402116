package app.group.topic.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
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

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.group.recyclebin.ReplyEditorFragment;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The comment panel of a video, opened with the arguments the video detail screen gives it,
 * lists the comments the server answers, and a comment written in its reply editor is sent.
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

    /** Opens the panel as ZhiVideoDetailActivity.openCommentPage does for the top-level list, until its comments are in. */
    private VideoCommentFragment openPanel() throws InterruptedException {
        android.os.Parcel empty = android.os.Parcel.obtain();
        VideoItem video = new VideoItem(empty);
        empty.recycle();
        video.setUuid("v1");
        video.setCommentCount(1);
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
        return fragment;
    }

    @Test
    public void commentPanelListsTheServersComments() throws Exception {
        VideoCommentFragment fragment = openPanel();
        assertEquals(1, fragment.replies.size());
        assertEquals("Nice video", fragment.replies.get(0).content);
        // the "no comments" hint of the panel itself (the list's rows hold views of the same id)
        assertEquals(View.GONE, fragment.hintText.getVisibility());
    }

    @Test
    public void deletingAHotCommentRemovesItsRow() throws Exception {
        VideoCommentFragment fragment = openPanel();
        ReplyInfoBean hot = new ReplyInfoBean();
        hot.setId(9);
        fragment.hotReplies.add(hot);
        VideoCommentFragment.rebuildItemsOf(fragment, 1);
        assertTrue(fragment.listItems.contains(hot));

        VideoCommentFragment.removeReplyOf(fragment, hot);

        assertFalse(fragment.listItems.contains(hot));
    }

    @Test
    public void writingACommentSendsIt() throws Exception {
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
        VideoCommentFragment fragment = openPanel();
        fragment.replyInputText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the reply editor in the panel holds the comment box in its own container
        Fragment editor = fragment.replyInputFragment.getChildFragmentManager().findFragmentById(R.id.flReplyEditor);
        assertTrue(editor instanceof ReplyEditorFragment);
        ((TextView) editor.getView().findViewById(R.id.etReplyText)).setText("Great clip");
        View root = fragment.getActivity().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View send = editor.getView().findViewById(R.id.btnSubmit);
        assertTrue(send.isShown() && send.getHeight() > 0);

        send.performClick();
        RecordedRequest request = null;
        long end = System.currentTimeMillis() + 10000;
        while ((request == null || !request.getPath().contains("add-comment")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            request = server.takeRequest(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("the comment was not sent", request != null && request.getPath().contains("add-comment"));
        assertTrue(request.getPath(), request.getPath().contains("dataUuid=v1"));
        assertEquals("content=Great%20clip", request.getBody().readUtf8());
    }
}
