package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.attachment.videoupload.GroupCache;
import app.contacts.ContactCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UserLoadManager;
import app.net.ApiClient;
import chat.conversation.ui.GroupMsgReadersFragment;
import chat.model.GroupWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Tapping the read count of a group message opens its readers and non-readers, with the names
 * the server gives for their ids; readers are listed latest first.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMsgReadersActivityTest {

    private MockWebServer server;
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("apis/user/getUsers4C")) {
                    bodies.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"result\":1,\"data\":["
                            + "{\"uid\":\"7\",\"puid\":\"7\",\"name\":\"Han Mei\"},"
                            + "{\"uid\":\"8\",\"puid\":\"8\",\"name\":\"Li Lei\"},"
                            + "{\"uid\":\"9\",\"puid\":\"9\",\"name\":\"Wu Di\"}]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        resetCaches();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        resetCaches();
        EMClient.getInstance().chatManager().deleteConversation("g1", true);
        server.shutdown();
    }

    private static void resetCaches() {
        GroupCache.instance = null;
        ContactCache.instance = null;
        UserLoadManager.instance = null;
        ContactPersonInfoDao.reset();
    }

    @Test
    public void readersAndNonReadersAreListedByName() throws Exception {
        GroupCache.getInstance().loadAllGroups();
        GroupCache.getInstance().groupMap.put("g1", new GroupWrapper("g1"));
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setTo("g1");
        message.addBody(new EMTextMessageBody("Homework is due"));
        message.setAttribute("msgReadUserInfoList", "[{\"fromUid\":\"7\",\"time\":1000},"
                + "{\"fromUid\":\"8\",\"time\":2000},{\"fromUid\":\"9\",\"time\":0}]");
        EMClient.getInstance().chatManager().updateMessage(message);

        // Opened the way a message's read count opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMsgReadersActivity.class);
        intent.putExtra("groupId", message.getTo());
        intent.putExtra("msgId", message.getMsgId());
        GroupMsgReadersActivity activity =
                Robolectric.buildActivity(GroupMsgReadersActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        GroupMsgReadersFragment readers = find(activity, true);
        GroupMsgReadersFragment unreaders = find(activity, false);

        long end = System.currentTimeMillis() + 5000;
        while ((names(readers).contains(null) || names(unreaders).contains(null) || names(readers).isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("[Li Lei, Han Mei]", names(readers).toString());
        assertEquals("[Wu Di]", names(unreaders).toString());
        assertTrue(activity.readTab.getText().toString().endsWith("(2)"));
        assertTrue(activity.unreadTab.getText().toString().endsWith("(1)"));
        assertTrue(bodies.toString(), bodies.toString().contains("tuids=7%2C8%2C"));
    }

    @Test
    public void aGroupNotOnThisDeviceClosesTheScreenWithATip() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMsgReadersActivity.class);
        intent.putExtra("groupId", "unknown");
        intent.putExtra("msgId", "m1");
        GroupMsgReadersActivity activity =
                Robolectric.buildActivity(GroupMsgReadersActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(com.elnoren.mobile.R.string.fail_to_get_group_chat_info),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void leavingBeforeTheNamesArriveDoesNotCrash() throws Exception {
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (!request.getPath().contains("apis/user/getUsers4C")) {
                    return new MockResponse().setBody("{\"result\":0}");
                }
                asked.countDown();
                answer.await(5, TimeUnit.SECONDS);
                return new MockResponse().setBody("{\"result\":1,\"data\":["
                        + "{\"uid\":\"17\",\"puid\":\"17\",\"name\":\"Han Mei\"}]}");
            }
        });
        GroupCache.getInstance().loadAllGroups();
        GroupCache.getInstance().groupMap.put("g1", new GroupWrapper("g1"));
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setTo("g1");
        message.addBody(new EMTextMessageBody("Homework is due"));
        message.setAttribute("msgReadUserInfoList", "[{\"fromUid\":\"17\",\"time\":1000}]");
        EMClient.getInstance().chatManager().updateMessage(message);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMsgReadersActivity.class);
        intent.putExtra("groupId", message.getTo());
        intent.putExtra("msgId", message.getMsgId());
        ActivityController<GroupMsgReadersActivity> controller =
                Robolectric.buildActivity(GroupMsgReadersActivity.class, intent).setup();
        long end = System.currentTimeMillis() + 5000;
        while (asked.getCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // The user leaves while the names are on their way.
        controller.pause().stop().destroy();
        answer.countDown();
        end = System.currentTimeMillis() + 5000;
        while (ContactCache.getInstance().getByUid("17") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertEquals("Han Mei", ContactCache.getInstance().getByUid("17").getName());
    }

    @Test
    public void theNonReadersAreListedOnceAfterRotation() {
        GroupCache.getInstance().loadAllGroups();
        GroupCache.getInstance().groupMap.put("g1", new GroupWrapper("g1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMsgReadersActivity.class);
        intent.putExtra("groupId", "g1");
        intent.putExtra("msgId", "m1");
        ActivityController<GroupMsgReadersActivity> controller =
                Robolectric.buildActivity(GroupMsgReadersActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        controller.recreate();
        ShadowLooper.idleMainLooper();

        int lists = 0;
        List<android.support.v4.app.Fragment> all =
                new ArrayList<>(controller.get().getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof GroupMsgReadersFragment && !((GroupMsgReadersFragment) all.get(i)).read) {
                lists++;
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        controller.pause().stop().destroy();
        assertEquals(1, lists);
    }

    private static GroupMsgReadersFragment find(GroupMsgReadersActivity activity, boolean read) {
        List<android.support.v4.app.Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            android.support.v4.app.Fragment f = all.get(i);
            if (f instanceof GroupMsgReadersFragment && ((GroupMsgReadersFragment) f).read == read) {
                return (GroupMsgReadersFragment) f;
            }
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no readers list, read=" + read);
    }

    private static List<String> names(GroupMsgReadersFragment fragment) {
        List<String> names = new ArrayList<>();
        for (ContactPersonInfo person : new ArrayList<>(fragment.displayUsers)) {
            names.add(person.getName());
        }
        return names;
    }
}
