package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.ViewFlipper;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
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

import app.api.SdkInitializer;
import app.classtask.ClassTaskFragment;
import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The class task screen as the teacher's class list opens it: the task fragment is shown in its
 * container on the flipper's task page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTaskActivityTest {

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

    @Test
    public void taskFragmentIsShownOnTheTaskPage() throws Exception {
        Clazz clazz = new Clazz();
        clazz.setId("200");
        clazz.name = "Class 3";
        Course course = new Course();
        course.id = "100";
        course.name = "Physics";
        course.clazzList.add(clazz);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);

        ClassTaskActivity activity = Robolectric.buildActivity(ClassTaskActivity.class, intent).setup().get();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.flMissionRight);
        assertTrue(fragment instanceof ClassTaskFragment);
        assertTrue(fragment.getView().getParent() == activity.findViewById(R.id.flMissionRight));
        ViewFlipper flipper = activity.findViewById(R.id.vfMission);
        assertEquals(activity.findViewById(R.id.flMissionRight), flipper.getCurrentView());
    }
}
