package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.android.common.utils.CommonUtils;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiClient;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Creates or renames a department the way the contacts list opens the screen: "pid" names the
 * parent, a "dept" extra switches to rename.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildNewDeptActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        BuildNewDeptActivity.deptSaved = false;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void createsTheDepartmentUnderTheParentAndCloses() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":\"\"}"));
        BuildNewDeptActivity activity = start(null);

        ((EditText) activity.findViewById(R.id.editName)).setText("Math");
        clickDone(activity);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String path = request.getPath();
        assertTrue(path, path.startsWith("/apis/dept/createDept?"));
        assertTrue(path, path.contains("name=Math"));
        assertTrue(path, path.contains("pid=9"));
        assertTrue(path, path.contains("needCode=1"));
        waitUntilFinishing(activity);
        assertTrue(BuildNewDeptActivity.deptSaved);
    }

    @Test
    public void aRetryAfterAFailedCreateIsNotAnsweredByTheOldFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"errorMsg\":\"taken\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":\"\"}"));
        BuildNewDeptActivity activity = start(null);
        ((EditText) activity.findViewById(R.id.editName)).setText("Math");
        clickDone(activity);
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("taken", ShadowToast.getTextOfLatestToast());

        clickDone(activity);

        assertEquals(1, ShadowToast.shownToastCount());
        waitUntilFinishing(activity);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aRenameToTheSameNameCannotBeConfirmed() {
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setId("12");
        dept.setName("Math");
        BuildNewDeptActivity activity = start(dept);
        Button done = activity.findViewById(R.id.btnRight);
        EditText name = activity.findViewById(R.id.editName);

        assertEquals("Math", name.getText().toString());
        assertFalse(done.isClickable());

        name.setText("Physics");

        assertTrue(done.isClickable());
    }

    @Test
    public void emojiNamesAreRefusedWithoutARequest() throws Exception {
        BuildNewDeptActivity activity = start(null);

        ((EditText) activity.findViewById(R.id.editName)).setText("Team \uD83D\uDE00");
        clickDone(activity);

        assertEquals("部门名称不能包含表情字符", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
        assertFalse(activity.isFinishing());
    }

    private BuildNewDeptActivity start(ContactsDepartmentInfo dept) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildNewDeptActivity.class);
        intent.putExtra("pid", "9");
        if (dept != null) {
            intent.putExtra("dept", dept);
        }
        return Robolectric.buildActivity(BuildNewDeptActivity.class, intent).setup().get();
    }

    /**
     * The screen drops taps within 500 ms of the last one, kept in a static table that outlives a
     * test while the clock starts over; the table is cleared before the tap.
     */
    private static void clickDone(Activity activity) throws Exception {
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
        ((Button) activity.findViewById(R.id.btnRight)).performClick();
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }
}
