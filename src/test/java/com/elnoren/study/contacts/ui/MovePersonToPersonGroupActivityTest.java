package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contacts.ContactManager2;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A followed member is moved into person groups the way the followed-member list opens the screen:
 * with the person in "list_person".
 */
@RunWith(RobolectricTestRunner.class)
public class MovePersonToPersonGroupActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        AccountManager.create(RuntimeEnvironment.getApplication(), null);
        ContactManager2.reset();
        ContactManager2.groups.add(group(3, "Classmates"));
        ContactManager2.groups.add(group(5, "Colleagues"));
        ContactPersonInfo member = person();
        member.setGid(3);
        ContactManager2.groupMembers.add(member);
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        ContactManager2.reset();
        server.shutdown();
    }

    @Test
    public void checksTheCurrentGroupAndSavesTheCheckedOnes() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[]}}"));
        MovePersonToPersonGroupActivity activity = start();
        ListView groups = activity.findViewById(R.id.lv_group);

        assertTrue(groups.isItemChecked(0));
        assertFalse(groups.isItemChecked(1));

        groups.setItemChecked(1, true);
        ((Button) activity.findViewById(R.id.btnRight)).performClick();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/apis/persongroup/addUser2PersonGroupV2", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("gid=3%2C5"));
        assertTrue(body, body.contains("puids=p1%2C"));
        waitUntilFinishing(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void nothingCheckedClosesWithoutARequest() {
        ContactManager2.groupMembers.clear();
        MovePersonToPersonGroupActivity activity = start();

        ((Button) activity.findViewById(R.id.btnRight)).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(0, server.getRequestCount());
    }

    private MovePersonToPersonGroupActivity start() {
        ArrayList<ContactPersonInfo> persons = new ArrayList<>();
        persons.add(person());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovePersonToPersonGroupActivity.class);
        intent.putParcelableArrayListExtra("list_person", persons);
        return Robolectric.buildActivity(MovePersonToPersonGroupActivity.class, intent).setup().get();
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    private static ContactPersonInfo person() {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("7");
        person.setPuid("p1");
        person.setName("Li Lei");
        return person;
    }

    private static PersonGroup group(int id, String name) {
        PersonGroup group = new PersonGroup();
        group.setId(id);
        group.setName(name);
        return group;
    }
}
