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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListEditorActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.mobile.group.branch.TopicRootAdapter;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.topic.TopicRecycleBinTabActivity;
import com.elnoren.mobile.group.topic.UsersTopicTabActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.gartetor.ui.WebClient;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.api.SdkInitializer;
import app.attachment.AttachmentOpener;
import app.base2.util.StringUtils2;
import app.group.listing.GroupEditorLauncher;
import app.group.listing.GroupUtils;
import app.group.protocol.OpenGroupProtocol;
import app.group.protocol.OpenMyTopicListProtocol;
import app.group.recyclebin.ReplyEditorFragment;
import app.group.recyclebin.TopicRecycleBinFragment;
import app.group.recyclebin.UsersTopicFragment;
import app.imaging.GsonProvider;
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
 * shows the topic list fragment; the create-topic and reply editors sit in their containers; the
 * review list asks for the group's topics; the report screen marks the chosen reason. Laid out at a
 * phone's size, a group's topic list (opened from the group or by a page), a group resource folder
 * and the recycle bin draw their served rows and act on a tapped one, and the video comment editor
 * sends what is written in it. My topics opened by a page show their first tab though the group
 * does not load, and a group dragged in the group editor lands where it is dropped.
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
        // Taps are timed against the last one on a clock that starts again with every test, so the
        // taps of other tests are forgotten.
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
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

    /**
     * Idles the main looper and lays the window out at a phone's size until a shown view under
     * root draws the text; returns that view, or null after ten seconds.
     */
    private static TextView waitForDrawnText(android.app.Activity activity, View root, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // runs the delayed posts too (a page posts its first load)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            View decor = activity.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            TextView shown = findDrawnText(root, text);
            if (shown != null) {
                return shown;
            }
        }
        return null;
    }

    /** Idles the main looper until the server gets a request whose path holds part; null after ten seconds. */
    private RecordedRequest awaitRequest(String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (request != null && request.getPath().contains(part)) {
                return request;
            }
        }
        return null;
    }

    /** Taps the drawn text's row: the nearest view up from it that handles clicks. */
    private static void tapRow(View text) {
        View tapped = text;
        while (!tapped.hasOnClickListeners()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
    }

    private static TextView findDrawnText(View view, String text) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findDrawnText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
    public void aGroupIsCreatedAtTheAddressTheSettingScreenBuilds() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("apis/circle/getRandomLogo")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":\"https://img.example/cover.png\"}");
                }
                if (request.getPath().startsWith("/api/create-group")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":\"Created\",\"data\":{\"id\":\"42\",\"name\":\"Physics\"}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        CreateNewGroupActivity activity = Robolectric.buildActivity(CreateNewGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNewGroupActivity.class)).setup().get();
        // Opening the screen asks for a default cover and creates no group.
        RecordedRequest cover = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(cover.getPath(), cover.getPath().endsWith("apis/circle/getRandomLogo"));
        idle(5);
        assertEquals("https://img.example/cover.png", activity.coverPath);

        activity.groupNameEdit.setText("Physics");
        // The name is typed into its field, which holds the focus that the next button's keyboard
        // hiding reads; Robolectric's activity reports the focus only as set here.
        shadowOf(activity).setCurrentFocus(activity.groupNameEdit);
        activity.rightAction.performClick();
        Intent setting = shadowOf(activity).getNextStartedActivityForResult().intent;
        CreateNewGroupSettingActivity settings = Robolectric.buildActivity(CreateNewGroupSettingActivity.class, setting).setup().get();
        settings.toolbar.getRightAction().performClick();
        RecordedRequest create;
        do {
            create = server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue(create == null || !create.getPath().contains("addCircle"));
        } while (create != null && !create.getPath().startsWith("/api/create-group"));
        assertNotNull("no create request", create);
        assertTrue(create.getPath(), create.getPath().contains("gName=Physics"));
        assertTrue(create.getBody().readUtf8().contains("logo=https%3A%2F%2Fimg.example%2Fcover.png"));
    }

    @Test
    public void aFolderMadePrivateOnTheCreateScreenIsCreatedAsAPrivateFolder() throws Exception {
        Group group = new Group();
        group.setId("42");
        group.setBbsid("b42");
        Bundle args = new Bundle();
        args.putBoolean("isCreate", true);
        args.putInt("from", TopicCreateFolderActivity.FROM_CREATE_GROUP_FOLDER);
        args.putParcelable("groupInfo", group);
        TopicCreateFolderActivity activity = Robolectric.buildActivity(TopicCreateFolderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicCreateFolderActivity.class).putExtras(args)).setup().get();
        activity.findViewById(R.id.rbPrivate).performClick();
        activity.folderNameEdit.setText("Notes");
        activity.rightButton.performClick();
        RecordedRequest request = awaitRequest("/api/create-");
        assertNotNull("no folder was created", request);
        assertTrue(request.getPath(), request.getPath().startsWith("/api/create-res-folder"));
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
    public void myTopicsScrolledToTheEndAfterADeleteListEachTopicOnce() throws Exception {
        final List<Integer> held = new CopyOnWriteArrayList<>();
        for (int i = 1; i <= 25; i++) {
            held.add(i);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("delete-topic-with-check")) {
                    held.remove(Integer.valueOf(request.getRequestUrl().queryParameter("uuid").substring(1)));
                    return new MockResponse().setBody("{\"result\":1}");
                }
                if (request.getPath().contains("my-topics")) {
                    int page = Integer.parseInt(request.getRequestUrl().queryParameter("page"));
                    StringBuilder list = new StringBuilder();
                    for (int i = (page - 1) * 20; i < Math.min(page * 20, held.size()); i++) {
                        list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(held.get(i))
                                .append(",\"uuid\":\"u").append(held.get(i)).append("\",\"title\":\"Topic ")
                                .append(held.get(i)).append("\"}");
                    }
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"allCount\":" + held.size()
                            + ",\"list\":[" + list + "]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        UsersTopicTabActivity.start(RuntimeEnvironment.getApplication(), new Bundle());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UsersTopicTabActivity activity = Robolectric.buildActivity(UsersTopicTabActivity.class, intent).setup().get();
        UsersTopicFragment page = (UsersTopicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        ListView list = (ListView) page.getView();
        for (int i = 0; i < 100 && list.getCount() < 20; i++) {
            idle(1);
        }
        assertEquals(20, list.getCount());

        // The first two topics are deleted, then the list is scrolled to its end.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        page.onEditClick();
        for (int i = 0; i < 100 && list.getCount() != 18; i++) {
            idle(1);
        }
        assertEquals(18, list.getCount());
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 18, 18);
        for (int i = 0; i < 100 && list.getCount() == 18; i++) {
            idle(1);
        }
        idle(5);
        assertEquals(20, list.getCount());
    }

    @Test
    public void myTopicsOpenedByAPageShowTheFirstTabWhenTheGroupDoesNotLoad() throws Exception {
        android.app.Activity web = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new OpenMyTopicListProtocol(web, null).handle("{\"bbsid\":\"bbs42\"}");
        Intent intent = shadowOf(web).getNextStartedActivity();
        UsersTopicTabActivity activity = Robolectric.buildActivity(UsersTopicTabActivity.class, intent).setup().get();
        // the group refresh is answered with result 0
        for (int i = 0; i < 250 && activity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context) == null; i++) {
            idle(1);
        }
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        assertTrue(page instanceof UsersTopicFragment);
        assertEquals(0, page.getArguments().getInt("typeValue", -1));
    }

    @Test
    public void aGroupDraggedDownInTheGroupEditorLandsWhereItIsDropped() throws Exception {
        GroupManager.instance = null;
        Group root = GroupManager.getInstance(RuntimeEnvironment.getApplication()).getRootGroup();
        for (String name : new String[]{"A", "B", "C"}) {
            Group group = new Group();
            group.setId(name);
            group.setName(name);
            root.getList().add(group);
        }
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GroupId folder = new GroupId();
        folder.setId("0");
        GroupEditorLauncher.startEditGroup(list, folder, 0, 1);
        try {
            GroupListEditorActivity editor = Robolectric.buildActivity(GroupListEditorActivity.class,
                    shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
            editor.drop(0, 2);
            assertEquals("B", editor.displayedGroups.get(0).getName());
            assertEquals("C", editor.displayedGroups.get(1).getName());
            assertEquals("A", editor.displayedGroups.get(2).getName());
        } finally {
            GroupManager.instance = null;
        }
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
    public void manageSwitchTurnsBackWhenTheServerFailsTheChange() throws Exception {
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        group.setIsShow(0);
        group.setGroupAuth(new GroupAuth());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("updateCircleInfo")) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setBody("{\"result\":1}");
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("group", group);
        GroupManageActivity activity = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
        assertNotNull(awaitRequest("getCircle"));
        for (int i = 0; i < 200 && activity.groupAuth == null; i++) {
            idle(1);
        }
        assertTrue(!activity.cbPublicSwitch.isChecked());

        // The user makes the group public; the server fails the change, so it stays private.
        activity.cbPublicSwitch.setChecked(true);
        assertNotNull(awaitRequest("updateCircleInfo"));
        for (int i = 0; i < 200 && activity.viewLoading.getVisibility() != View.GONE; i++) {
            idle(1);
        }
        assertEquals(View.GONE, activity.viewLoading.getVisibility());
        assertTrue(!activity.cbPublicSwitch.isChecked());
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

    @Test
    public void groupsTopicListDrawsItsTopicsAndOpensTheTappedOne() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("getCircle") && path.contains("circleId=42")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"id\":\"42\",\"bbsid\":\"bbs42\","
                            + "\"name\":\"Physics\",\"status_join\":1,\"showTopicList\":1}}");
                }
                if (path.contains("group-top-topics") && path.contains("bbsid=bbs42")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[]}}");
                }
                if (path.contains("group-topics") && path.contains("bbsid=bbs42")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":\"\","
                            + "\"list\":[{\"id\":7,\"title\":\"Lab safety\",\"content\":\"Goggles on\"},"
                            + "{\"id\":8,\"title\":\"Field trip\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        group.setName("Physics");
        // as a group list's row tap opens it
        GroupUtils.openGroupTopics(RuntimeEnvironment.getApplication(), group);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        View page = activity.resourceTopicListFragment.getView();
        assertNotNull("the second topic row was not drawn", waitForDrawnText(activity, page.findViewById(R.id.vp_resource), "Field trip"));
        TextView row = waitForDrawnText(activity, page.findViewById(R.id.vp_resource), "Lab safety");
        assertNotNull("the topic row was not drawn", row);

        Field lastClick = StringUtils2.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        tapRow(row);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7L, opened.getBundleExtra(TopicBodyActivity.ARGS).getLong("topicId"));
    }

    @Test
    public void groupResourceFolderDrawsItsRowsAndOpensTheTappedFolder() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("/circle?") && path.contains("groupId=42")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"id\":\"42\",\"bbsid\":\"bbs42\",\"name\":\"Physics\"}}");
                }
                if (path.contains("group-resource") && path.contains("cfid=5")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":[{\"cataid\":\"100000017\",\"key\":\"6\","
                            + "\"content\":\"{\\\"cfid\\\":6,\\\"folderName\\\":\\\"Week 1\\\"}\"}]}");
                }
                if (path.contains("group-resource") && path.contains("cfid=6")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":[{\"cataid\":\"100000017\",\"key\":\"7\","
                            + "\"content\":\"{\\\"cfid\\\":7,\\\"folderName\\\":\\\"Lab sheets\\\"}\"}]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        // a topic's data folder attachment, as the topic's body serves it
        Attachment attachment = GsonProvider.get().fromJson(
                "{\"att_datafolder\":{\"folderId\":5,\"folderName\":\"Handouts\","
                        + "\"groupInfo\":{\"id\":\"42\",\"bbsId\":\"bbs42\",\"name\":\"Physics\"}}}",
                Attachment.class);
        AttachmentOpener.openDataFolder(RuntimeEnvironment.getApplication(), attachment);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GroupResourceActivity activity = Robolectric.buildActivity(GroupResourceActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        TextView row = waitForDrawnText(activity, list, "Week 1");
        assertNotNull("the folder row was not drawn", row);

        View tapped = row;
        while (tapped.getParent() != list) {
            tapped = (View) tapped.getParent();
        }
        int position = list.getPositionForView(tapped);
        list.performItemClick(tapped, position, list.getItemIdAtPosition(position));
        assertNotNull("the tapped folder's rows were not drawn", waitForDrawnText(activity, list, "Lab sheets"));
        assertEquals("Week 1", activity.titleView.getText().toString());
    }

    @Test
    public void recycleBinDrawsADeletedFolderAndRestoresTheTappedOne() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("getRecycleTopicList") && path.contains("bbs42")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"lastValue\":\"\",\"lastPage\":1,\"list\":["
                            + "{\"id\":77,\"dataType\":\"folder\",\"content\":{\"id\":9,\"name\":\"Old notes\",\"folder_uuid\":\"f9\"}}]}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"msg\":\"done\"}");
            }
        });
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        // as the batch editor's recycle bin entry opens it
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putInt("recycleType", 1);
        args.putBoolean("choiceModel", false);
        TopicRecycleBinTabActivity.launch(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TopicRecycleBinTabActivity activity = Robolectric.buildActivity(TopicRecycleBinTabActivity.class, intent).setup().get();
        TextView row = waitForDrawnText(activity, activity.findViewById(R.id.rvTopicFolder), "Old notes");
        assertNotNull("the deleted folder was not drawn", row);

        tapRow(row);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        TextView restore = (TextView) ((ViewGroup) sheet.getContentView()).getChildAt(1);
        assertEquals(activity.getString(R.string.common_reback), restore.getText().toString());
        restore.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        RecordedRequest request = awaitRequest("getTopicStringByCircle");
        assertNotNull("the folder was not restored", request);
        assertTrue(request.getPath(), request.getPath().contains("bbsId=77"));
    }

    @Test
    public void videoCommentEditorSendsTheWrittenComment() throws Exception {
        AccountManager.getInstance().getAccount().setName("Ann");
        // a video's web page asks the web viewer for the comment box
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://page.example/video.html");
        params.setUseClientTool(1);
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup().get();
        idle(1);
        ((WebClient.JsInterfaceBridge) shadowOf(page.fragment.getWebClient().getWebView()).getJavascriptInterface(WebClient.BRIDGE_NAME))
                .postNotification("CLIENT_WRITE_COMMENT", "{\"inputType\":0,\"bbsid\":\"bbs9\",\"dataUuid\":\"d1\",\"hintText\":\"Say something\"}");
        idle(1);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicVideoEditorActivity.class.getName(), intent.getComponent().getClassName());
        TopicVideoEditorActivity activity = Robolectric.buildActivity(TopicVideoEditorActivity.class, intent).setup().get();
        idle(3);
        Fragment reply = activity.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        Fragment editor = reply.getChildFragmentManager().findFragmentById(R.id.flReplyEditor);
        assertTrue(editor instanceof ReplyEditorFragment);
        ((TextView) editor.getView().findViewById(R.id.etReplyText)).setText("Great clip");
        assertNotNull("the comment box was not drawn", waitForDrawnText(activity, editor.getView(), "Great clip"));

        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
        editor.getView().findViewById(R.id.btnSubmit).performClick();
        RecordedRequest request = awaitRequest("add-comment");
        assertNotNull("the comment was not sent", request);
        assertTrue(request.getPath(), request.getPath().contains("dataUuid=d1") && request.getPath().contains("bbsid=bbs9"));
        assertEquals("content=Great%20clip", request.getBody().readUtf8());
    }

    @Test
    public void aTappedFolderRowOpensItsEditScreenAndItsDeleteActionDeletesIt() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/topic-list")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"folder_list\":[{\"id\":5,\"name\":\"Week 1\",\"folder_uuid\":\"f5\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"msg\":\"Deleted\"}");
            }
        });
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        GroupTopicSettingActivity activity = Robolectric.buildActivity(GroupTopicSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupTopicSettingActivity.class).putExtra("group", group)).setup().get();
        TextView row = waitForDrawnText(activity, activity.recyclerView, "Week 1");
        assertNotNull("the folder row was not drawn", row);

        tapRow(row);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the tapped folder's edit screen was not opened", edit);
        assertEquals(TopicCreateFolderActivity.class.getName(), edit.intent.getComponent().getClassName());
        ((View) row.getParent()).findViewById(R.id.tv_folder_delete).performClick();
        RecordedRequest delete = awaitRequest("/api/delete-topic-folder");
        assertNotNull("the folder was not deleted", delete);
        assertTrue(delete.getPath(), delete.getPath().contains("value=5"));
    }

    @Test
    public void quittingAGroupTheServerLetsGoTellsTheCallerItWasQuit() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("cmem/quitCircle?")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":\"Left\"}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        group.setGroupAuth(new GroupAuth());
        GroupManageActivity activity = Robolectric.buildActivity(GroupManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("group", group)).setup().get();
        activity.btnQuit.performClick();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            idle(1);
        }
        assertTrue("the screen stayed open", activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("data").getBoolean("isQuit"));
    }

    @Test
    public void disbandingAGroupTheServerFailsKeepsTheScreenOpen() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("circle/getCircle?")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"id\":\"42\",\"bbsid\":\"bbs42\",\"groupAuth\":{\"dismiss\":1}}}");
                }
                if (request.getPath().contains("disbandCircle")) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        group.setGroupAuth(new GroupAuth());
        GroupManageActivity activity = Robolectric.buildActivity(GroupManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("group", group)).setup().get();
        for (int i = 0; i < 250 && (activity.groupAuth == null || activity.groupAuth.getDismiss() != 1); i++) {
            idle(1);
        }
        activity.btnQuit.performClick();
        assertNotNull("no disband request", awaitRequest("disbandCircle"));
        idle(20);
        assertEquals(View.GONE, activity.viewLoading.getVisibility());
        assertTrue(!activity.isFinishing());
    }

    /** Serves the members Ada and Alan to a member search and lets each removal through. */
    private void serveTwoMembers() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getMemberList") && "1".equals(request.getRequestUrl().queryParameter("page"))) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":["
                            + "{\"uid\":\"7\",\"puid\":\"7\",\"name\":\"Ada\"},{\"uid\":\"8\",\"puid\":\"8\",\"name\":\"Alan\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[]}}");
            }
        });
    }

    /** Removes Ada from the search results as a long press on her row and the dialog's OK do. */
    private static void removeAda(group.topic.detail.GroupMemberFragment results) throws InterruptedException {
        for (int i = 0; i < 250 && results.members.isEmpty(); i++) {
            idle(1);
        }
        results.listView.getOnItemLongClickListener().onItemLongClick(results.listView, null, 0, 0);
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        for (int i = 0; i < 250 && results.deletedMembers.isEmpty(); i++) {
            idle(1);
        }
        assertEquals("7", results.deletedMembers.get(0).getUid());
    }

    private static Group groupWhoseMembersMayBeRemoved() {
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        GroupAuth auth = new GroupAuth();
        auth.setDelMem(1);
        group.setGroupAuth(auth);
        return group;
    }

    @Test
    public void aMemberRemovedInAnEarlierSearchIsReturnedAfterTheNextSearch() throws Exception {
        serveTwoMembers();
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", groupWhoseMembersMayBeRemoved());
        args.putInt("intent_from", 44030);
        SearchGroupMemberActivity activity = Robolectric.buildActivity(SearchGroupMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchGroupMemberActivity.class).putExtra("args", args)).setup().get();
        activity.keywordInput.setText("A");
        activity.searchButton.performClick();
        removeAda(activity.memberFragment);
        activity.keywordInput.setText("Al");
        activity.searchButton.performClick();
        idle(5);
        activity.finish();
        List<?> removed = (List<?>) shadowOf(activity).getResultIntent().getBundleExtra("args").getSerializable("delMembers");
        assertEquals(1, removed.size());
    }

    @Test
    public void aMemberRemovedBeforeTheKeywordChangesStillCountsAsAChange() throws Exception {
        serveTwoMembers();
        Bundle args = new Bundle();
        args.putParcelable("group", groupWhoseMembersMayBeRemoved());
        GroupMemberSearchActivity activity = Robolectric.buildActivity(GroupMemberSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMemberSearchActivity.class).putExtra("args", args)).setup().get();
        activity.keywordEdit.setText("A");
        removeAda(activity.searchFragment);
        activity.keywordEdit.setText("Al");
        idle(5);
        activity.finish();
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("data").getBoolean("dataChanged"));
    }
}
