package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.mobile.group.branch.TopicRootAdapter;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.topic.TopicRecycleBinTabActivity;
import com.elnoren.mobile.group.topic.UsersTopicTabActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.api.SdkInitializer;
import app.group.listing.GroupUtils;
import app.group.protocol.OpenGroupProtocol;
import app.group.recyclebin.ReplyEditorFragment;
import app.group.recyclebin.TopicRecycleBinFragment;
import app.group.recyclebin.UsersTopicFragment;
import app.invitecode.ProfileNavigator;
import app.net.ApiClient;
import group.topic.detail.AlbumFragment;
import note.editor.NoteEditorFragment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Group screens as their callers open them: the new-group screen's avatar menu opens the album,
 * whose grid is shown in its container; the my-topics tabs show the tapped tab's page; a group tap
 * shows the topic list fragment; a group that a page opens lists its topics; the create-topic and reply editors sit in their containers; the
 * review list asks for the group's topics; the report screen marks the chosen reason.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensLayoutTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        for (int i = 0; i < 20; i++) {
            server.enqueue(new MockResponse().setBody("{\"result\":0,\"msg\":\"none\"}"));
        }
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

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void newGroupScreenOpensTheAlbumGrid() throws Exception {
        CreateNewGroupActivity activity = Robolectric.buildActivity(CreateNewGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNewGroupActivity.class)).setup().get();
        assertTrue(activity.marketSwitch.isChecked());
        assertTrue(!activity.checkSwitch.isChecked());

        // The menu's album button runs openAlbum; under Robolectric no view takes the focus, so
        // the keyboard hiding that the button does first can't run, and openAlbum is called itself.
        java.lang.reflect.Method openAlbum = CreateNewGroupActivity.class.getDeclaredMethod("openAlbum");
        openAlbum.setAccessible(true);
        openAlbum.invoke(activity);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());

        AlbumActivity albumActivity = Robolectric.buildActivity(AlbumActivity.class, album.intent).setup().get();
        idle(5);
        Fragment shown = albumActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof AlbumFragment);
        RecyclerView grid = shown.getView().findViewById(R.id.gvAlbum);
        assertNotNull(grid.getAdapter());
        assertEquals(View.GONE, shown.getView().findViewById(R.id.pbLoading).getVisibility());
    }

    @Test
    public void myTopicTabsShowTheTappedTabsPage() throws Exception {
        Bundle args = new Bundle();
        UsersTopicTabActivity.start(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UsersTopicTabActivity activity = Robolectric.buildActivity(UsersTopicTabActivity.class, intent).setup().get();
        idle(2);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        assertTrue(page instanceof UsersTopicFragment);
        assertEquals(0, page.getArguments().getInt("typeValue", -1));

        ((RadioButton) activity.findViewById(R.id.rb_notpass)).performClick();
        idle(2);
        page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        assertEquals(2, page.getArguments().getInt("typeValue", -1));
        assertTrue(page.getView().getParent() == activity.findViewById(R.id.fl_frame_context));
    }

    @Test
    public void groupTapShowsTheTopicList() throws Exception {
        GroupUtils.openGroup(RuntimeEnvironment.getApplication(), "42", "bbs42", "Physics", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        idle(3);
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertNotNull(list);
        assertTrue(list.getView().getParent() == activity.findViewById(R.id.fragment));
        assertEquals("Physics", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void aGroupOpenedByThePageListsItsTopics() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/group-topics?bbsid=bbs42")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[{\"id\":7,\"title\":\"Exam week\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[]}}");
            }
        });
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new OpenGroupProtocol(page, null).execute(
                "{\"GroupInfo\":\"{\\\"id\\\":\\\"42\\\",\\\"bbsid\\\":\\\"bbs42\\\",\\\"name\\\":\\\"Physics\\\"}\"}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        com.elnoren.mobile.group.ui.TopicListActivity activity =
                Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicListActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.fragment.topics.isEmpty(); i++) {
            // The topics are asked for 50 ms after the list shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = activity.fragment.recyclerView;
        assertTrue(list.getHeight() > 0);
        TopicRootAdapter.TopicViewHolder row = (TopicRootAdapter.TopicViewHolder) list.getChildViewHolder(list.getChildAt(1));
        assertTrue(row.itemView.getHeight() > 0);
        assertEquals("Exam week", row.titleText.getText().toString());
    }

    @Test
    public void reportScreenMarksTheChosenReason() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ProfileNavigator.openReport(host, "group", 42, "text");
        Intent intent = shadowOf(host).getNextStartedActivity();
        GroupReportActivity activity = Robolectric.buildActivity(GroupReportActivity.class, intent).setup().get();
        LinearLayout reasons = activity.findViewById(R.id.llReportType);
        assertEquals(3, reasons.getChildCount());
        View fraud = reasons.getChildAt(1);
        assertEquals("Fraud", ((TextView) fraud.findViewById(R.id.tvReport)).getText().toString());

        fraud.performClick();
        assertEquals(View.VISIBLE, fraud.findViewById(R.id.ivReport).getVisibility());
        assertEquals(View.GONE, reasons.getChildAt(0).findViewById(R.id.ivReport).getVisibility());
        assertTrue(activity.typeSelected);
    }

    @Test
    public void createTopicShowsTheEditorInItsContainer() throws Exception {
        Group group = new Group();
        group.setId("42");
        group.setName("Physics");
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivityNew.class).putExtra("args", bundle);
        CreateTopicActivityNew activity = Robolectric.buildActivity(CreateTopicActivityNew.class, intent).setup().get();
        idle(3);
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(editor instanceof NoteEditorFragment);
        assertTrue(editor.getView().getParent() == activity.findViewById(R.id.fl_container));
    }

    @Test
    public void replyEditorShowsItsFragmentInItsContainer() throws Exception {
        Group group = new Group();
        group.setId("42");
        Topic topic = new Topic();
        topic.setId(7);
        Bundle args = new Bundle();
        args.putInt("inputType", 0);
        args.putParcelable("group", group);
        args.putParcelable("topic", topic);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicReplyEditorActivity.class).putExtra("args", args);
        TopicReplyEditorActivity activity = Robolectric.buildActivity(TopicReplyEditorActivity.class, intent).setup().get();
        idle(3);
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.flReplyEditor);
        assertTrue(editor instanceof ReplyEditorFragment);
        assertTrue(editor.getView().getParent() == activity.findViewById(R.id.flReplyEditor));
        assertEquals(View.GONE, activity.findViewById(R.id.viewLoading).getVisibility());
    }

    @Test
    public void topicCheckListAsksForTheGroupsTopicsToReview() throws Exception {
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("bbsid=bbs42")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"lastValue\":\"\",\"lastPage\":1,"
                            + "\"list\":[{\"id\":5,\"topic_id\":5,\"title\":\"Lab safety\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        TopicCheckListActivity.launch(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TopicCheckListActivity activity = Robolectric.buildActivity(TopicCheckListActivity.class, intent).setup().get();
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().contains("bbsid=bbs42"));
        idle(5);
        assertTrue("the check list was not asked for", request != null);
        View list = activity.listFragment.getView();
        assertEquals(activity.getString(R.string.topiccheck_list_title), ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(list.findViewById(R.id.rvList).getParent() == list.findViewById(R.id.refresh_layout));
        assertEquals(View.GONE, list.findViewById(R.id.reload).getVisibility());
        assertEquals(1, activity.listFragment.checkList.size());
        assertEquals(View.GONE, list.findViewById(R.id.tvEmptyMessage).getVisibility());
    }

    @Test
    public void profileEditorSwitchesShowTheGroupsSettings() throws Exception {
        GroupAuth auth = new GroupAuth();
        auth.setModifyExpose(1);
        auth.setShowGroupSquareSet(1);
        Group group = new Group();
        group.setId("42");
        group.setName("Physics");
        group.setIsCheck(1);
        group.setIsShow(0);
        group.setGroupAuth(auth);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileEditorActivity.class).putExtras(bundle);
        GroupProfileEditorActivity activity = Robolectric.buildActivity(GroupProfileEditorActivity.class, intent).setup().get();
        idle(3);
        assertTrue(((SwitchButton) activity.findViewById(R.id.cbValidateSwitch)).isChecked());
        assertTrue(!((SwitchButton) activity.findViewById(R.id.cbPublicSwitch)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cbPublicSwitch).getVisibility());
    }

    @Test
    public void recycleBinTabsShowTheBinWithItsBars() throws Exception {
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putBoolean("choiceModel", true);
        TopicRecycleBinTabActivity.launch(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TopicRecycleBinTabActivity activity = Robolectric.buildActivity(TopicRecycleBinTabActivity.class, intent).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_myradiome)).performClick();
        idle(3);
        Fragment bin = activity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        assertTrue(bin instanceof TopicRecycleBinFragment);
        assertEquals(1, bin.getArguments().getInt("typeValue", -1));
        View page = bin.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.operation_toolbar).getVisibility());
        assertTrue(page.findViewById(R.id.btn_delete).getParent().getParent() == page.findViewById(R.id.operation_toolbar));
    }
}
