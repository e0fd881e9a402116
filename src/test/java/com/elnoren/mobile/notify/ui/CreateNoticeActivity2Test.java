package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.invitecode.ProfileNavigator;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Writing a letter from a profile: the composer opens with the receiver, and the typed notice is
 * sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateNoticeActivity2Test {

    private MockWebServer server;
    private ActivityController<CreateNoticeActivity2> letter;
    private final LinkedBlockingQueue<String> sent = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("sendNotice")) {
                    sent.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"id\":5,\"title\":\"Exam\"}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("1");
        account.setPuid("10");
        account.setName("Teacher");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        CreateNoticeActivity2.imageCount = 0;
        if (letter != null) {
            letter.destroy();
        }
        server.shutdown();
    }

    @Test
    public void letterFromAProfileOpensWithTheReceiverAndIsSent() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment profile = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(profile, "profile").commitNow();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("7");
        person.setPuid("70");
        person.setName("Ann");
        SelPersonInfo receiver = new SelPersonInfo();
        receiver.addItem(person);
        ProfileNavigator.writeMail(profile, receiver);
        Intent intent = shadowOf(host).getNextStartedActivity();

        CreateNoticeActivity2 activity = Robolectric.buildActivity(CreateNoticeActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing typed yet: the hint shows.
        assertEquals(View.VISIBLE, activity.hintView.getVisibility());

        activity.titleEdit.setText("Exam");
        activity.contentEdit.setText("Room 4 at nine");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.contentView.performClick();

        String body = null;
        for (int i = 0; i < 100 && body == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            body = sent.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(body);
        assertTrue(body, body.contains("Exam") && body.contains("Room 4 at nine") && body.contains("70"));
    }

    @Test
    public void backOnAnUntouchedLetterClosesIt() {
        CreateNoticeActivity2 activity = openLetter();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picturesPickedInTheAlbumJoinTheNotice() {
        CreateNoticeActivity2 activity = openLetter();
        AlbumItem picture = new AlbumItem();
        picture.setMediaPath("/sdcard/DCIM/a.jpg");
        ArrayList<AlbumItem> picked = new ArrayList<>();
        picked.add(picture);
        activity.onActivityResult(65314, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));
        assertEquals(1, activity.albumItems.size());
        assertEquals(1, CreateNoticeActivity2.imageCount);
    }

    private CreateNoticeActivity2 openLetter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoticeActivity2.class)
                .putExtra("selPersonInfo", new SelPersonInfo()).putExtra("sourceType", 1);
        letter = Robolectric.buildActivity(CreateNoticeActivity2.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return letter.get();
    }
}
