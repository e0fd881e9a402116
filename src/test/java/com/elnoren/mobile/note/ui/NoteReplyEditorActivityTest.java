package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import com.elnoren.mobile.group.TopicReply;
import app.net.ApiClient;

/**
 * A note's reply editor opens with its draft table and sends the written reply to the server; the
 * reply the server numbers comes back to the note.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteReplyEditorActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"replyId\":9}}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setName("Li Lei");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void writtenReplyIsSentAndReturned() throws Exception {
        Bundle args = new Bundle();
        args.putString("noteCid", "c1");
        args.putString("noteId", "n1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteReplyEditorActivity.class);
        intent.putExtra("args", args);
        ActivityController<NoteReplyEditorActivity> controller =
                Robolectric.buildActivity(NoteReplyEditorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        NoteReplyEditorActivity activity = controller.get();

        activity.onReplyPrepared("Nice note", "", new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().contains("c1"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("content=Nice%20note"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TopicReply reply = shadowOf(activity).getResultIntent().getParcelableExtra("reply");
        assertEquals(9, reply.getId());
        assertEquals("Nice note", reply.getContent());
    }
}
