package com.elnoren.mobile.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.resource.Resource;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.imaging.GsonProvider;
import app.launch.MyCourseManager;
import app.net.ApiClient;
import course.resource.store.CourseResourceDao;
import editor.html.ChatCourseDetailActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The course forward screen, opened from its manifest entry with the forwarded attachment: it
 * lists the user's courses, a tapped course opens the forward panel, and choosing the course
 * opens the course's page in forward mode with the forward parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardCourseActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        forgetTaps();
        // The course list is the singleton's: a fresh one loads this test's courses.
        MyCourseManager.instance = null;
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        forgetTaps();
        MyCourseManager.instance = null;
        AccountManager.INSTANCE = null;
        ApiClient.hostOverride = null;
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void pickedCourseOpensItsPageInForwardMode() throws Exception {
        // A course the user teaches: its key marks it as a teacher's course.
        Course course = new Course();
        course.id = "c1";
        course.name = "Algebra";
        Resource resource = new Resource();
        resource.setOwner("1");
        resource.setCataid("100000002");
        resource.setKey("tea_c1");
        resource.setCfid(-1L);
        resource.setContent(GsonProvider.getGson().toJson(course));
        // The database may outlive other tests: the user's courses are only this one.
        CourseResourceDao dao = CourseResourceDao.getInstance(RuntimeEnvironment.getApplication());
        dao.deleteByUser("1");
        dao.insertResource(resource);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ForwardParams forwardParams = new ForwardParams();
        forwardParams.setAttachmentList(attachments);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardCourseActivity.class);
        intent.putExtra("forwardParams", forwardParams);
        ForwardCourseActivity activity = Robolectric.buildActivity(ForwardCourseActivity.class, intent).setup().get();

        RecyclerView list = null;
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.rv_ppt);
            if (list != null && list.getChildCount() > 1) {
                break;
            }
            Thread.sleep(20);
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(panel);
        shadowOf(panel).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChatCourseDetailActivity.class.getName(), started.intent.getStringExtra("fragment"));
        assertEquals("c1", started.intent.getStringExtra("courseId"));
        assertEquals(3, started.intent.getIntExtra("mode", 0));
        assertEquals(1, ((ForwardParams) started.intent.getParcelableExtra("forwardParams")).getAttachmentList().size());
        assertEquals(ForwardCourseActivity.REQUEST_SELECT_GROUP, started.requestCode);
    }

    @Test
    public void textWithoutAttachmentsIsNotForwardedToTheCourse() throws Exception {
        Course course = new Course();
        course.id = "c1";
        course.name = "Algebra";
        Resource resource = new Resource();
        resource.setOwner("1");
        resource.setCataid("100000002");
        resource.setKey("tea_c1");
        resource.setCfid(-1L);
        resource.setContent(GsonProvider.getGson().toJson(course));
        CourseResourceDao dao = CourseResourceDao.getInstance(RuntimeEnvironment.getApplication());
        dao.deleteByUser("1");
        dao.insertResource(resource);

        // Only text is forwarded: the attachment list is empty.
        ArrayList<String> text = new ArrayList<>();
        text.add("worth reading");
        SourceData sourceData = new SourceData();
        sourceData.setTextContent(text);
        ForwardParams forwardParams = new ForwardParams();
        forwardParams.setSourceData(sourceData);
        forwardParams.setAttachmentList(new ArrayList<Attachment>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardCourseActivity.class);
        intent.putExtra("forwardParams", forwardParams);
        ForwardCourseActivity activity = Robolectric.buildActivity(ForwardCourseActivity.class, intent).setup().get();

        RecyclerView list = null;
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.rv_ppt);
            if (list != null && list.getChildCount() > 1) {
                break;
            }
            Thread.sleep(20);
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(panel);
        shadowOf(panel).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("暂不支持的转发类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void topicPickedForAClassLooksUpItsGroupAndOpensTheTopicEditor() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"id\":\"9\",\"name\":\"Study group\"}}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        ForwardParams forwardParams = new ForwardParams();
        forwardParams.setAttachmentList(new ArrayList<Attachment>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardCourseActivity.class);
        intent.putExtra("forwardParams", forwardParams);
        intent.putExtra("sourceData", new SourceData());
        ForwardCourseActivity activity = Robolectric.buildActivity(ForwardCourseActivity.class, intent).setup().get();
        Course course = new Course();
        course.id = "c1";
        Clazz clazz = new Clazz();
        clazz.setId("11");
        clazz.bbsid = "b11";
        clazz.course = course;

        activity.forwardListener.onTopicPick(clazz);
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(started);
        assertEquals(CreateTopicActivityNew.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ForwardCourseActivity.REQUEST_CREATE_TOPIC, started.requestCode);
        assertEquals("b11", Uri.parse(server.takeRequest().getPath()).getQueryParameter("bbsid"));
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
