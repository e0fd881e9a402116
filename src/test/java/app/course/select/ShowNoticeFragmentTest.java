package app.course.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.api.SdkInitializer;
import app.net.ApiClient;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.gartetor.widget.PullToRefreshListView;

/**
 * A notice opened from a list shows its replies; its reply button opens the reply editor, whose
 * send posts the reply to the server, and the sent reply goes on top of the notice's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowNoticeFragmentTest {

    private MockWebServer server;
    private final LinkedBlockingQueue<String> replyPosts = new LinkedBlockingQueue<>();
    private volatile boolean replyPageFails;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("apis/notice/getNotice")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":{\"id\":11,\"idCode\":\"s11\",\"title\":\"Exam week\",\"content\":\"Bring ID\"}}");
                }
                if (path.contains("apis/notice/getReplys_v2") && replyPageFails) {
                    replyPageFails = false;
                    return new MockResponse().setBody("{\"result\":0,\"errorMsg\":\"busy\"}");
                }
                if (path.contains("apis/notice/getReplys_v2")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"lastPage\":1,\"allCount\":2,\"list\":["
                            + "{\"id\":1,\"creater_name\":\"Ada\",\"content\":\"Got it\"},"
                            + "{\"id\":2,\"creater_name\":\"Grace\",\"content\":\"Thanks\"}]}}");
                }
                if (path.contains("/api/reply-add")) {
                    replyPosts.add(path);
                    return new MockResponse().setBody("{\"result\":1,\"msg\":\"sent\",\"data\":{\"replyId\":3}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[]}}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsRepliesAndTheEditorSendsAReply() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class).putExtra("noticeId", 11);
        NoticeBodyActivity activity = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.notice_replies) != null
                && ((ShowNoticeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.notice_replies)).noticeAdapter.getCount() > 0);
        final ShowNoticeFragment fragment = (ShowNoticeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.notice_replies);

        assertEquals(2, fragment.noticeAdapter.getCount());
        assertEquals("Got it", fragment.noticeAdapter.getItem(0).getContent());
        TextView content = fragment.noticeAdapter.getView(1, null, null).findViewById(R.id.tv_reply_content);
        assertEquals("Thanks", content.getText().toString());

        fragment.getView().findViewById(R.id.btn_notice_reply).performClick();
        Intent editorIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeReplyEditorActivity.class.getName(), editorIntent.getComponent().getClassName());

        NoticeReplyEditorActivity editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class, editorIntent).setup().get();
        // What the editor's send button hands on.
        editor.fragmentListener.onSubmit("On my way", "", new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        waitFor(() -> editor.isFinishing());

        String post = replyPosts.poll(1, TimeUnit.SECONDS);
        assertNotNull(post);
        assertTrue(post, post.contains("noticeId=11") && post.contains("sid=s11"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        fragment.onActivityResult(ShowNoticeFragment.REQUEST_REPLY, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(3, fragment.noticeAdapter.getCount());
        assertEquals("On my way", fragment.noticeAdapter.getItem(0).getContent());
    }

    @Test
    public void aRefreshAfterAFailedReplyPageShowsTheReplies() throws Exception {
        replyPageFails = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class).putExtra("noticeId", 11);
        NoticeBodyActivity activity = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get();
        waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
        final ShowNoticeFragment fragment = (ShowNoticeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.notice_replies);

        ((PullToRefreshListView) fragment.getView().findViewById(R.id.lv_notice_replies)).startRefresh();
        waitFor(() -> fragment.noticeAdapter.getCount() > 0);

        assertEquals(2, fragment.noticeAdapter.getCount());
    }
}
