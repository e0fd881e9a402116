package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiClient;
import app.punch.quick.LiveDataBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Creating a course: the name goes to the server, and its answer with the new course is handed
 * to the screen, which announces the course and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCourseActivityTest {

    private MockWebServer server;
    private final LinkedBlockingQueue<String> createForms = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("coursecontroller/create")) {
                    String form = request.getBody().readUtf8();
                    createForms.add(form);
                    if (form.contains("Chemistry")) {
                        // Refused, so that no created course is announced to the other tests.
                        return new MockResponse().setBody("{\"status\":0,\"msg\":\"no\"}");
                    }
                    return new MockResponse().setBody("{\"status\":1,\"msg\":\"ok\",\"data\":"
                            + "{\"cataid\":\"100000002\",\"key\":\"tea-41\","
                            + "\"content\":\"{\\\"id\\\":\\\"41\\\",\\\"name\\\":\\\"Physics 101\\\"}\"}}");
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
        server.shutdown();
    }

    @Test
    public void createdCourseIsAnnouncedAndTheScreenCloses() throws Exception {
        final List<Resource> created = new ArrayList<>();
        LiveDataBus.getInstance().getOrCreateChannel(CreateCourseActivity.CREATE_COURSE_SUCCESS, Resource.class)
                .observeForever(new Observer<Resource>() {
                    @Override
                    public void onChanged(Resource resource) {
                        created.add(resource);
                    }
                });
        // As the course list's add menu opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCourseActivity.class);
        intent.putExtra("mode", 30721);
        CreateCourseActivity activity = Robolectric.buildActivity(CreateCourseActivity.class, intent).setup().get();

        activity.courseNameEdit.setText("Physics 101");
        activity.toolbar.getRightAction().performClick();

        String form = null;
        for (int i = 0; i < 100 && form == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            form = createForms.poll();
            if (form == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(form);
        assertTrue(form, form.contains("name=Physics%20101") || form.contains("name=Physics+101"));

        for (int i = 0; i < 50 && created.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, created.size());
        assertEquals("tea-41", created.get(0).getKey());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondTapWhileTheFirstIsUnderwayCreatesNoSecondCourse() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCourseActivity.class);
        intent.putExtra("mode", 30721);
        CreateCourseActivity activity = Robolectric.buildActivity(CreateCourseActivity.class, intent).setup().get();

        activity.courseNameEdit.setText("Chemistry");
        View action = activity.toolbar.getRightAction();
        action.performClick();
        // The user taps again before the cover is encoded; a tap reaches only an enabled action.
        if (action.isEnabled()) {
            action.performClick();
        }

        String form = null;
        for (int i = 0; i < 100 && form == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            form = createForms.poll();
            if (form == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(form);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, createForms.size());
    }
}
