package app.contacts.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.study.contacts.widget.DeptItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.api.SdkInitializer;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.dao.PersonsDeptsDao;
import app.launch.ResourceOpener;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Opened for a department, the contacts screen lists the persons stored locally for it; opened as
 * the contacts app, it syncs the user's units and lists their departments.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPersonFragmentTest {

    @Before
    public void setUp() throws Exception {
        resetDaos();
        // The registry's static block sets the database version the DAOs open their tables at.
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
        resetDaos();
    }

    private static void resetDaos() {
        ContactPersonInfoDao.reset();
        ContactsDepartmentDao.reset();
        PersonsDeptsDao.clearInstance();
        app.database2.ContactDbManager.contactInstance = null;
    }

    @Test
    public void aPersonStoredForTheDepartmentIsListed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("77");
        person.setPuid("77");
        person.setName("Han Meimei");
        ContactPersonInfoDao.getInstance(app).saveOne(person);
        PersonsDeptsDao links = PersonsDeptsDao.getInstance(app);
        ContentValues row = new ContentValues();
        row.put("uid", "77");
        row.put("deptid", 5);
        links.dbManager.getWritableDatabase().insert(links.tableName, null, row);

        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setId("5");
        dept.setName("Physics");
        Intent intent = new Intent();
        intent.putExtra("fragment", ContactPersonFragment.class.getName());
        intent.putExtra("dept", dept);
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        assertTrue(activity.fragment instanceof ContactPersonFragment);
        ContactPersonFragment fragment = (ContactPersonFragment) activity.fragment;
        long end = System.currentTimeMillis() + 5000;
        while (fragment.displayedPersons.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, fragment.displayedPersons.size());
        assertEquals("77", fragment.displayedPersons.get(0).getUid());
        assertEquals("Han Meimei", fragment.displayedPersons.get(0).getName());
    }

    @Test
    public void theContactsAppListsTheUnitsDepartments() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("multiple-units")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":[{\"fid\":\"300\",\"name\":\"North School\"}]}");
                }
                if (request.getPath().contains("dept-list") && request.getPath().contains("unitFid=300")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"depts\":"
                            + "[{\"id\":\"5\",\"name\":\"Physics\",\"level\":1,\"fid\":\"300\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setType(1);
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        try {
            AppInfo app = new AppInfo();
            app.setAppId("tongxunlu");
            new ResourceOpener().openApp(RuntimeEnvironment.getApplication(), app);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ContactsPersonActivity activity = Robolectric.buildActivity(ContactsPersonActivity.class, started).setup().get();
            ContactPersonFragment fragment = (ContactPersonFragment) activity.fragment;
            long end = System.currentTimeMillis() + 5000;
            while ((fragment.adapter == null || fragment.adapter.getGroupCount() == 0) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            View root = activity.getWindow().getDecorView();
            root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            assertEquals(View.GONE, fragment.loadingView.getVisibility());
            assertTrue(fragment.personList.getHeight() > 0);
            DeptItemView row = null;
            for (int i = 0; i < fragment.personList.getChildCount(); i++) {
                if (fragment.personList.getChildAt(i) instanceof DeptItemView) {
                    row = (DeptItemView) fragment.personList.getChildAt(i);
                }
            }
            assertTrue(row != null && row.getHeight() > 0);
            assertEquals("Physics", row.nameView.getText().toString());
        } finally {
            ApiClient.hostOverride = null;
            server.shutdown();
        }
    }
}
