package com.elnoren.mobile.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.api.SdkInitializer;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The editor that forwards to groups, opened from its manifest entry with the forwarded content
 * and the chosen group: the written text goes to the group service as a topic for that group, and
 * the editor closes with RESULT_OK once the service has created it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardToGroupEditorActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        forgetTaps();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"result\":1,\"msg\":\"forwarded\",\"data\":{}}");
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
        forgetTaps();
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void writtenTopicIsForwardedToTheGroup() throws Exception {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ForwardParams forwardParams = new ForwardParams();
        forwardParams.setSourceType(3);
        forwardParams.setAttachmentList(attachments);
        Group group = new Group();
        group.setId("g7");
        ArrayList<Group> groups = new ArrayList<>();
        groups.add(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardToGroupEditorActivity.class);
        intent.putExtra("forwardParams", forwardParams);
        intent.putParcelableArrayListExtra("selectedGroups", groups);
        ForwardToGroupEditorActivity activity = Robolectric.buildActivity(ForwardToGroupEditorActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_content)).setText("worth reading");
        activity.findViewById(R.id.btnRight).performClick();

        RecordedRequest request = null;
        String body = "";
        for (int i = 0; i < 10 && !body.contains("forwardTopic"); i++) {
            request = server.takeRequest(5, TimeUnit.SECONDS);
            body = request == null ? "" : URLDecoder.decode(request.getPath() + "?" + request.getBody().readUtf8(), "UTF-8");
        }
        assertTrue(body, body.contains("content=worth reading") && body.contains("\"circleId\":\"g7\""));
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void editorOpenedForAGroupByBbsidOffersItsAttachments() throws Exception {
        // The group is not found, so the editor knows only its bbsid.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"result\":0,\"msg\":\"not found\"}");
            }
        });
        ForwardParams forwardParams = new ForwardParams();
        forwardParams.setSourceType(3);
        forwardParams.setAttachmentList(new ArrayList<Attachment>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardToGroupEditorActivity.class);
        intent.putExtra("forwardParams", forwardParams);
        intent.putExtra("bbsid", "b7");
        ForwardToGroupEditorActivity activity = Robolectric.buildActivity(ForwardToGroupEditorActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.attachMenuItems.containsKey(activity.getString(R.string.attach_picture)));
        assertFalse(activity.attachMenuItems.containsKey(activity.getString(R.string.attach_examination)));
    }

    /**
     * Taps are timed against the last one on a clock that starts again with every test, so the
     * taps of other tests are forgotten.
     */
    private static void forgetTaps() throws Exception {
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
    }
}
