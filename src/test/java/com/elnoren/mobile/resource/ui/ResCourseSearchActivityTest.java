package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;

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
import org.robolectric.shadows.ShadowLooper;

import app.database2.DbManager;
import app.launch.MyCourseManager;
import course.resource.store.CourseResourceDao;

/**
 * The course search: a typed keyword lists the courses of my course list whose name holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResCourseSearchActivityTest {

    @Before
    public void setUp() {
        reset();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
        reset();
    }

    private static void reset() {
        DbManager.instance = null;
        CourseResourceDao.instance = null;
        MyCourseManager.instance = null;
    }

    private static void storeCourse(String key, String name) {
        Resource resource = new Resource();
        resource.setOwner("5");
        resource.setCataid("100000002");
        resource.setKey(key);
        resource.setContent("{\"id\":\"" + key + "\",\"course\":{\"data\":[{\"id\":\"9" + key + "\",\"name\":\""
                + name + "\"}]}}");
        CourseResourceDao.getInstance(RuntimeEnvironment.getApplication()).insertResource(resource);
    }

    @Test
    public void typedKeywordListsMyMatchingCourses() throws Exception {
        storeCourse("c1", "Linear Algebra");
        storeCourse("c2", "Chemistry");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResCourseSearchActivity.class);
        ResCourseSearchActivity activity =
                Robolectric.buildActivity(ResCourseSearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.keywordEdit.setText("Algebra");
        ListAdapter adapter = activity.searchFragment22.listView.getAdapter();
        long end = System.currentTimeMillis() + 5000;
        while (adapter.getCount() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, adapter.getCount());
        assertEquals("Linear Algebra", adapter.getItem(0));
    }
}
