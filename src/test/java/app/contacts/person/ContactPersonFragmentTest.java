package app.contacts.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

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

/**
 * Opened for a department, the contacts screen lists the persons stored locally for it.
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
}
